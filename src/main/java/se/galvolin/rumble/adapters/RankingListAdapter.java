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
import se.galvolin.rumble.activities.RankingActivity;
import se.galvolin.rumble.model.TopListEntry;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.UALibHelper;

/**
 * One row per entry of RankingActivity.topList: the place, the avatar, the user name and the
 * ranking. The rows are copied from the top list by updateList.
 */
public class RankingListAdapter extends BaseAdapter {

    private Context mContext;
    private Typeface tf;
    private List<TopListEntry> entries = new ArrayList<TopListEntry>();

    public RankingListAdapter(Context context) {
        mContext = context;
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
    }

    /**
     * Copies the entries of RankingActivity.topList; a missing list gives no rows.
     */
    public void updateList() {
        entries = new ArrayList<TopListEntry>();
        if (RankingActivity.topList != null && RankingActivity.topList.getEntries() != null) {
            entries.addAll(RankingActivity.topList.getEntries());
        }
    }

    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        return entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView place;
        ImageView avatar;
        TextView name;
        TextView ranking;
        if (convertView == null) {
            int pad = ListRows.pad(mContext);
            row = ListRows.newRow(mContext);

            place = new TextView(mContext);
            place.setTypeface(tf);
            place.setTextSize(16);
            place.setMinWidth((int) UALibHelper.dpToPixels(32, mContext.getResources()));
            row.addView(place, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(mContext);
            int avatarSize = (int) UALibHelper.dpToPixels(40, mContext.getResources());
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            name = new TextView(mContext);
            name.setTypeface(tf);
            name.setTextSize(16);
            name.setPadding(pad, 0, pad, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            ranking = new TextView(mContext);
            ranking.setTypeface(tf);
            ranking.setTextSize(16);
            row.addView(ranking, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) convertView;
            place = (TextView) row.getChildAt(0);
            avatar = (ImageView) row.getChildAt(1);
            name = (TextView) row.getChildAt(2);
            ranking = (TextView) row.getChildAt(3);
        }

        TopListEntry entry = entries.get(position);
        place.setText((position + 1) + ".");
        avatar.setImageBitmap(Avatar.userSpecificAvatar(entry.getAvatarId(), mContext));
        name.setText(entry.getUserName());
        ranking.setText(Integer.toString(entry.getRanking()));

        ListRows.setBackground(row, position, getCount());
        return row;
    }
}
