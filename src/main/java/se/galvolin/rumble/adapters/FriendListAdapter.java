package se.galvolin.rumble.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.UALibHelper;
import se.galvolin.rumble.view.AvatarView;

/**
 * The friend list of ChallengeFriendActivity: one row per friend with the avatar, the user name
 * and a play button. The adapter is the screen's delegate: it refreshes the rows on "listFriends",
 * and a created game ("requestGame") closes the screen with result 666, which closes
 * StartNewGameActivity too.
 */
public class FriendListAdapter extends BaseAdapter implements IRumbleDelegate {

    private static final String TAG = "FriendListAdapter";
    private static final int FRIEND_CHALLENGED = 666;

    private Context mContext;
    private Typeface tf;
    private List<User> friends;

    public FriendListAdapter(Context context) {
        mContext = context;
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
        // The cached friends are shown at once; the fresh list arrives in callDone.
        friends = new ArrayList<User>(RumbleDataSource.getInstance().listFriends(this));
    }

    public int getCount() {
        return friends.size();
    }

    public Object getItem(int position) {
        return friends.get(position);
    }

    public long getItemId(int position) {
        return friends.get(position).getUserId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        AvatarView avatar;
        TextView name;
        Button play;
        if (convertView == null) {
            int pad = ListRows.pad(mContext);
            row = ListRows.newRow(mContext);

            avatar = new AvatarView(mContext);
            int avatarSize = (int) UALibHelper.dpToPixels(40, mContext.getResources());
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

            name = new TextView(mContext);
            name.setTypeface(tf);
            name.setTextSize(16);
            name.setPadding(pad, 0, pad, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            play = new Button(mContext);
            play.setTypeface(tf);
            play.setText(R.string.play);
            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    challenge((User) v.getTag());
                }
            });
            row.addView(play, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) convertView;
            avatar = (AvatarView) row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
            play = (Button) row.getChildAt(2);
        }

        User friend = friends.get(position);
        avatar.loadUserAvatar(friend, mContext);
        name.setText(friend.getUsername());
        play.setTag(friend);
        // A friend who already has a pending invite from me cannot be challenged again.
        play.setEnabled(!RumbleDataSource.getInstance().isInvited(friend.getUserId()));

        ListRows.setBackground(row, position, getCount());
        return row;
    }

    /**
     * Asks to confirm, then requests a game with the friend in the current language.
     */
    private void challenge(final User friend) {
        final IRumbleDelegate delegate = this;
        new AlertDialog.Builder(mContext)
            .setTitle(mContext.getResources().getString(R.string.invite__to_a_game, friend.getUsername()))
            .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Context appContext = mContext.getApplicationContext();
                    RumbleDataSource.getInstance().requestGame(appContext, friend, 0L, RumbleDataSource.getInstance().getCurrentLanguageId(), delegate);
                    AchievementManager.unlockOrdinaryAchievement("FRIENDLY", null, appContext);
                }
            })
            .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
            .show();
    }

    @SuppressWarnings("unchecked")
    public void callDone(RumbleResult result) {
        if (result.getException() == null) {
            if (result.getMethod().equals("listFriends") && result.getData() != null) {
                friends = new ArrayList<User>((List<User>) result.getData());
                notifyDataSetChanged();
            } else if (result.getMethod().equals("requestGame") && result.getData() != null) {
                Activity activity = (Activity) mContext;
                activity.setResult(FRIEND_CHALLENGED);
                activity.finish();
            }
        } else {
            Log.e(TAG, result.getMethod() + ": " + result.getException().getMessage());
            if (result.getMethod().equals("requestGame"))
                Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
