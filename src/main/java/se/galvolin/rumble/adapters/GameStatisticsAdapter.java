package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
            int pad = ListRows.pad(mContext);
            row = ListRows.newRow(mContext);

            ImageView avatar = new ImageView(mContext);
            int avatarSize = (int) UALibHelper.dpToPixels(40, mContext.getResources());
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            // The opponent's name, and under it the games won, lost and drawn.
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            TextView name = new TextView(mContext);
            name.setTypeface(tf);
            name.setTextSize(16);
            texts.addView(name);
            TextView results = new TextView(mContext);
            results.setTypeface(tf);
            results.setTextSize(13);
            texts.addView(results);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            row = (LinearLayout) convertView;
        }

        OpponentStats s = stats.get(position);
        ((ImageView) row.getChildAt(0)).setImageBitmap(Avatar.userSpecificAvatar(s.getAvatarId(), mContext));
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(s.getOpponentName());
        ((TextView) texts.getChildAt(1)).setText(mContext.getString(R.string.label_stats_wins) + " " + s.getWon()
                + "   " + mContext.getString(R.string.label_stats_losses) + " " + s.getLost()
                + "   " + mContext.getString(R.string.label_stats_draws) + " " + s.getDraw());

        ListRows.setBackground(row, position, getCount());
        return row;
    }
}
