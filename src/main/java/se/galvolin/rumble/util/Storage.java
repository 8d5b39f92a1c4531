/*
 * Keeps the app's settings, login details, Facebook session data, rankings and cached game lists
 * in the default SharedPreferences, all reached through one lazily created shared instance. Each
 * getter and setter opens the preferences from the Context it is given, and each write is
 * committed at once through its own editor. Facebook id, token, expiry, publish flag and game
 * lists use keys ending in the current user's id from RumbleDataSource, so they need a logged-in
 * user; every other value is shared by all users on the device. Game lists are stored as
 * Java-serialized objects in Base64 text.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.GameLists;

public class Storage
{
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static Storage mStorage;

	private static final String USERNAME = "USERNAME";

	private static final String HASHPWD = "HASHPWD";

	private static final String AUTOLOGIN = "AUTOLOGIN";

	/**
	 * Only read by getPassword, to migrate its value into the HASHPWD entry.
	 */
	private static final String PASSWORD = "PASSWORD";

	private static final String PREMIUM = "PREMIUM";

	private static final String DELETETIMESTAMP = "DELETETIMESTAMP";

	private static final String AUDIOENABLED = "AUDIOENABLED";

	private static final String LANGUAGE = "LANGUAGE";

	private static final String RANKING = "RANKING";
	
	/**
	 * Prefix only; the current user's id is appended to form the real key.
	 */
	private static final String GAME_LISTS = "GAME_LISTS";

	/**
	 * One expiry shared by every language and game type ranking; each setRanking call moves it
	 * forward.
	 */
	private static final String RANKINGEXPIRES = "RANKINGEXPIRES";

	private static final String FBTOKEN = "FBTOKEN";

	private static final String FBEXPIRES = "FBEXPIRES";
	
	private static final String FACEBOOKID = "FACEBOOKID";
	
	private static final String PUSHENABLED = "PUSHENABLED";
	
	private static final String FACEBOOKENABLED = "FACEBOOKENABLED";
	
	private static final String FACEBOOK_AVATAR_ENABLED = "FACEBOOK_AVATAR_ENABLED";
	
	private static final String PUSHVIBRATEENABLED = "PUSHVIBRATEENABLED";
	
	private static final String PUSHSOUNDENABLED = "PUSHSOUNDENABLED";
	
	/**
	 * Per-user key behind setFacebookPublishCancelled and isFacebookPublishCancelled.
	 */
	private static final String FACEBOOK_PUBLISH_ENABLED = "FACEBOOK_PUBLISH_ENABLED";

	/**
	 * In-memory copy of the stored delete timestamp; -1 means no method taking a Context has set
	 * or loaded it in this process.
	 */
	long deleteTimestamp = -1;

	private Storage()
	{
	}

	public static Storage getInstance()
	{
		if(mStorage == null)
		{
			mStorage = new Storage();
		}
		return mStorage;
	}

	/**
	 * Returns {username, password from getPassword} only when a username entry exists and
	 * getPassword gives non-null, otherwise null.
	 */
	public String[] getUserCredentials(Context pContext)
	{
		String[] ret = null;
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

		// The first getPassword call already does any migration, so the second call below only
		// reads HASHPWD.
		if(myPrefs.contains(USERNAME) && getPassword(pContext) != null)
		{
			String username = myPrefs.getString(USERNAME, null);

			String password = getPassword(pContext);

			ret = new String[]
			{ username, password };
		}
		return ret;
	}

	/**
	 * Returns the HASHPWD value, first migrating a PASSWORD entry when HASHPWD is absent; an empty
	 * stored value becomes null, so callers treat it as no password.
	 */
	private String getPassword(Context pContext)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		// Runs only while HASHPWD has no value, so the migration happens once; the PASSWORD entry
		// itself is left in place.
		if(myPrefs.getString(HASHPWD, null) == null && myPrefs.contains(PASSWORD))
		{
			// Convert a plain stored password into the encoded form
			Log.d("MIGRATION", "Old password found in getPassword, converting");
			myPrefs.edit().putString(HASHPWD, Random.getInstance().encode(myPrefs.getString(PASSWORD, ""))).commit();
		}

		String ret = myPrefs.getString(HASHPWD, null);

		if("".equals(ret))
		{
			ret = null;
		}

		return ret;
	}

	/**
	 * Same key and default as canAutoLogin, so the two always agree.
	 */
	public boolean getCanAutoLogin(Context pContext)
	{
		return PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(AUTOLOGIN, false);
	}

	/**
	 * A null argument leaves the existing entry as it is; the password is stored as given under
	 * HASHPWD, without the encode step the migration in getPassword applies.
	 */
	public void setUserCredentials(Context pContext, String pUserName, String pPassword)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

		if(pUserName != null)
		{
			myPrefs.edit().putString(USERNAME, pUserName).commit();
		}

		if(pPassword != null)
		{
			myPrefs.edit().putString(HASHPWD, pPassword).commit();

		}

	}
	
	/**
	 * The key needs readUser() to return a user; returns null when no id was stored for that user.
	 */
	public String getFacebookId(Context pContext)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		return myPrefs.getString(FACEBOOKID + RumbleDataSource.getInstance()
				.readUser().getUserId(), null);
	}
	
	public void setFacebookId(Context pContext, String pFacebookId)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		if(pFacebookId != null)
		{
			myPrefs.edit().putString(FACEBOOKID + RumbleDataSource.getInstance()
					.readUser().getUserId(), pFacebookId).commit();
		}
	}

	public String getFbToken(Context pContext)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		return myPrefs.getString(FBTOKEN + RumbleDataSource.getInstance()
				.readUser().getUserId(), null);
	}

	/**
	 * Returns 0 when no expiry was stored for the current user.
	 */
	public long getFbExpires(Context pContext)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		return myPrefs.getLong(FBEXPIRES + RumbleDataSource.getInstance()
				.readUser().getUserId(), 0);
	}

	public void setFbToken(Context pContext, String pToken)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		if(pToken != null)
		{
			myPrefs.edit().putString(FBTOKEN + RumbleDataSource.getInstance()
					.readUser().getUserId(), pToken).commit();
		}
	}

	/**
	 * Unlike setFbToken, this writes every value it is given.
	 */
	public void setFbExpires(Context pContext, long pExpires)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		myPrefs.edit().putLong(FBEXPIRES + RumbleDataSource.getInstance()
				.readUser().getUserId(), pExpires).commit();
	}

	/**
	 * Can only set the flag to true; nothing in this class clears it.
	 */
	public void setUserIsPremium(Context pContext)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		myPrefs.edit().putBoolean(PREMIUM, true).commit();
	}

	public boolean isPremiumUser(Context pContext)
	{
		return PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(PREMIUM, false);
	}

	public void setCanAutoLogin(Context pContext, boolean canAutoLogin)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		myPrefs.edit().putBoolean(AUTOLOGIN, canAutoLogin).commit();
	}

	public boolean canAutoLogin(Context pContext)
	{
		return PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(AUTOLOGIN, false);
	}

	public void setAudioEnabled(Context pCtx, boolean audioEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(AUDIOENABLED, audioEnabled).commit();
	}

	public boolean isAudioEnabled(Context pCtx)
	{
		// Defaults to on when never set, as do the push, Facebook and avatar flags below.
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(AUDIOENABLED, true);
	}
	
	public void setPushEnabled(Context pCtx, boolean pushEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(PUSHENABLED, pushEnabled).commit();
	}

	public boolean isPushEnabled(Context pCtx)
	{
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(PUSHENABLED, true);
	}
	
	public void setFacebookEnabled(Context pCtx, boolean facebookEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(FACEBOOKENABLED, facebookEnabled).commit();
	}

	public boolean isFacebookEnabled(Context pCtx)
	{
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(FACEBOOKENABLED, true);
	}
	
	public void setFacebookAvatarEnabled(Context pCtx, boolean facebookAvatarEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(FACEBOOK_AVATAR_ENABLED, facebookAvatarEnabled).commit();
	}

	public boolean isFacebookAvatarEnabled(Context pCtx)
	{
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(FACEBOOK_AVATAR_ENABLED, true);
	}
	
	/**
	 * Does nothing when there is no current user, since the key needs the user id.
	 */
	public void setFacebookPublishCancelled(Context pCtx, boolean fbPublish)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		if (RumbleDataSource.getInstance().readUser() != null) {
			myPrefs.edit().putBoolean(FACEBOOK_PUBLISH_ENABLED + RumbleDataSource.getInstance().readUser().getUserId(), fbPublish).commit();
		}
	}

	public boolean isFacebookPublishCancelled(Context pCtx)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		// False both when no user is logged in and when the flag was never stored for this user.
		return (RumbleDataSource.getInstance().readUser() != null) ? myPrefs
				.getBoolean(FACEBOOK_PUBLISH_ENABLED + RumbleDataSource.getInstance().readUser().getUserId(), false) : false;
	}
	
	public void setPushVibrateEnabled(Context pCtx, boolean pushVibrateEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(PUSHVIBRATEENABLED, pushVibrateEnabled).commit();
	}

	public boolean isPushVibrateEnabled(Context pCtx)
	{
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(PUSHVIBRATEENABLED, true);
	}
	
	public void setPushSoundEnabled(Context pCtx, boolean pushSoundEnabled)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putBoolean(PUSHSOUNDENABLED, pushSoundEnabled).commit();
	}

	public boolean isPushSoundEnabled(Context pCtx)
	{
		return PreferenceManager.getDefaultSharedPreferences(pCtx).getBoolean(PUSHSOUNDENABLED, true);
	}

	/**
	 * Writes the language id, then reads it back to log and check the result.
	 */
	public void setCurrentLanguage(Context pCtx, int pLanguage)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putInt(LANGUAGE, pLanguage).commit();
		Log.d("Storage.java (set language)", "Language is: " + myPrefs.getInt(LANGUAGE, -1));
		// Logs an error when the read-back differs from the input or is -1; -1 is also the unset
		// default, so setting -1 always logs an error.
		if(pLanguage != myPrefs.getInt(LANGUAGE, -1) || myPrefs.getInt(LANGUAGE, -1) == -1)
		{
			Log.e("Storage.java", "Language failed to set! Language has id: " + myPrefs.getInt(LANGUAGE, -1));
		}
	}

	public int getCurrentLanguage(Context pCtx)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		Log.d("Storage.java (get language)", "Language is: " + myPrefs.getInt(LANGUAGE, -1));
		// -1 when no language has been stored.
		return myPrefs.getInt(LANGUAGE, -1);
	}

	/**
	 * Returns {rating, expiry}; for language 2 and game type 1 the key is "RANKING_2_1", the
	 * rating defaults to 1500 and the expiry to 0 when nothing was stored.
	 */
	public long[] getRanking(Context pCtx, int pLanguage, int pGameType)
	{
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		long[] ret = new long[]
		{ myPrefs.getLong(RANKING + "_" + pLanguage + "_" + pGameType, 1500), myPrefs.getLong(RANKINGEXPIRES, 0) };

		Log.d("Storage.java (get ranking for language " + pLanguage + ")", "Ranking is: " + ret[0] + " expiration "
				+ ret[1]);
		return ret;
	}

	public void setRanking(Context pCtx, int pRank, int pLanguage, int pGameType)
	{
		Log.d("Storage", "set ranking for language " + pLanguage + " to " + pRank);
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putLong(RANKING + "_" + pLanguage + "_" + pGameType, pRank).commit();
		// Expiry is now plus 2*24*60*60*1000 = 172,800,000 ms, two days; the product fits in int
		// before it is added to the long time, and it is committed separately after the rating.
		myPrefs.edit().putLong(RANKINGEXPIRES, System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000).commit();
	}

	/**
	 * Sets the in-memory copy and the stored value to the same current time.
	 */
	public void setDeleteFinishedGamesTimestamp(Context pCtx)
	{
		long timestamp = System.currentTimeMillis();
		deleteTimestamp = timestamp;
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
		myPrefs.edit().putLong(DELETETIMESTAMP, timestamp).commit();
	}

	public long getDeleteFinishedGamesTimestamp(Context pCtx)
	{
		// Reloads from preferences and refreshes the cached field; -1 when never set.
		deleteTimestamp = PreferenceManager.getDefaultSharedPreferences(pCtx).getLong(DELETETIMESTAMP, -1);
		return deleteTimestamp;
	}

	/**
	 * Reads only the cached field, so it gives -1 until one of the Context methods has run in this
	 * process.
	 */
	public long getDeleteFinishedGamesTimestamp()
	{
		return deleteTimestamp;
	}
	
	/**
	 * Needs a current user; each user id gets its own stored lists.
	 */
	public void setGameLists(Context pCtx, GameLists pGameLists)
	{
		setSerializable(pCtx, GAME_LISTS + RumbleDataSource.getInstance().readUser().getUserId(), pGameLists);
	}
	
	public GameLists getGameLists(Context pCtx)
	{
		// Null when nothing is stored or reading fails; a stored object of another class would
		// fail this cast, which is outside getSerializable's catch.
		return (GameLists)getSerializable(pCtx, GAME_LISTS + RumbleDataSource.getInstance().readUser().getUserId());
	}
	
	/**
	 * Serializes with Java object streams and stores the bytes as Base64 without line breaks; any
	 * exception is printed and nothing is written.
	 */
	private void setSerializable(Context pCtx, String pKey, Serializable pValue)
	{
		try
		{
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(pCtx);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(pValue);
			
			byte[] data = bos.toByteArray();
			myPrefs.edit().putString(pKey, Base64.encodeToString(data, Base64.NO_WRAP)).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses setSerializable with the same NO_WRAP flag; a missing key and any decode or
	 * deserialization exception both give null, so callers cannot tell them apart.
	 */
	private Serializable getSerializable(Context pCtx, String pKey)
	{
		Serializable value = null;
		try
		{
			String data = PreferenceManager.getDefaultSharedPreferences(pCtx).getString(pKey, null);
			if (data == null)
			{
				value = null;
			}
			else
			{
				byte[] stringData = Base64.decode(data, Base64.NO_WRAP);
				ByteArrayInputStream bis = new ByteArrayInputStream(stringData);
				ObjectInputStream ois = new ObjectInputStream(bis);
				value = (Serializable)ois.readObject();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
}
