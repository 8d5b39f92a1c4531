package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.galvolin.rumble.model.Board;

/**
 * The small 4x4 board under the post round wheel: one square cell of gridSize pixels per tile,
 * with the tiles of the chosen word highlighted.
 */
public class PostRoundGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private int[] move;
    private int gridSize;
    private Board board;

    public PostRoundGridViewAdapter(Context context, int[] move, int gridSize, Board board) {
        mContext = context;
        this.move = move;
        this.gridSize = gridSize;
        this.board = board;
    }

    public int getCount() {
        return 16;
    }

    public Object getItem(int position) {
        return board.getTiles()[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        if (convertView == null) {
            cell = new TextView(mContext);
            cell.setLayoutParams(new AbsListView.LayoutParams(gridSize, gridSize));
            cell.setGravity(Gravity.CENTER);
            cell.setTypeface(Typeface.DEFAULT_BOLD);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridSize * 0.6f);
        } else {
            cell = (TextView) convertView;
        }

        cell.setText(String.valueOf(TileAdapter.displayLetter(board.getTiles()[position])));
        if (isInMove(position)) {
            cell.setBackgroundColor(Color.rgb(255, 186, 0));
            cell.setTextColor(Color.BLACK);
        } else {
            cell.setBackgroundColor(Color.WHITE);
            cell.setTextColor(Color.GRAY);
        }
        return cell;
    }

    private boolean isInMove(int position) {
        for (int i : move) {
            if (i == position) {
                return true;
            }
        }
        return false;
    }
}
