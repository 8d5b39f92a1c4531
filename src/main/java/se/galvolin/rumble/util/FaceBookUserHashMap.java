/*
 * Parses a Facebook friends JSON graph into two name-sorted lists of friend maps, one for friends
 * with the app and one for friends without it. It then asks RumbleDataSource for the game users
 * matching the installed friends' ids. When that request returns through callDone, each matched
 * User is attached to its friend map. The constructor starts everything. The onDataDoneListener
 * gets true only after attaching, and false on a parse error, a lookup exception or a failed
 * result.
 */
package se.galvolin.rumble.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.api.RumbleException;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;

public class FaceBookUserHashMap implements IRumbleDelegate {

	/* Constants */
	private static final String TAG = "FaceBookUserHashMap";
	/**
	 * The keys copied from each friend object into its map.
	 */
	private static final String[] values = { "name", "id" };
	public static final String HASAPP = "hasApp";
	public static final String DOESNOTHAVEAPP = "doesNotHaveApp";
	/**
	 * Static, so it is shared by all instances; it is set when the lookup throws and never reset
	 * here.
	 */
	public static boolean aProblemOccurred = false;

	/* Variables */
	public List<User> faceBookersWithApp;
	/**
	 * Keyed by HASAPP and DOESNOTHAVEAPP. Each friend map holds "name" and "id", and after the
	 * lookup also the matched User, stored under the friend's Facebook id.
	 */
	public HashMap<String, List<HashMap<String, Object>>> friendInfo = new HashMap<String, List<HashMap<String, Object>>>();
	/**
	 * Ids of friends with the app, all sent in a single lookup request.
	 */
	private List<String> faceBookRumbleUserIds = new ArrayList<String>();
	private String friendString;

    public static interface onDataDoneListener {
        void onDataDone(boolean success);
    }

    private onDataDoneListener listener;

	/**
	 * Parsing and the user lookup start here. The listener hears back through callDone(), or at
	 * once when parsing or the lookup fails.
	 */
	public FaceBookUserHashMap(String jsonString, onDataDoneListener listen) {
		// Both fields are set before getFriends runs, so failures found during parsing can reach
		// the listener, possibly before the constructor returns.
		this.friendString = jsonString;
        this.listener = listen;
		Log.d("STRING", "FRIENDS: " + friendString);
		Log.d(TAG, "HERE");

		getFriends();

	}

	/**
	 * Parses the friends from the graph sent as json string from facebook and
	 * stores them in friendInfo in alphabetical order, split by whether they
	 * have the app installed.
	 */

	public void getFriends() {

		Log.d(TAG, "TEST getfriends()");

		try {
			JSONObject jsonObject = new JSONObject(friendString);

			sortFriends(jsonObject);

		} catch (JSONException e) {

			Log.d(TAG, "json string" + e.getMessage());
			e.printStackTrace();
			if(listener != null)
				listener.onDataDone(false);
		} catch (NullPointerException e) {
			Log.d(TAG, "json string" + e.getMessage());
			e.printStackTrace();
			if(listener != null)
				listener.onDataDone(false);
		}
	}

