/*
 * Draws a vertical wheel of two-column text rows from a WheelAdapter and lets the user drag and
 * fling it. Touch events move curPos and set update and automove. Each onDraw pass then either
 * decays the fling velocity or springs curPos toward targetPos, and calls updateTargetOffset to
 * step the adapter's index once the wheel has moved past half a row. After the finger lifts and
 * the motion stops, the listener receives the adapter's current index.
 */
package se.galvolin.rumble.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.WheelAdapter;

public class WheelView extends View {

	/* Initial value for text size */
	private float TEXT_SIZE = dpToPixels(36f);
	/**
	 * Font size of the drawn labels, while TEXT_SIZE is the row spacing and the unit for every
	 * scroll threshold.
	 */
	private float WRITTEN_TEXT_SIZE = dpToPixels(14f);

	/* Position the wheel settles on */
	private float targetPos;
	/**
	 * center is {width/2, height/2}; adpRange is the half-open range [0, adapter length) of rows
	 * walked in onDraw.
	 */
	private int[] center, adpRange;
	private WheelAdapter _adp = null;
	private float curPos;

	/**
	 * update means motion is pending and onDraw keeps re-invalidating; automove means the finger
	 * is up, so fling and spring physics apply.
	 */
	private boolean update = false, automove = false;

	private float velocity = 0;

	/**
	 * Fraction of velocity kept per frame during a fling.
	 */
	private float resistance = .95f;

	/**
	 * Fraction of the remaining distance to targetPos covered per frame while settling.
	 */
	private float spring = .4f;

	public int visibleNum;
	private int preNum;
	/**
	 * Half-height of the band around the center where rows are drawn; onMeasure overwrites it.
	 */
	private int visible_offset = (int) TEXT_SIZE * 3;

	/**
	 * Fraction of a row curPos must pass targetPos by before the index changes, e.g. 0.5 * 36 px =
	 * 18 px.
	 */
	private float ep = .5f;

	private float lastTouchY;

	/* Disable scroll */
	private boolean disable = false;

	/**
	 * Furthest curPos may be pulled past targetPos at the first or last item.
	 */
	private int overflow = (int) TEXT_SIZE;

	/**
	 * Set on finger release and cleared once the listener has been told.
	 */
	private boolean fireEvent = false;

	private OnItemChangedListener mListener;

	public List<String> wordKeyList = new ArrayList<String>();

	private Typeface typeFace;


	//Constructor
	public WheelView(Context context, AttributeSet attrs){
		super(context, attrs);
		setBackgroundResource(R.drawable.wheel_bg);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setDensity();

		typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/LTe50261_75.ttf");
	}

	/*
	 * Listen to changes on the scroll wheel
	 */
	public void setOnItemChangedListener(OnItemChangedListener eventListener) {
		mListener = eventListener;
	}

