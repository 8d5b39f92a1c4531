/*
 * Turns drags across a 4x4 GridView into an ordered list of tile indices, drawing a line through
 * the centres of the chosen tiles. Each touch point is mapped to a cell by checkGrid and accepted
 * only when it lies inside the cell minus its margin, touches a cell adjacent to the last one
 * picked and hits a cell not yet picked. The picked state lives in public static arrays, so it is
 * shared by every instance. When the finger lifts, the grid is reset and the picked indices go, in
 * touch order, to the delegate's processWord.
 */
package se.galvolin.rumble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.GameActivity;
import se.galvolin.rumble.adapters.TileAdapter;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.util.BoardTileInfo;
import se.galvolin.rumble.util.GameViewGridLinePaint;
import se.galvolin.rumble.util.IGameViewDelegate;
import se.galvolin.rumble.util.SoundManager;

public class GameView extends GridView {

	private Path path = new Path();
	private GameViewGridLinePaint paint = new GameViewGridLinePaint();
	/**
	 * Inset in pixels from each cell edge; touches that land in this band are ignored, so a drag
	 * passing close to a cell boundary does not pick the neighbouring cell.
	 */
	private int margin = 10;

	private int gridWidth;
	/**
	 * Per-cell bounds indexed [col][row]; with gridWidth 100, column 1 gives minx 110, maxx 190
	 * and midx 150.
	 */
	private int[][] minx;
	private int[][] miny;
	private int[][] maxx;
	private int[][] maxy;
	private int[][] midx;
	private int[][] midy;

	public static boolean[] selected = new boolean[16];
	public static boolean[] animatedCell = new boolean[16];

	GameActivity gameActivity = new GameActivity();
	TileAdapter adapter;
	private int lastSelected;
	/**
	 * Tile indices in the order they were picked; read by showResult and cleared only after it
	 * runs.
	 */
	private List<Integer> selectedTiles = new ArrayList<Integer>();

	private Animation[] upAnimations;
	private Animation[] downAnimations;

	private static HashMap<?, ?> tileValues;

	int currentapiVersion = Build.VERSION.SDK_INT;

	public IGameViewDelegate delegate;
	private BoardTileInfo boardInfo;
	public Board board;

	public void setTiles(Board bd)
	{
		// Builds the tile values from the board into the static map; the public board field is not
		// set here.
		boardInfo = new BoardTileInfo(bd);
		setTileValues(boardInfo.getTileValues());
	}

	public void setDelegate(IGameViewDelegate d)
	{
		delegate = d;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor returns early, leaving the adapter, bounds and
		// animations null.
		if (isInEditMode()) {
			return;
		}

		for (int i = 0; i < 16; i++) {
			animatedCell[i] = false;
			selected[i] = false;
		}

		// Integer division of GameActivity.size, which must already be set because
		// initializeLimits depends on it; a size of 410 gives 102, leaving 2 pixels unused.
		gridWidth = (GameActivity.size/4);
		Log.d("gridWidth", Integer.toString(gridWidth));
		adapter = new TileAdapter(context,gridWidth);
		setAdapter(adapter);

		lastSelected = -1;

		initializeLimits();

		upAnimations = new Animation[16];
		downAnimations = new Animation[16];
		for (int i = 0; i < 16; i++) {
			upAnimations[i] = AnimationUtils.loadAnimation(context,
					R.anim.tile_scale_up);
			upAnimations[i].setFillAfter(true);

			downAnimations[i] = AnimationUtils.loadAnimation(context,
					R.anim.tile_scale_down);
			downAnimations[i].setFillAfter(true);

		}

	}

