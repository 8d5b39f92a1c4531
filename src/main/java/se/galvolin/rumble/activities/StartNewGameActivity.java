/*
 * Screen for starting a new game: against a random opponent, against a chosen or Facebook friend,
 * in practice mode, or through a cross-promoted game, plus a language picker. The static `me` user
 * is read in the background on creation and re-read on demand by the Facebook steps. The Facebook
 * path runs from startFaceBookFriendsActivity, through the connect callback when no session is
 * open, into RetrieveData, whose data listener opens the friend list. Server calls made with this
 * activity as delegate report back through callDone. The flag pendingDisplayFbFriends is shared by
 * every step of that path and guards it against repeated taps.
 */
package se.galvolin.rumble.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

import se.galvolin.rumble.GLES2.GameActivityGles2;
import se.galvolin.rumble.GLES2.Helper;
import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleConnector;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.api.RumbleException;
import se.galvolin.rumble.datastructure.ExternalInvite;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.FaceBookUserHashMap;
import se.galvolin.rumble.util.FacebookConnect;
import se.galvolin.rumble.util.FacebookHelper;
import se.galvolin.rumble.util.ProgressDialogManager;
import se.galvolin.rumble.util.RumbleUtil;

/**
 * Implements IRumbleDelegate so it can pass itself to RumbleDataSource calls and receive their
 * results in callDone.
 */
public class StartNewGameActivity extends RumbleBaseActivity implements IRumbleDelegate {

	private static final String TAG = "StartNewGameActivity";
	/**
	 * Intent extra key under which `me` is handed to FacebookFriendActivity.
	 */
	public static final String ME_EXTRA = "me_extra";
	
	private FacebookConnect connect; 	
	
	/**
	 * Result codes from child activities, checked in onActivityResult; every child here is started
	 * with request code 0.
	 */
	static final int AN_ERROR_OCCURRED = 665;
	static final int FRIEND_CHALLENGED = 666;
	
	private TextView currentLanguageTextView;
	private LinearLayout randomOpponentButton;
	
	private ProgressDialogManager progressDlgMng;
	private Resources res;
	/**
	 * Static, so it outlives a single instance; stays null until the background read succeeds, and
	 * a failed read leaves it null.
	 */
	private static User me = null;
	
	private List<Integer> moreGames;
	// app id 4 is QuizCross
	private static ExternalInvite quizCrossInvite = new ExternalInvite(4);
	private LinearLayout moreGamesLayout;
	private TextView moreGamesHeader;
	private TextView quizCrossText;

	private String friendString;
	
	/**
	 * True while a request to show Facebook friends is in flight; cleared on failure, on user
	 * dismissal of the progress dialog, on errors, and once the friend list opens.
	 */
	private boolean pendingDisplayFbFriends = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDlgMng = new ProgressDialogManager(this);
		