	/*
	 * Set the font-size depending on display density
	 */
	private void setDensity(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		// On density-1 screens labels use 12dp instead of 14dp.
		if(density == 1) this.WRITTEN_TEXT_SIZE = dpToPixels(12f);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	public WheelAdapter getAdapter() {
		return _adp;
	}

	private int[] getCenter(){
		int[] res = {getWidth() / 2, getHeight() / 2};
		return res;
	}

	/**
	 * Needs a non-null adapter; it refreshes center, preNum and targetPos as side effects.
	 */
	private int[] getTargetOffset(){
		adpRange = new int[]{0,0};
		center = getCenter();
		preNum = _adp.getBeforeNum();
		_adp.getAfterNum();
		int offset = (int) TEXT_SIZE;
		adpRange[0] = 0;
		adpRange[1] = _adp.getLen();
		// Example: height 400 gives center 200; with TEXT_SIZE 36 and preNum 2, targetPos = 200 -
		// 72 + 7.2 = 135.2, so row 2 is drawn at 135.2 - 5 + 72 = 202.2, just below the center.
		targetPos = center[1] - offset * preNum + TEXT_SIZE / 5f;
		return adpRange;
	}

	/**
	 * Converts dp to pixels based on the current display dimensions
	 */
	private float dpToPixels(float dp){
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(disable){
			setBackgroundResource(R.drawable.wheel_disabled_bg);
		}else{
			setBackgroundResource(R.drawable.wheel_bg);
		}

		Paint pText = new Paint();
		pText.setTextSize(WRITTEN_TEXT_SIZE);
		pText.setAntiAlias(true);
		pText.setColor(Color.BLACK);
		pText.setTextAlign(Paint.Align.LEFT);
		pText.setTypeface(typeFace);

		Paint p2Text = new Paint();
		p2Text.setTextSize(WRITTEN_TEXT_SIZE);
		p2Text.setAntiAlias(true);
		p2Text.setColor(Color.BLACK); 
		p2Text.setTextAlign(Paint.Align.RIGHT);
		p2Text.setTypeface(typeFace);

		if(_adp != null){
			center = getCenter();
			adpRange = getTargetOffset();


			// With no motion pending, the wheel snaps straight to the resting position.
			if(!update){
				curPos = targetPos;
			}

			float y = curPos - 5;

			for(int i = adpRange[0]; i < adpRange[1]; i++){

				// visible_offset is half the height plus one row, so rows that are partly clipped
				// at the edges are still drawn.
				if(y > (center[1] - visible_offset)
						&& y < (center[1] + visible_offset)){

					if (((int) _adp.getLabel(i, 3)) == 0) {                        //Grey out the left label when flagged
						pText.setColor(Color.GRAY);
					} else {
						pText.setColor(Color.BLACK);
					}
					if (((int) _adp.getLabel(i, 4)) == 0) {                        //Grey out the right label when flagged
						p2Text.setColor(Color.GRAY);
					} else {
						p2Text.setColor(Color.BLACK);
					}


					// The left label is left-aligned at 7% of the width and the right label
					// right-aligned at 93%.
					canvas.drawText((String) _adp.getLabel(i, 1), (int) Math.floor(getWidth() * 0.07), y, pText);
					canvas.drawText((String) _adp.getLabel(i, 2), (int) Math.floor(getWidth() * 0.93), y, p2Text);

				}




				y += TEXT_SIZE;
			}

			if(update){
				if(curPos == targetPos) update = false;
				else if(automove){
					float vmag = Math.abs(velocity);
					// Under half a row per frame, the spring takes over: a gap of 10 px shrinks to
					// 6, then 3.6, and stops once below 0.01.
					if(vmag < TEXT_SIZE / 2f){
						float delta = targetPos - curPos;
						curPos += spring * (delta);
						if(Math.abs(delta) < 0.01){
							update = false;
						}
					}else{
						velocity *= resistance;
						if(vmag < .1) velocity = 0;
						curPos += velocity;

						// isOverflow clamps curPos at either end of the list, and the fling stops
						// there.
						if(curPos - targetPos == 0 || isOverflow(velocity) != 0) velocity = 0;
					}

					updateTargetOffset();
				}

				invalidate();
			}

			// The listener fires only after the wheel has come to rest.
			if(fireEvent && !update){
				if(mListener != null){
					mListener.onItemChanged(_adp.getCurIndex());
				}
				fireEvent = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wmode = MeasureSpec.getMode(widthMeasureSpec),
			hmode = MeasureSpec.getMode(heightMeasureSpec);
		int wsize = MeasureSpec.getSize(widthMeasureSpec),
			hsize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 60, height = 100;

		if(wmode == MeasureSpec.EXACTLY){
			width = wsize;
		}

		if(hmode == MeasureSpec.EXACTLY){
			height = hsize;
		}

		// Example: height 100 and TEXT_SIZE 36 give a band of 86 px on each side of the center.
		visible_offset = (height/2) + (int) TEXT_SIZE;

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float delta;

		if(disable){
			//if disabled, we don't react to touch
		}else{
			// Keeps a parent container from taking the drag; ACTION_UP hands interception back.
			getParent().requestDisallowInterceptTouchEvent(true);
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lastTouchY = event.getY();
					automove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					delta = event.getY() - lastTouchY;
					// At either end of the list, dragging outward only stretches up to overflow
					// and adds no velocity.
					if(isOverflow(delta) != 0){
						velocity = 0;
					}else{
						curPos += delta;
						velocity = delta;
						updateTargetOffset();
					}

					lastTouchY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					fireEvent = true;
					getParent().requestDisallowInterceptTouchEvent(false);
					automove = true;
					break;
				default:
					break;
			}

			// Every event, including ACTION_DOWN, restarts the per-frame updates in onDraw.
			update = true;
			invalidate();
		}
		return true;
	}

	/**
	 * Returns 1 when the first item is dragged down, -1 when the last is dragged up, and 0
	 * otherwise; when nonzero it also clamps curPos, truncated to an int.
	 */
	private int isOverflow(float delta){
		int ret = 0;
		if(_adp.getCurIndex() == 0 && delta > 0){
			curPos = (int) Math.min(curPos + delta, targetPos + overflow);
			ret = 1;
		}
		else if(_adp.getCurIndex() == _adp.getLen() - 1 && delta < 0){
			curPos = (int) Math.max(curPos + delta, targetPos - overflow);
			ret = -1;
		}

		return ret;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * curPos is not reset here; the next onDraw snaps it to the new targetPos unless motion is
	 * pending.
	 */
	public void setAdapter(WheelAdapter adp){
		_adp = adp;
		invalidate();
	}

	private void updateTargetOffset(){
		// A downward shift of more than ep rows moves to the previous item, an upward one to the
		// next, and targetPos is then recomputed from the adapter's new before-count.
		if(curPos - targetPos > TEXT_SIZE * ep){
			_adp.prevIndex();
			getTargetOffset();
		}else if(curPos - targetPos < -1 * TEXT_SIZE * ep){
			_adp.nextIndex();
			getTargetOffset();
		}
	}

	/**
	 * The background switch happens in onDraw, so the change shows on the next redraw.
	 */
	public void setDisabled(boolean state){
		disable = state;
	}

	public interface OnItemChangedListener {
		void onItemChanged(int idx);
	}

	public void setWordList(List<String> list) {
		wordKeyList = list;
	}
}
