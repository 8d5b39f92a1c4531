/*
 * Lists Facebook friends in two sections, those who already have the app first and then those who
 * do not, with a play or invite button on each row. The constructor takes both lists from the
 * friendslist map and requires the activity context to implement both picker interfaces. getView
 * recycles rows through ViewHolder, fills them from the friend maps and tags the button with
 * either a User or a Facebook id. The shared click listener reads those tags to decide which
 * listener to call.
 */
package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.view.AvatarView;

public class FacebookFriendAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Each map holds id and name, and for app users also a User stored under the friend's own
	 * Facebook id.
	 */
	private List<HashMap<String, Object>> friendsWithApp = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> friendsWithoutApp = new ArrayList<HashMap<String, Object>>();
	private Typeface tf;
	
	/**
	 * Both listeners are the activity context; the click handler picks one from the button's tags.
	 */
	private OnFacebookFriendPickedListener mFacebookFriendListener;
	private OnRumbleFriendPickedListener mRumbleFriendListener;
	
	public interface OnFacebookFriendPickedListener 
	{
		public void onFacebookFriendPicked(String id, View v);
	}
	
	public interface OnRumbleFriendPickedListener 
	{
		public void onRumbleFriendPicked(String name, User user, View v);
	}
	
	/**
	 * Fonts and inflation use appContext; activityContext only supplies the listeners. A list
	 * missing from the map stays null until getCount replaces it.
	 */
	public FacebookFriendAdapter(Context appContext, Context activityContext, HashMap<String, List<HashMap<String, Object>>> friendslist)
	{
		mContext = appContext;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");

		friendsWithApp = friendslist.get("hasApp");
		friendsWithoutApp = friendslist.get("doesNotHaveApp");
		
		try 
		{
			mRumbleFriendListener = (OnRumbleFriendPickedListener) activityContext;
        } 
		catch (ClassCastException e) 
		{
            // Rethrown with a message naming the required interface; the second cast is handled
            // the same way.
            throw new ClassCastException(appContext.toString() + " must implement OnRumbleFriendPickedListener");
        }
		try 
		{
			mFacebookFriendListener = (OnFacebookFriendPickedListener) activityContext;
        } 
		catch (ClassCastException e) 
		{
            throw new ClassCastException(appContext.toString() + " must implement OnFacebookFriendPickedListener");
        }
        

	}

	/**
	 * The total covers both sections. A null list counts as zero and is replaced with an empty
	 * one, which the index arithmetic in getView relies on.
	 */
	public int getCount()
	{
		int friendWithAppCount;
		int friendWithoutAppCount;
		try {
			friendWithAppCount = friendsWithApp.size();
		} catch (NullPointerException e) {
			friendWithAppCount = 0;
			friendsWithApp = new ArrayList<HashMap<String, Object>>();
		}
		try {
			friendWithoutAppCount = friendsWithoutApp.size();
		} catch (NullPointerException e) {
			friendWithoutAppCount = 0;
			friendsWithoutApp = new ArrayList<HashMap<String, Object>>();
		}
		return friendWithAppCount + friendWithoutAppCount;
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		ViewHolder holder = null;
		// A row is inflated and its views cached in a ViewHolder only when no recycled row is
		// passed in.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.facebook_friend, parent, false);
			holder = new ViewHolder();
			holder.avatar = view.findViewById(R.id.avatarImageView);
			holder.name = view.findViewById(R.id.topTextView);
			holder.name.setTypeface(tf);
			holder.bottomname = view.findViewById(R.id.bottomTextView);
			holder.bottomname.setTypeface(tf);
			holder.button = view.findViewById(R.id.addButton);
			holder.button.setTypeface(tf);
			// One listener per inflated button. It reads tags that getView sets for each friend,
			// so it stays correct when the row is reused for another friend.
			holder.button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String facebookID = (String) v.getTag(R.string.fb_idkey);
					// A null id tag marks a friend who has the app, so the User tag is used
					// instead.
					if (facebookID == null)
					{
						User user = (User) v.getTag(R.string.fb_userkey);
						mRumbleFriendListener.onRumbleFriendPicked(user.getUsername(), user, v);
					}
					else
					{
						mFacebookFriendListener.onFacebookFriendPicked(facebookID, v);
					}
				}
			});
			holder.rootLayout = view.findViewById(R.id.gameRow);
			holder.title = view.findViewById(R.id.fbfriend_sectiontext);
			holder.title.setTypeface(tf);
			// Kept under the fb_viewkey tag so recycled rows can fetch their holder back.
			view.setTag(R.string.fb_viewkey, holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag(R.string.fb_viewkey);
		}

		boolean hasApp;
		HashMap<String, Object> friend = null;
		// Positions below the with-app count belong to the first section; later ones are shifted
		// by that count. E.g. with 3 and 2 friends, position 3 becomes tempPos 0 of the second
		// section.
		if (position <= friendsWithApp.size()-1)
		{
			hasApp = true;
			friend = friendsWithApp.get(position);
			holder.button.setText(R.string.play);
			holder.bottomname.setVisibility(View.VISIBLE);
			// The header is hidden by default because a recycled row may have shown it.
			holder.title.setVisibility(View.GONE);
			// The first row of a section shows its header. A section with one row uses the
			// single-row background; otherwise rows get the top, middle and bottom pieces.
			if (position == 0)
			{
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(R.string.friends_playing_rumble);
				if (friendsWithApp.size() == 1)
				{
					holder.rootLayout.setBackgroundResource(R.drawable.row_alone_bg);
				}
				else
				{
					holder.rootLayout.setBackgroundResource(R.drawable.row_top_bg);
				}
			}
			else if (position == friendsWithApp.size()-1)
			{
				holder.rootLayout.setBackgroundResource(R.drawable.row_bottom_bg);
			}
			else
			{
				holder.rootLayout.setBackgroundResource(R.drawable.row_middle_bg);
			}
		}
		else
		{
			hasApp = false;
			int tempPos = position - friendsWithApp.size();
			friend = friendsWithoutApp.get(tempPos);
			holder.button.setText(R.string.invite);
			holder.bottomname.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			if (tempPos == 0)
			{
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(R.string.friends_not_playing_rumble);
				if (friendsWithoutApp.size() == 1)
				{
					holder.rootLayout.setBackgroundResource(R.drawable.row_alone_bg);
				}
				else
				{
					holder.rootLayout.setBackgroundResource(R.drawable.row_top_bg);
				}
			}
			else if (tempPos == friendsWithoutApp.size()-1)
			{
				holder.rootLayout.setBackgroundResource(R.drawable.row_bottom_bg);
			}
			else
			{
				holder.rootLayout.setBackgroundResource(R.drawable.row_middle_bg);
			}
		}

		if(hasApp)
		{
			String fbid = (String) friend.get("id");
			// The User is stored in the map under the friend's Facebook id itself.
			User user = (User) friend.get(fbid);
			String fbname = (String) friend.get("name");
			// Only friends matched to a user with a username can be picked; the username goes on
			// top and the Facebook name below it.
			if (user != null && user.getUsername() != null)
			{
				String name = user.getUsername();
				((AvatarView)holder.avatar).loadFBAvatar(fbid, mContext);
				holder.name.setText(name);
				holder.bottomname.setText(fbname);
				// The button remembers the user object
				holder.button.setTag(R.string.fb_userkey, user);
				// Clearing the id tag routes the click to the app-friend listener; a recycled
				// button may still hold an id.
				holder.button.setTag(R.string.fb_idkey, null);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.grey));
				holder.button.setEnabled(true);
			}
			else
			{
				((AvatarView)holder.avatar).loadFBAvatar(fbid, mContext);
				// Without a matched user the button is shown but disabled and greyed.
				holder.name.setText(fbname);
				holder.bottomname.setText("");
				holder.button.setText(R.string.play);
				holder.button.setEnabled(false);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.lightgrey));
			}
		}
		else
		{
			String userfbid = (String) friend.get("id");
			String fbname = (String) friend.get("name");
			// An invite needs both the id and the name.
			if(fbname!=null && userfbid!=null)
			{
				((AvatarView)holder.avatar).loadFBAvatar(userfbid, mContext);
				holder.name.setText(fbname);
				holder.bottomname.setText("");
				holder.button.setTag(R.string.fb_userkey, null);
				// The id tag is set and the user tag cleared, so the click goes to the Facebook
				// listener.
				holder.button.setTag(R.string.fb_idkey, userfbid);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.grey));
				holder.button.setEnabled(true);
			}
			else
			{
				// Missing data falls back to the default avatar and a disabled invite button.
				holder.avatar.setImageBitmap(Avatar.getDefaultAvatar(mContext));
				holder.name.setText(fbname);
				holder.bottomname.setText("");
				holder.button.setText(R.string.invite);
				holder.button.setEnabled(false);
				holder.button.setTextColor(mContext.getResources().getColor(R.color.lightgrey));
			}
		}
		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		ImageView avatar;
		TextView name;
		TextView title;
		TextView bottomname;
		Button button;
		RelativeLayout rootLayout;
	}
}