	private void initializeLimits() {
		minx = new int[4][4];
		miny = new int[4][4];
		maxx = new int[4][4];
		maxy = new int[4][4];
		midx = new int[4][4];
		midy = new int[4][4];

		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				minx[col][row] = col * gridWidth + margin;
				miny[col][row] = row * gridWidth + margin;
				maxx[col][row] = (col + 1) * gridWidth - margin;
				maxy[col][row] = (row + 1) * gridWidth - margin;
				midx[col][row] = (minx[col][row] + maxx[col][row]) / 2;
				midy[col][row] = (miny[col][row] + maxy[col][row]) / 2;
			}
		}
	}

	/**
	 * DOWN and MOVE both feed checkGrid, so the first cell can also be picked during a move. UP
	 * ends the word, and any other action is not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			checkGrid(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			checkGrid(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (lastSelected != -1 && currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				TileAdapter.views[lastSelected]
						.startAnimation(downAnimations[lastSelected]);
			}
			// Path and flags are reset before showResult, but selectedTiles is cleared only after
			// it, because showResult reads the list.
			path.reset();
			resetGrid();
			showResult();
			selectedTiles.clear();
			break;
		default:
			return false;
		}
		return true;
	}

	private void resetGrid() {
		for (int i = 0; i < 16; i++) {
			selected[i] = false;
			animatedCell[i] = false;
		}
		lastSelected = -1;
		adapter.notifyDataSetChanged();
	}

	private void checkGrid(float eventx, float eventy) {

		// Cell column and row come from the coordinate divided by the cell size; x = 250 with
		// gridWidth 100 gives column 2.
		int xpos = (int) FloatMath.floor(eventx / gridWidth);
		int ypos = (int) FloatMath.floor(eventy / gridWidth);

		if (xpos < 0 || xpos >= 4 || ypos < 0 || ypos >= 4) {
			return;
		}
		// If the touch event is a margin, ignore it.
		if (!(eventx >= minx[xpos][ypos] && eventx <= maxx[xpos][ypos]
				&& eventy >= miny[xpos][ypos] && eventy <= maxy[xpos][ypos])) {
			return;
		}
		// Row-major index, so column 2, row 1 gives 6, matching the numbering isNeighbour uses.
		int current = ypos * 4 + xpos;
		if (current < 0 || current >= 16) {
			return;
		}
		// The first accepted cell starts the path with moveTo. Each later cell must be adjacent,
		// different and not already picked, so going back to a cell or skipping one is ignored.
		if (lastSelected == -1) {
			lastSelected = current;
			selected[current] = true;
			path.moveTo(midx[xpos][ypos], midy[xpos][ypos]);
			adapter.notifyDataSetChanged();
			selectedTiles.add(lastSelected);
			invalidate();
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
// Tile animations only on API 11 and later
				adapter.getItem(current).startAnimation(upAnimations[current]);
			}
			playClick();
		} else if (isNeighbour(current, lastSelected)
				&& (current != lastSelected) && (selected[current] == false)) {
			// The new tile scales up and the previous one scales back down; on UP only the last
			// tile is scaled down.
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
// Tile animations only on API 11 and later
				TileAdapter.views[current]
						.startAnimation(upAnimations[current]);
				TileAdapter.views[lastSelected]
						.startAnimation(downAnimations[lastSelected]);
			}
			lastSelected = current;
			selected[current] = true;

			path.lineTo(midx[xpos][ypos], midy[xpos][ypos]);
			adapter.notifyDataSetChanged();
			selectedTiles.add(lastSelected);
			invalidate();
			playClick();
		}
	}

	/**
	 * The click is chosen from the count after the new tile was added: one tile plays click1, and
	 * eight or more reuse click7.
	 */
	private void playClick() {
		int size = selectedTiles.size();
		int sound = -1;
		switch (size) {
		case 0:
			sound = R.raw.click1;
			break;
		case 1:
			sound = R.raw.click1;
			break;
		case 2:
			sound = R.raw.click2;
			break;
		case 3:
			sound = R.raw.click3;
			break;
		case 4:
			sound = R.raw.click4;
			break;
		case 5:
			sound = R.raw.click5;
			break;
		case 6:
			sound = R.raw.click6;
			break;
		case 7:
			sound = R.raw.click7;
			break;
		default:
			sound = R.raw.click7;
			break;
		}

		if (sound != -1) {
			SoundManager.getInstance().playSound(sound);
		}
	}

	// Returns true if new is a neighbour to old
	private boolean isNeighbour(int newIndex, int oldIndex) {
		boolean bIsNeighbour = false;
		if (oldIndex == -1) {
			return false;
		} else {
			switch (newIndex) {
			case 0:
				if (oldIndex == 1 || oldIndex == 4 || oldIndex == 5) {
					bIsNeighbour = true;
				}
				;
				break;
			case 1:
				if (oldIndex == 0 || oldIndex == 2 || oldIndex == 4
						|| oldIndex == 5 || oldIndex == 6)
					bIsNeighbour = true;
				break;
			case 2:
				if (oldIndex == 1 || oldIndex == 3 || oldIndex == 5
						|| oldIndex == 6 || oldIndex == 7) {
					bIsNeighbour = true;
				}
				;
				break;
			case 3:
				if (oldIndex == 2 || oldIndex == 6 || oldIndex == 7) {
					bIsNeighbour = true;
				}
				;
				break;
			case 4:
				if (oldIndex == 0 || oldIndex == 1 || oldIndex == 5
						|| oldIndex == 8 || oldIndex == 9) {
					bIsNeighbour = true;
				}
				;
				break;
			case 5:
				if (oldIndex == 0 || oldIndex == 1 || oldIndex == 2
						|| oldIndex == 4 || oldIndex == 6 || oldIndex == 8
						|| oldIndex == 9 || oldIndex == 10) {
					bIsNeighbour = true;
				}
				;
				break;
			case 6:
				if (oldIndex == 1 || oldIndex == 2 || oldIndex == 3
						|| oldIndex == 5 || oldIndex == 7 || oldIndex == 9
						|| oldIndex == 10 || oldIndex == 11) {
					bIsNeighbour = true;
				}
				;
				break;
			case 7:
				if (oldIndex == 2 || oldIndex == 3 || oldIndex == 6
						|| oldIndex == 10 || oldIndex == 11) {
					bIsNeighbour = true;
				}
				;
				break;
			case 8:
				if (oldIndex == 4 || oldIndex == 5 || oldIndex == 9
						|| oldIndex == 12 || oldIndex == 13) {
					bIsNeighbour = true;
				}
				;
				break;
			case 9:
				if (oldIndex == 4 || oldIndex == 5 || oldIndex == 6
						|| oldIndex == 8 || oldIndex == 10 || oldIndex == 12
						|| oldIndex == 13 || oldIndex == 14) {
					bIsNeighbour = true;
				}
				;
				break;
			case 10:
				if (oldIndex == 5 || oldIndex == 6 || oldIndex == 7
						|| oldIndex == 9 || oldIndex == 11 || oldIndex == 13
						|| oldIndex == 14 || oldIndex == 15) {
					bIsNeighbour = true;
				}
				;
				break;
			case 11:
				if (oldIndex == 6 || oldIndex == 7 || oldIndex == 10
						|| oldIndex == 14 || oldIndex == 15) {
					bIsNeighbour = true;
				}
				;
				break;
			case 12:
				if (oldIndex == 8 || oldIndex == 9 || oldIndex == 13) {
					bIsNeighbour = true;
				}
				;
				break;
			case 13:
				if (oldIndex == 8 || oldIndex == 9 || oldIndex == 10
						|| oldIndex == 12 || oldIndex == 14) {
					bIsNeighbour = true;
				}
				;
				break;
			case 14:
				if (oldIndex == 9 || oldIndex == 10 || oldIndex == 11
						|| oldIndex == 13 || oldIndex == 15) {
					bIsNeighbour = true;
				}
				;
				break;
			case 15:
				if (oldIndex == 10 || oldIndex == 11 || oldIndex == 14) {
					bIsNeighbour = true;
				}
				;
				break;
			}
		}

		return bIsNeighbour;

	}

	/**
	 * Sends the picked indices to the delegate; with no delegate set, the word is dropped. A tap
	 * that only hit margins sends an empty array.
	 */
	public void showResult() {
		int[] selectedTilesArr = convertIntegers(selectedTiles);
		if (delegate != null)
		{
			delegate.processWord(selectedTilesArr);
		}
	}

	/**
	 * Copies the list into a new primitive array in iteration order.
	 */
	public static int[] convertIntegers(List<Integer> integers) {
		int[] ret = new int[integers.size()];
		Iterator<Integer> iterator = integers.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only the selection path without calling super; the framework draws the tile
		// children after onDraw, so the line sits beneath them.
		canvas.drawPath(path, paint);
	}

	public static HashMap<?, ?> getTileValues() {
		return tileValues;
	}

	/**
	 * Static, so the last value set through setTiles is seen by every GameView and by any caller
	 * of getTileValues.
	 */
	public static void setTileValues(HashMap<?, ?> tileValues) {
		GameView.tileValues = tileValues;
	}

}