	private void sortFriends(JSONObject graph) {

		List<HashMap<String, Object>> installedApp = new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> notInstalled = new ArrayList<HashMap<String, Object>>();
		
		JSONObject friend = new JSONObject();

		JSONArray facebookFriends = new JSONArray();

		try {
			// If there is no "data" array, the empty array stays in place, so both lists end up
			// empty and the lookup runs with no ids.
			facebookFriends = graph.getJSONArray("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		for (int index = 0; index < facebookFriends.length(); index++) {
			
			HashMap<String, Object> friendDirectory = new HashMap<String, Object>();

			try {
				friend = facebookFriends.getJSONObject(index);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			for (String value : values) {
				String object = null;

				try {
					// A missing key is stored as null in the friend map.
					object = friend.getString(value);
				} catch (JSONException e) {
					Log.d("error", "error " + e.getLocalizedMessage());
				}
				friendDirectory.put(value, object);
			}
			
            try {
                // A missing or non-boolean "installed" value counts as not installed.
                boolean installed = friend.getBoolean("installed");

                if (installed) {
                    installedApp.add(friendDirectory);
                } else {
                    notInstalled.add(friendDirectory);
                }
            } catch(JSONException e) {
                notInstalled.add(friendDirectory);
            }
		}
		
		// Sorted ascending by String.compareTo on the name, which is case-sensitive, so uppercase
		// initials come before lowercase ones.
		Collections.sort(notInstalled, new FriendsComparator("name"));
		
		Collections.sort(installedApp, new FriendsComparator("name"));
		
		friendInfo.put(HASAPP, installedApp);
		friendInfo.put(DOESNOTHAVEAPP, notInstalled);
		
		// Runs only after both lists are stored, because the later attach step reads friendInfo.
		getListOfRumbleUsers(installedApp);
	}

	private void getListOfRumbleUsers(List<HashMap<String, Object>> friendsWithApp) {
		for (HashMap<String, Object> friend : friendsWithApp) {
			faceBookRumbleUserIds.add((String) friend.get("id"));
		}
		try {
			Log.d(TAG, "userIds " + faceBookRumbleUserIds.size());
			Log.d(TAG, "friends with Rumble " + friendInfo.get(HASAPP).size());
			// Passing this as the delegate routes the result to callDone.
			RumbleDataSource.getInstance().readUsersByFacebookIds(faceBookRumbleUserIds, this);
		} catch (RumbleException e) {
			aProblemOccurred = true;
			e.printStackTrace();
			if(listener != null)
				listener.onDataDone(false);
		}

	}

	private void attachUsersToFacebookUsersThatHaveApp() {

		List<User> myRumbleUsers = null;
        try {
            myRumbleUsers = RumbleDataSource.getInstance().getFaceBookUserList();
        } catch (NullPointerException npe) {
            Log.e(TAG, "NullPointerException", npe);
            return;
        }

		List<HashMap<String, Object>> friendsWithApp = friendInfo.get(HASAPP);
		for (User myRumbleUser : myRumbleUsers) {
			String facebookId = myRumbleUser.getFacebookId();

			// Every friend entry whose id equals the user's Facebook id gets the User under that
			// id string as a key. The loops compare every user against every friend.
			for (HashMap<String, Object> friend : friendsWithApp) {
				if (friend.get("id").equals(facebookId)) {
					Log.d("RumbleUserID that matches a facebook user", "facebook ID " + facebookId);
					friend.put(facebookId, myRumbleUser);
				}

			}
		}
        if(listener != null)
            listener.onDataDone(true);
	}

	@Override
	public void callDone(RumbleResult result) {
		// The lookup counts as successful only when the result carries no exception.
		if (result.getException() == null) {
			attachUsersToFacebookUsersThatHaveApp();
		} else {
			if(listener != null)
                listener.onDataDone(false);
		}

	}

	/**
	 * Maps Facebook id to game user from the data source list; if two users share an id, the later
	 * one overwrites the earlier.
	 */
	public HashMap<String, User> sortedFaceBook_RumbleRelations() {

		List<User> unorganized = RumbleDataSource.getInstance().getFaceBookUserList();
		HashMap<String, User> organized = new HashMap<String, User>();

		for (User rumbleUser : unorganized) {

			organized.put(rumbleUser.getFacebookId(), rumbleUser);
		}

		return organized;
	}
	
	

	/**
	 * Compares two friend maps by the string value stored under the given key.
	 */
		 class FriendsComparator implements Comparator<Map<String, Object>> {
		    private String key;
		    public FriendsComparator(String key) {
		        this.key = key;
		    }

			
			/**
			 * Orders two friend maps by the string under key, in ascending, case-sensitive order.
			 */
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				String firstValue = (String) lhs.get(key);
		        String secondValue = (String) rhs.get(key);
		        // ascending order
		        return firstValue.compareTo(secondValue);
			}
		    
		}
}
