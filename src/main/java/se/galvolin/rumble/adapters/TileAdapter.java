package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

import se.galvolin.rumble.R;
import se.galvolin.rumble.view.GameView;

/**
 * The 16 tiles of GameView. Tile i is drawn from GameView.getTileValues().get(i): its
 * "layoutValue" layout is the tile face showing the letter and the "pointValue", and the
 * "multiplier" code is added in a corner when "isMultiplier" is set. A tile in
 * GameView.selected is shown faded, so the trace drawn beneath shows through. One view is kept
 * per tile in views and restyled on every refresh, so running animations keep their targets.
 */
public class TileAdapter extends BaseAdapter {

    public static View[] views = new View[16];

    private Context mContext;
    private int gridWidth;

    public TileAdapter(Context context, int gridWidth) {
        mContext = context;
        this.gridWidth = gridWidth;
        views = new View[16];
    }

    /**
     * Tiles store some letters as other characters, as the Solver reads them: '[' is Å and '('
     * is Ü.
     */
    public static char displayLetter(char tile) {
        if (tile == '[') {
            return 'Å';
        } else if (tile == '(') {
            return 'Ü';
        }
        return tile;
    }

    public int getCount() {
        return 16;
    }

    public View getItem(int position) {
        return views[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Map<?, ?> tile = (Map<?, ?>) GameView.getTileValues().get(Integer.valueOf(position));

        FrameLayout view = (FrameLayout) views[position];
        if (view == null) {
            view = new FrameLayout(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(gridWidth, gridWidth));
            // The transparent border lets the trace show between the tiles.
            int inset = gridWidth / 12;
            view.setPadding(inset, inset, inset, inset);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup face = (ViewGroup) inflater.inflate((Integer) tile.get("layoutValue"), view, false);
            view.addView(face, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            TextView bonus = new TextView(mContext);
            bonus.setTypeface(Typeface.DEFAULT_BOLD);
            bonus.setTextColor(Color.RED);
            bonus.setPadding(inset / 2, 0, 0, 0);
            face.addView(bonus, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

            views[position] = view;
        }

        ViewGroup face = (ViewGroup) view.getChildAt(0);
        TextView letter = face.findViewById(R.id.tileLetter);
        TextView points = face.findViewById(R.id.tilePoints);
        TextView bonus = (TextView) face.getChildAt(face.getChildCount() - 1);
        letter.setText(String.valueOf(displayLetter((Character) tile.get("letter"))));
        points.setText(String.valueOf(tile.get("pointValue")));
        if ((Boolean) tile.get("isMultiplier")) {
            bonus.setText(String.valueOf(tile.get("multiplier")));
            bonus.setVisibility(View.VISIBLE);
        } else {
            bonus.setVisibility(View.INVISIBLE);
        }
        face.setAlpha(GameView.selected[position] ? 0.5f : 1.0f);
        return view;
    }
}