	    // The read runs off the UI thread and swallows RumbleException, so `me` can still be null
	    // later; the Facebook steps re-read it when needed.
	    if (me == null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {	    

					try {
						me = RumbleConnector.readUser();
					} catch (RumbleException e) {
					}
					
					return null;
				}
			}.execute();
			
	    }
		
		// Created before the layout because the lifecycle methods below forward to `connect` and
		// assume it exists.
		connect = new FacebookConnect(this, callback, false);
		connect.onCreate(savedInstanceState, false);
		
		setContentView(R.layout.start_new_game);
		
		final LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
		changeFonts((ViewGroup) rootLinearLayout.getParent());
		
		res = getApplicationContext().getResources();
		
		final TextView getPremiumButton = findViewById(R.id.getPremiumButton);
		
		moreGamesLayout = findViewById(R.id.moreGamesInviteButton);
		moreGamesHeader = findViewById(R.id.moreGamesInviteText);
		quizCrossText = findViewById(R.id.quizCrossText0);
		
		// Needs the three views looked up just above, since updateMoreGames hides or shows them
		// right away.
		updateMoreGames();
				
		
		if (GameListActivity.isLicensed()) {
			getPremiumButton.setVisibility(View.GONE);
		} else {
			getPremiumButton.setVisibility(View.VISIBLE);
			getPremiumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(Rumble.getPremiumURL()));
		            startActivity(intent);
				}
	    	
	    	});
		}
		
		randomOpponentButton = findViewById(R.id.randomOpponentButton);
		
		//Check if waiting for random opponent
		if (RumbleDataSource.getInstance().isWaitingForRandomOpponent(this)) {
			randomOpponentButton.setEnabled(false);
			
			TextView rndOpnt = findViewById(R.id.TextView07);
			
			
			// If parsing the colour list fails, the label keeps its default colour; the parser is
			// closed in either case.
			XmlResourceParser parser = getResources().getXml(R.drawable.grey_list_color);
			ColorStateList cl_grey;
			try {
				cl_grey = ColorStateList.createFromXml(getResources(), parser);
				rndOpnt.setTextColor(cl_grey);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			parser.close();

			findViewById(R.id.TextView06).setVisibility(View.INVISIBLE);
			
			rndOpnt.setText(R.string.waiting_for_random_opponent);
		} else {
			randomOpponentButton.setEnabled(true);
		}
		
		currentLanguageTextView = findViewById(R.id.currentLanguageTextView);	
	}
	
	
	/**
	 * Asks for a random game in the current language; the answer arrives in callDone as
	 * "requestGame". The button stays disabled afterwards, so a second tap cannot send another
	 * request.
	 */
	public void inviteRandomOpponent(final View v) {
		if (amIAllowed()) {
			RumbleDataSource.getInstance().requestGame(getApplicationContext(), null, 0L, RumbleDataSource.getInstance().getCurrentLanguageId(), this);
			randomOpponentButton.setEnabled(false);
		}
	}

	/**
	 * Counts active games plus games waiting for an opponent. Unlicensed users at or above the
	 * free limit are refused and shown the upgrade dialog; for example, with a limit of 5, three
	 * active and two waiting games give 5, so the request is blocked. Licensed users are always
	 * allowed.
	 */
	private boolean amIAllowed() {
		boolean allowed = true;
		
		RumbleDataSource.getInstance().getSettings().getNumberGamesWithSameUser();
		
		List<Game> activeGames = RumbleDataSource.getInstance().listActiveGames(null);
		List<Game> waitingGames = RumbleDataSource.getInstance().listActiveGamesWaitingForOpponent(null);
		
		int allPlayers = activeGames.size() + waitingGames.size();
		
		Log.d("Lockcheck", "Total games: " + allPlayers);
		Log.d("Lockcheck", "Game limit: " + RumbleDataSource.getInstance().getSettings().getNumberFreeActiveGames());
		Log.d("Lockcheck", "Licensed: " + GameListActivity.isLicensed());
		
		if (!GameListActivity.isLicensed() && allPlayers >= RumbleDataSource.getInstance().getSettings().getNumberFreeActiveGames()) {
			allowed = false;
						
			showPremiumDialog();
		}
		
		return allowed;
	}


	/**
	 * The positive button opens the premium URL; the negative one only lets the dialog close. The
	 * dialog is shown only while the activity is not finishing, and errors from show are printed.
	 */
	private void showPremiumDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setMessage(getResources().getString(R.string.you_have_reached_the_maximum_amount_of_active_games_in_the_free_version_upgrade_to_premium_to_be_able_to_play_more_simultaneous_games));
		
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.upgrade_to_premium), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(Rumble.getPremiumURL()));
	            startActivity(intent);
	            
				alertDialog.dismiss();
		   }
		});		
		
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		try {
			if (!isFinishing()) {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Confirms that a random search started; OK finishes this activity.
	 */
	private void showDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		alertDialog.setTitle(res.getString(R.string.searching_for_opponent));
		
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	finish();
		   }
		});
		
		try {
			if (!isFinishing()) {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);
		connect.onSaveInstanceState(state);
	}


	/**
	 * Refreshes the cross-promotion block and the language label. The stored language name is used
	 * as a locale code; if the lookup throws NullPointerException, English is shown instead.
	 * getDisplayLanguage renders the name in the device locale.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		updateMoreGames();
		
		Locale l;
		try {
			l = new Locale(RumbleDataSource.getInstance().getLanguageForId(RumbleDataSource.getInstance().getCurrentLanguageId()).getName());
		} catch (NullPointerException np) {
			//the language is not already updated
			l = new Locale("en");
		}
		currentLanguageTextView.setText(l.getDisplayLanguage());
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		connect.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		connect.onStop();
	}
	

	/**
	 * Practice mode is for licensed users only. The GLES2 game activity is used when the device
	 * supports it, otherwise GameActivity; both get the extra "practice" set to true. Unlicensed
	 * users get an upgrade dialog instead.
	 */
	public void startGameActivity(View v) {

		if (GameListActivity.isLicensed()) {						
					
			if (Helper.hasGLES2support((ActivityManager)getSystemService(ACTIVITY_SERVICE))) {					
				Intent gameIntent = new Intent(this, GameActivityGles2.class);	
				gameIntent.putExtra("practice", true);
				startActivity(gameIntent);
			} else {
				Intent gameIntent = new Intent(this, GameActivity.class);
				gameIntent.putExtra("practice", true);
				startActivity(gameIntent);
			}
		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                       		
			alertDialog.setMessage(res.getString(R.string.practice_mode_is_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features));
			
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.upgrade_to_premium), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(Rumble.getPremiumURL()));
		            startActivity(intent);
		            
					alertDialog.dismiss();
			   }
			});		
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				   }
				});
			
			alertDialog.show();

		}
	}

	public void startFindFriendsActivity(View v) {
		startActivity(new Intent(this, FindFriendsActivity.class));
	}
	
	public void startChallengeFriendActivity(View v) {
		// Started for a result so that FRIEND_CHALLENGED or AN_ERROR_OCCURRED can be handled in
		// onActivityResult.
		startActivityForResult(new Intent(this, ChallengeFriendActivity.class),0);
	}
	
	public void startSelectLanguageActivity(View v) {
		startActivity(new Intent(this, SelectLanguageActivity.class));
	}
	
	/**
	 * Further taps are ignored while a request is pending, unless the last connect failed. With no
	 * open session, the connect inquiry is shown and the flow continues in callback.onCompleted;
	 * otherwise friends are fetched directly.
	 */
	public void startFaceBookFriendsActivity(View v) {
		// anti flooding
		if (pendingDisplayFbFriends && !connect.failedLastConnect()) return;
		pendingDisplayFbFriends = true;
		
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			connect.showFaceBookConnectInquiry();
		} else {
			showProgressDialog();
			new RetrieveData().execute();
		}
	}
	
	public void startMoreGamesActivity(View v) {
		startActivity(new Intent(this, MoreGamesActivity.class));
	}	
	
	/**
	 * Pending invites take priority over the friend count. For example, 2 invites show the plural
	 * invite text and a badge reading "2"; 0 invites and 3 friends hide the badge and show the
	 * plural friends text with 3; 0 of both clears the text.
	 */
	public void buildQuizCrossInvite() {

		TextView inviteBadge = findViewById(R.id.inviteBadge);
		int inv = quizCrossInvite.getGameInvites().size();
		int friends = quizCrossInvite.getPlayingFriends().size();

		if (inv > 0) {
			if (inv == 1) quizCrossText.setText(R.string.new_game_text_one_person_wants_to_play);
			else quizCrossText.setText(getResources().getString(R.string.new_game_text_x_persons_want_to_play, inv));
			
			inviteBadge.setVisibility(View.VISIBLE);
			inviteBadge.setText(String.valueOf(inv));
		} else {
			inviteBadge.setVisibility(View.GONE);

			if (friends == 0) quizCrossText.setText("");
			else if (friends == 1) quizCrossText.setText(R.string.new_game_text_one_friend_is_playing_quizcross);
			else quizCrossText.setText(getResources().getString(R.string.new_game_text_x_friends_are_playing_quizcross, friends));
		}
	}
	
	/**
	 * Hides and disables the section first, so it stays hidden unless a Google Play build lists
	 * app id 4 among the available games; only then are its invites and playing friends loaded and
	 * the section shown.
	 */
	private void updateMoreGames() {		
		moreGamesHeader.setVisibility(View.GONE);
		moreGamesLayout.setVisibility(View.GONE);
		moreGamesLayout.setEnabled(false);
		
		if (Rumble.market == Rumble.AppMarket.GOOGLE_PLAY) {

			// get available games
			Log.d("StartNewGame", "Before getAvailableMoreGames");
			moreGames = RumbleDataSource.getInstance().getAvailableMoreGames();
			Log.d("StartNewGame", "Post getAvailableMoreGames");
			
			for (Integer i : moreGames) {
				if (i == 4) {
                    quizCrossInvite.setPlayingFriends(RumbleDataSource.getInstance().listFriendsWithApp(this, 4));
                    quizCrossInvite.setGameInvites(RumbleDataSource.getInstance().listExternalInvites(this, 4));
					
					moreGamesHeader.setVisibility(View.VISIBLE);
					moreGamesLayout.setVisibility(View.VISIBLE);
					moreGamesLayout.setEnabled(true);
					buildQuizCrossInvite();
				}
			}	
		}
	}
		
    /**
     * Forwarded to `connect` first so Facebook login results are processed. FRIEND_CHALLENGED
     * closes this screen as well, and AN_ERROR_OCCURRED shows a connection toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        connect.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == FRIEND_CHALLENGED) {
        	finish();
        } else if (resultCode == AN_ERROR_OCCURRED) {
        	Toast.makeText(this, res.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Only a dismissal made by the user clears the pending flag; dismissals made by the code keep
	 * it set.
	 */
	private void showProgressDialog() {
    	progressDlgMng.showDialog(getString(R.string.loading));
    	progressDlgMng.setOnDismissedListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (progressDlgMng.hasUserDismissed()) {
					pendingDisplayFbFriends = false;
				}
			}
		});
	}
	
	/**
	 * onCompleted stops if the user dismissed the progress dialog. On success it stores the
	 * Facebook id and name on `me`, turns off the Facebook image, sends updateUser (answered in
	 * callDone), saves the session and starts RetrieveData. Any exception goes to handleFbError
	 * with its message.
	 */
	private FacebookConnect.FacebookConnectListener callback = new FacebookConnect.FacebookConnectListener() {
		@Override
		public void onFailed() {pendingDisplayFbFriends = false;}
		@Override
		public void onCompleted(final GraphUser user, final Response response) {
			try {
				if (progressDlgMng.hasUserDismissed()) return;
				
				if (user != null && response.getError() == null) {
					// The background read in onCreate may not have finished or may have failed, so
					// it is retried here on this thread.
					if (me == null) me = RumbleConnector.readUser();

					if (me == null) {
						handleFbError(null);
						return;
					}
					
					me.setFacebookId(user.getId());
					me.setFacebookName(user.getName());
					me.setUseFacebookImage(false);
					
					showProgressDialog();					
					RumbleDataSource.getInstance().updateUser(me, getApplicationContext(), StartNewGameActivity.this);
					
					FacebookHelper.saveSession(getApplicationContext(), Session.getActiveSession());
					new RetrieveData().execute();
				} else handleFbError(response.getError() != null ? response.getError().getErrorMessage() : null);
			} catch (Exception e) {
				handleFbError(e.getMessage());
			}
		}
	};
	
	/**
	 * Logs a message if there is one, clears the pending flag, closes the progress dialog and lets
	 * `connect` show its own error handling.
	 */
	private void handleFbError(String msg) {
		if(msg!=null)
			Log.d(TAG, msg);
		pendingDisplayFbFriends = false;

		progressDlgMng.dismissDialog();
		connect.handleFbError(null);
	}
	
	/**
	 * Fetches the friend list with the name and installed fields. `exception` and `error` are set
	 * in doInBackground and read in onPostExecute; both are reset at the start of each run.
	 */
	public class RetrieveData extends AsyncTask<Void, String, HashMap<String, List<HashMap<String, Object>>>> {
		private Exception exception = null;
		private boolean error = false;
		@Override
		protected void onPostExecute(HashMap<String, List<HashMap<String, Object>>> result) {
			// A FacebookServiceException is checked first, so a rejected session leads to a new
			// connect inquiry instead of the generic error path; otherwise the friend data is
			// passed to RumbleDataSource.
			if (exception != null && exception instanceof FacebookServiceException) connect.showFaceBookConnectInquiry();
			else if (error) handleFbError(null);
			else RumbleDataSource.getInstance().setFacebookInfo(result);
		}	
		@Override
		protected HashMap<String, List<HashMap<String, Object>>> doInBackground(Void... params) {
			HashMap<String, List<HashMap<String, Object>>> fBResponse = null;
			exception = null;
			error = false;
				        	
        	Session session = Session.getActiveSession();
        	if (session == null) error = true;
        	else {
        		Bundle args = new Bundle();
    	    	args.putString("fields", "name, installed");
    	    	
    	    	Request f = new Request(session, "me/friends", args, HttpMethod.GET);
    	    	Response r = f.executeAndWait();        	
            		
            	if (r.getError() != null) {
            		exception = r.getError().getException();
            		error = true;
            	} else {
            		friendString = r.getGraphObject().getInnerJSONObject().toString();    	        		            	            	
                	if (friendString == null) error = true;
                	else {
                		// The listener runs when the friend data is built. A failed build, or no
                		// user even after a re-read, sets `error`; otherwise it closes the
                		// progress dialog, clears the pending flag and opens the friend list with
                		// `me`.
                		FaceBookUserHashMap fBList = new FaceBookUserHashMap(friendString,
                				new FaceBookUserHashMap.onDataDoneListener() {
                	
    	            			@Override
    							public void onDataDone(boolean success) {
                	        		// A user who cancelled the progress dialog gets no friend
                	        		// list.
                	        		if (progressDlgMng.hasUserDismissed()) return;

    	             			   	try {
    	    	        				if (!success || (me == null && (me = RumbleConnector.readUser()) == null)) {
    	    	        					error = true;
    	    	        					return;
    	    	        				}
    	    	     			   	} catch (RumbleException e) {
									error = true;
    	    	     			   		return;
								}
    	             			   	
								// Show the friends after retrieval            			    	                				               			  	
	             			   	progressDlgMng.dismissDialog();
	             			   	
					        	pendingDisplayFbFriends = false;
	
	             			   	// Request code 0, so this child's result codes are handled in
	             			   	// onActivityResult like the others.
	             			   	startActivityForResult(
	             			   		new Intent(getApplicationContext(),FacebookFriendActivity.class)
	             			   			.putExtra(ME_EXTRA, me), 0);    				    		
                				}            					
                		});
                	
                		Log.d(TAG,"requesting friends");
                		// Returned to onPostExecute, which passes it to setFacebookInfo when no
                		// error was flagged.
                		fBResponse = fBList.friendInfo;
                	}
                }
        	}

			return fBResponse;
		}
	}
	
	/**
	 * Dispatches on the name of the finished call. Successful "listFriends" and
	 * "readExternalInvites" results refresh the app id 4 block only when that game is in
	 * moreGames.
	 */
	@Override
	public void callDone(RumbleResult result) {
		
		Log.d("StartNewGameActivity", result.getMethod());
		
		if (result.getException() == null) { /*No exception*/
			
			if (result.getMethod().equals("requestGame")) {
				// With no data returned, no confirmation dialog is shown.
				if (result.getData() != null) showDialog();
			}
			
			if (result.getMethod().equals("listFriends")) {
				for (Integer i : moreGames) {
					if (i == 4) {
						quizCrossInvite.setPlayingFriends(RumbleDataSource.getInstance().listFriendsWithApp(this, 4));				
						buildQuizCrossInvite();
					}
				}
			}
			
			if (result.getMethod().equals("readExternalInvites")) {
				for (Integer i : moreGames) {
					if (i == 4) {
						quizCrossInvite.setGameInvites(RumbleDataSource.getInstance().listExternalInvites(this, 4));
						buildQuizCrossInvite();
					}
				}
			}
		} else {
			Log.e("StartNewGameActivity", String.valueOf(result.getException().getMessage()));

			// A message containing "create_game_failed" gives a connection toast. "wrong user" is
			// ignored while Facebook friends are loading. Any other error clears the pending flag,
			// shows a connection alert and stops the Facebook connect.
			final String  RMBLERR_CREATE_GAME_FAILED = "create_game_failed";
			if (String.valueOf(result.getException().getMessage()).indexOf(RMBLERR_CREATE_GAME_FAILED) != -1) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
			} else if (pendingDisplayFbFriends && String.valueOf(result.getException().getMessage()).contains("wrong user")) {
				// ignored while the Facebook friends are being loaded
			} else {
				pendingDisplayFbFriends = false;
				RumbleUtil.showAlert(this, getString(R.string.connection_error), null);
            	connect.stopConnect();
			}
		}
	}

}
