package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.GameStatisticsActivity;
import se.galvolin.rumble.model.OpponentStats;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.UALibHelper;

/**
 * One row per opponent in GameStatisticsActivity.opponentStatsList: the avatar, the name, and
 * the games won, lost and drawn against that opponent. The rows are copied by updateList.
 */
public class GameStatisticsAdapter extends BaseAdapter {

    private Context mContext;
    private Typeface tf;
    private List<OpponentStats> stats = new ArrayList<OpponentStats>();

    public GameStatisticsAdapter(Context context) {
        mContext = context;
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
    }

    public void updateList() {
        stats = new ArrayList<OpponentStats>(GameStatisticsActivity.opponentStatsList);
    }

    public int getCount() {
        return stats.size();
    }

    public Object getItem(int position) {
        return stats.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            int pad = (int) UALibHelper.dpToPixels(10, mContext.getResources());
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            ImageView avatar = new ImageView(mContext);
            int avatarSize = (int) UALibHelper.dpToPixels(40, mContext.getResources());
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            TextView name = new TextView(mContext);
            name.setTypeface(tf);
            name.setTextSize(16);
            name.setPadding(pad, 0, pad, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // Won, lost and drawn, in equal columns.
            int column = (int) UALibHelper.dpToPixels(40, mContext.getResources());
            for (int i = 0; i < 3; i++) {
                TextView count = new TextView(mContext);
                count.setTypeface(tf);
                count.setTextSize(16);
                count.setGravity(Gravity.CENTER);
                row.addView(count, new LinearLayout.LayoutParams(column, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            row = (LinearLayout) convertView;
        }

        OpponentStats s = stats.get(position);
        ((ImageView) row.getChildAt(0)).setImageBitmap(Avatar.userSpecificAvatar(s.getAvatarId(), mContext));
        ((TextView) row.getChildAt(1)).setText(s.getOpponentName());
        ((TextView) row.getChildAt(2)).setText(Integer.toString(s.getWon()));
        ((TextView) row.getChildAt(3)).setText(Integer.toString(s.getLost()));
        ((TextView) row.getChildAt(4)).setText(Integer.toString(s.getDraw()));

        if (getCount() == 1) {
            row.setBackgroundResource(R.drawable.row_alone_bg);
        } else if (position == 0) {
            row.setBackgroundResource(R.drawable.row_top_bg);
        } else if (position == getCount() - 1) {
            row.setBackgroundResource(R.drawable.row_bottom_bg);
        } else {
            row.setBackgroundResource(R.drawable.row_middle_bg);
        }
        return row;
    }
}
