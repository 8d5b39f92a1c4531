/*
 * Shows the signed-in user's games in three sections: my turn, waiting on the opponent, and
 * finished. It keeps them current with the server data. onCreate draws the cached lists through
 * setLists. onResume starts a timer that posts to handlerEvent. The data source reports each
 * finished request back through callDone, which redraws via updateGUIGameList and saves the cache.
 * The game lists, invite count, license flag and seen-invite ids are static, so every instance of
 * this activity shares them. Dialogs and ad-holder changes are sent as message codes through
 * handlerEvent.
 */
package se.galvolin.rumble.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import se.galvolin.rumble.GCM.C2DMReceiver;
import se.galvolin.rumble.GLES2.Helper;
import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.Language;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.Settings;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.AdGeneratorGamelist;
import se.galvolin.rumble.util.GameListSection;
import se.galvolin.rumble.util.SQLiteHelper;
import se.galvolin.rumble.util.SoundManager;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

/**
 * Implements IRumbleDelegate so it can pass itself to RumbleDataSource calls, whose results return
 * through callDone.
 */
public class GameListActivity extends RumbleBaseActivity implements IRumbleDelegate {

	public LinearLayout myGames;
	public LinearLayout opponentsTurnGames;
	public LinearLayout completedGames;
	public RelativeLayout rootFrameLayout;
	
	private AlertDialog.Builder connectErrorBuilder;
	private AlertDialog connectErrorDialog;
	
	/**
	 * Points at the most recently created instance; the handler's alerts and
	 * setVersionNumberOnFooter use it as their context.
	 */
	public static Context mContext;
	public static boolean loggedIn = true;
	/**
	 * Replaced wholesale by makeGameLists with whatever the data source returns; the initial empty
	 * lists only cover reads made before the first setLists.
	 */
	public static List<Game> activeGamesMyTurn = new ArrayList<Game>();
	public static List<Game> activeGamesOpponentsTurn = new ArrayList<Game>();
	public static List<Game> finishedGames = new ArrayList<Game>();
	public Resources res;
	private final static String TAG = "GameListActivity";
	private Settings settings = new Settings();
	public static int invites;
	/**
	 * Starts true and is overwritten by doubleCheckLicense from the package name on each onCreate
	 * and onResume.
	 */
	private static boolean licensed = true;
	/**
	 * True between onResume and onPause, and cleared again in onDestroy; the push listener uses it
	 * to choose whether this activity receives the update callback.
	 */
	public static boolean isShowing = false;
	public static boolean waitingForRandomOpponent, showMigration = false;
	private Timer updateGuiTimer;
	public static IRumbleDelegate rumDel;
	public GameListSection gameSection = new GameListSection();
	
	/**
	 * True until the first onResume, which skips a redraw because onCreate has just drawn from
	 * cache; makeGameLists forwards it to addAndAnalyzeGames.
	 */
	private boolean freshStart = true;
	
	private TextView achievementBadgeText;
	private ImageView achievementIMG;
	/**
	 * achievementsReady gates showAchievements, while achievementsFetching keeps onResume from
	 * starting a second listAchievements while one is still pending.
	 */
	private boolean achievementsReady = false;
	private boolean achievementsFetching = false;
	
	/**
	 * Game ids of invites already offered in a dialog; being static, the set survives recreation
	 * of the activity, so the same invite is not offered twice.
	 */
	private static HashSet<Long> seenInvites = new HashSet<Long>();
	

	/**
	 * Runs on the thread that created the activity, so timer ticks and other callers post numbered
	 * codes here instead of touching views directly: 1 refresh, 2 OpenGL ES notice, 5 connection
	 * error, 6 show ad, 7 clear ad, 8 migration alert.
	 */
	private final Handler handlerEvent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshGameLists(false);
				Log.d("GameListActivity.java HANDLER", "UPDATING GAME LIST");
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Your device does not support OpenGL ES 2.0, which is required for our game board.\n\nYou will still be able to play, but you will be using a deprecated version of the game board.");
				builder.setPositiveButton("Ok", null);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 5:
				buildErrorDialog();
				break;
			case 6:
				// The ad holder is emptied before the ad is added, so repeated code 6 messages
				// never stack ads; a null ad view leaves the holder empty.
				RelativeLayout adHolder = findViewById(R.id.gamelist_adholder);
				adHolder.removeAllViews();
				View v = new AdGeneratorGamelist().getGameListAd(GameListActivity.this);
				if (v != null) {
					adHolder.addView(v);
				}
				break;
				
			case 7:
				RelativeLayout adHld = findViewById(R.id.gamelist_adholder);
				adHld.removeAllViews();
				break;
			case 8:
				AlertDialog.Builder migrationbuilder = new AlertDialog.Builder(mContext);
				migrationbuilder.setMessage(getString(R.string.rumble_pelvedor_migration_alert));
				migrationbuilder.setPositiveButton(getString(R.string.ok), null);
				AlertDialog migrationalert = migrationbuilder.create();
				migrationalert.show();

				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mContext = this;
		Log.d(TAG,"package name:" + this.getPackageName() );
		// Push registration happens only when the stored setting has push enabled.
		if(Storage.getInstance().isPushEnabled(getApplicationContext())) C2DMReceiver.registerC2DM(this, this);
		// The license flag must be set before the ad decision further down reads isLicensed.
		doubleCheckLicense();
		checkCompatibility();
		showMigrationAlert();
		// initialize sounds
		SoundManager.getInstance().initSounds(getApplicationContext());
		SoundManager.getInstance().setEnabled(Storage.getInstance().isAudioEnabled(getApplicationContext()));
		setContentView(R.layout.gamelist);
		res = getResources();
		rumDel = this;

		// testUser may fall back to softReboot when no user can be read; all layout setup below is
		// skipped while the inherited isRebooting flag is set.
		testUser();
		
		if (!isRebooting){
			rootFrameLayout = findViewById(R.id.rootFrameLayout);
			changeFonts((ViewGroup) rootFrameLayout.getParent());
			setVersionNumberOnFooter();
			UALibHelper.logD("DEBUG", "Restoring cached gamelist");
			// The cached lists are loaded before setLists, so the last known games show at once,
			// before any server reply arrives.
			RumbleDataSource.getInstance().readCachedGameLists(getApplicationContext());
			setLists();
			RumbleDataSource.getInstance().listFriends(this);
			RumbleDataSource.getInstance().readExternalInvites(this);
			// The loading indicator is hidden here only if the cache held at least one game;
			// otherwise updateGUIGameList hides it once fresh data arrives.
			if (activeGamesMyTurn.size() > 0 || activeGamesOpponentsTurn.size() > 0 || finishedGames.size() > 0){
				findViewById(R.id.gamelist_loadinglist).setVisibility(View.GONE);
			}
			// Premium builds clear the ad holder with code 7; free builds fill it with code 6.
			if (isLicensed()) {
				handlerEvent.sendEmptyMessage(7);
			} else {
				handlerEvent.sendEmptyMessage(6);
			}
		}
	}

	public void onPause() {
		super.onPause();
		isShowing = false;
		// The refresh timer is stopped while hidden, so no code 1 messages arrive for a paused
		// screen.
		stopGuiUpdateTimer();

	}

	public void onResume() {
		super.onResume();
		testUser();
		if (!isRebooting){
			
			doubleCheckLicense();
			startGuiUpdateTimer();
			C2DMReceiver.clearNotifications(this);
			isShowing = true;
			achievementBadgeText = findViewById(R.id.gamelist_achievementBadge);
			achievementIMG = findViewById(R.id.gamelist_achievementImage);
			achievementBadgeText.setText(String.valueOf(AchievementManager.getNewAchievementCount()));
			
			if (AchievementManager.getNewAchievementCount() == 0) {
				achievementBadgeText.setVisibility(View.INVISIBLE);
			} else {
				achievementBadgeText.setVisibility(View.VISIBLE);
			}
			// When no achievements are loaded and no fetch is pending, the icon is drawn at 0
			// percent and a fetch starts; callDone for listAchievements later redraws it and marks
			// it ready.
			if (RumbleDataSource.getInstance().getAchievements().size() == 0 && !achievementsFetching) {
				achievementsFetching = true;
				achievementIMG.setImageBitmap(AchievementManager.generateAchievementImage(this, 0, R.drawable.achievement_background, true, false));
				achievementsReady = false;
				AchievementManager.listAchievements(this);
			} else {
				achievementIMG.setImageBitmap(AchievementManager.generateAchievementImage(this, AchievementManager.getUnlockedPercent(), R.drawable.achievement_background, true, false));
				// Still not ready while the first fetch is in flight; its callDone sets it.
				achievementsReady = !achievementsFetching;
			}

			// A failed earlier push registration is retried by unregistering first and then
			// registering again.
			if (C2DMReceiver.registerFailed){
				C2DMReceiver.unRegisterC2DM(this);
				C2DMReceiver.registerC2DM(this, this);
			}
			// The listener is replaced on every resume. While hidden, forceUpdateData gets null,
			// so data is refreshed without calling back into this activity.
			C2DMReceiver.setOnPushReceivedListener(new C2DMReceiver.OnPushReceivedListener() {

				@Override
				public void onPushReceived() {
					if (isShowing) {
						Log.d("DEBUG", "Forcing an update...");
						RumbleDataSource.getInstance().forceUpdateData(GameListActivity.this);
					} else {
						Log.d("DEBUG", "Forcing an update in the background...");
						RumbleDataSource.getInstance().forceUpdateData(null);
					}
					
				}
			});
			// Later resumes redraw from data already held, with saveCache false, because nothing
			// new was fetched.
			if (!freshStart) {
				UALibHelper.logD("DEBUG", "Update gamelist, Don't save to cache");
				updateGUIGameList(false);
			} else {
				UALibHelper.logD("DEBUG", "Fresh start");
				freshStart = false;
			}
			Log.d(TAG, "onResume");
		}
	}
	
	private void startGuiUpdateTimer() {
		// Cancelling first keeps repeated onResume calls from stacking timers. A fresh Timer is
		// needed because a cancelled one cannot be scheduled again.
		stopGuiUpdateTimer();
		updateGuiTimer = new Timer();
		// The first tick fires at once, and then every getMainRefreshTime seconds, converted to
		// milliseconds; for example, 30 gives a 30000 ms period. The TimerTask runs on the timer's
		// own thread, so it only posts code 1.
		updateGuiTimer.schedule(new TimerTask() {
			public void run() {
				handlerEvent.sendEmptyMessage(1);
			}
		}, 0, RumbleDataSource.getInstance().getSettings().getMainRefreshTime() * 1000);
	}

	/**
	 * If the first read fails, the loop reads again for i from 0 to 10, up to eleven more times.
	 * It sleeps 100 ms after each failure except the last, about one second in all, before calling
	 * softReboot. The return skips refreshInvites on that path, so the invite count is refreshed
	 * only when a user was read.
	 */
	public void testUser(){
		Log.d(TAG,"TEST USER");
		if(RumbleDataSource.getInstance().readUser() == null){
			Log.d("TEST USER","Failed to fetch user, attempting retry sequence: ");
			int attempts = 10;
			for (int i = 0; i <= attempts;i++){
				User testUser = RumbleDataSource.getInstance().readUser();
				if(testUser!=null){
					Log.d("TEST USER","Managed to fetch user, continuing with normal operations.");
					break;
				}else{
					if(i<attempts){
						Log.d("TEST USER","Failed to fetch user, retrying in 100ms");
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						Log.d("TEST USER","Failed all retry attempts, reverting back to splashscreen");
						softReboot();
						return;
					}
				}
			}
			
		}
		refreshInvites();
	}
	
	/**
	 * Copies the outstanding-invite count and the random-opponent wait flag into the shared
	 * statics.
	 */
	private void refreshInvites() {
		invites = RumbleDataSource.getInstance().getNrOfOutstandingInvites(this);
		waitingForRandomOpponent = RumbleDataSource.getInstance()
				.isWaitingForRandomOpponent(this);
	}

	/**
	 * The order matters: makeGameLists must replace the lists before the headers check their sizes
	 * and before createGameListLayouts builds rows. Fonts are applied again afterwards so that
	 * newly created rows pick them up.
	 */
	private void setLists() {
		myGames = findViewById(R.id.MyTurnGames);
		opponentsTurnGames = findViewById(R.id.OpponentTurnGames);
		completedGames = findViewById(R.id.FinishedGames);
		
		makeGameLists();
		setStartNewGameBlockBackground();
		setOpponentsListHeader();
		setCompletedGamesHeader();
		createGameListLayouts();
		changeFonts((ViewGroup) rootFrameLayout.getParent());

	}

	/**
	 * Each list is rendered into its own container, tagged with the section constant that
	 * GameListSection uses.
	 */
	private void createGameListLayouts() {
		gameSection.createGameLists(activeGamesMyTurn, myGames, GameListSection.GAMES_MY_TURN);
		gameSection.createGameLists(activeGamesOpponentsTurn, opponentsTurnGames, GameListSection.WAITING_ON_OPPONENT);
		gameSection.createGameLists(finishedGames, completedGames, GameListSection.FINISHED_GAMES);
	}
	
	private void makeGameLists() {
		activeGamesMyTurn = RumbleDataSource.getInstance().listActiveGames(this);
		activeGamesOpponentsTurn = RumbleDataSource.getInstance().listActiveGamesWaitingForOpponent(this);
		finishedGames = RumbleDataSource.getInstance().listFinishedGames(this);
		
		RelativeLayout ach = findViewById(R.id.gamelist_achievementButton);
		// With at least one my-turn game, the achievement row uses the middle background piece;
		// with none, it uses the bottom piece.
		if (activeGamesMyTurn.size() > 0) {
			ach.setBackgroundResource(R.drawable.row_middle_bg_arrow);
			ach.setPadding(0, 0, 0, 0);
		} else {
			ach.setBackgroundResource(R.drawable.row_bottom_bg_arrow);
			ach.setPadding(0, 0, 0, 0);
		}
		
		// The helper is opened for this single call and closed right after the finished games are
		// handed over.
		SQLiteHelper sql = new SQLiteHelper(this);
		if (freshStart) {
			sql.addAndAnalyzeGames(finishedGames, true, getApplicationContext());
		} else {
			sql.addAndAnalyzeGames(finishedGames, false, getApplicationContext());
		}
		
		sql.close();
		
		AchievementManager.unlockPlayerStatsAchievements(this, this, getApplicationContext());
		
		invites = RumbleDataSource.getInstance().getNrOfOutstandingInvites(this);
		waitingForRandomOpponent = RumbleDataSource.getInstance().isWaitingForRandomOpponent(this);
	}
	
	private void setCompletedGamesHeader() {
		RelativeLayout completedGamesDivider = findViewById(R.id.finishedHeader);
		TextView completedHeader = completedGamesDivider.findViewById(R.id.separatorTextView);
		completedHeader.setText(res.getText(R.string.completed_games));
		ImageView removedFinishedGames = completedGamesDivider.findViewById(R.id.removedFinishedGames);		
		removedFinishedGames.setVisibility(View.VISIBLE);
		setFinishedHeaderGoneIfListIsEmpty(finishedGames, completedGamesDivider);
	}
	
	/**
	 * Hides the finished header when the list is empty and shows it otherwise; for example, 0
	 * games gives GONE and 3 gives VISIBLE.
	 */
	private void setFinishedHeaderGoneIfListIsEmpty(List<Game> finishedGameList, RelativeLayout completedGamesDivider) {
		if (finishedGameList.size() == 0) {
			completedGamesDivider.setVisibility(View.GONE);
		} else {
			completedGamesDivider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The rows and header are cleared on screen first. The stored finished games are then removed
	 * and a forced update is requested, whose result arrives in callDone. Any exception is logged
	 * and swallowed.
	 */
	private void removeAllFinishedGames() {
		try {
			LinearLayout finished = findViewById(R.id.FinishedGames);
			finished.removeAllViews();
			RelativeLayout r = findViewById(R.id.finishedHeader);
			r.setVisibility(View.GONE);
			RumbleDataSource.getInstance().removeFinishedGames(getApplicationContext());
			RumbleDataSource.getInstance().forceUpdateData(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOpponentsListHeader() {
		RelativeLayout opponentGamesDivider = findViewById(R.id.opponentHeader);
		TextView opponentsHeader = opponentGamesDivider.findViewById(R.id.separatorTextView);
		opponentsHeader.setText(res.getText(R.string.waiting_for_opponent));
		setHeaderGoneIfListIsEmpty(activeGamesOpponentsTurn, opponentGamesDivider);
	}

	/**
	 * The opponent header also stays visible with zero games when invites are outstanding or a
	 * random-opponent match is pending. For example, 0 games and 1 invite gives VISIBLE; only all
	 * three at zero or false gives GONE.
	 */
	private void setHeaderGoneIfListIsEmpty(List<Game> sectionOfGames,
			RelativeLayout completedGamesDivider) {
		if (sectionOfGames.size() == 0 && RumbleDataSource.getInstance().getNrOfOutstandingInvites(this) == 0 && !RumbleDataSource.getInstance().isWaitingForRandomOpponent(this)) {
			completedGamesDivider.setVisibility(View.GONE);
		} else {
			completedGamesDivider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The notice appears at most once: firstRun is written false only when the notice is sent, so
	 * devices with OpenGL ES 2.0 never touch the flag.
	 */
	private void checkCompatibility() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (!Helper.hasGLES2support((ActivityManager) getSystemService(ACTIVITY_SERVICE)) && pref.getBoolean("firstRun", true)) {
			pref.edit().putBoolean("firstRun", false).commit();
			handlerEvent.sendEmptyMessage(2);
		}
	}
	
	/**
	 * firstRunMigration is consumed on the first create whether or not showMigration is set, so
	 * the alert can appear only on that first run.
	 */
	private void showMigrationAlert() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (pref.getBoolean("firstRunMigration", true)) {
			pref.edit().putBoolean("firstRunMigration", false).commit();
			if (showMigration) {
				handlerEvent.sendEmptyMessage(8);
			}
		}
	}
	
	/**
	 * A forced refresh asks the server and redraws later through callDone. The unforced path,
	 * which is the one the timer uses, only re-reads the my-turn list from the data source and
	 * redraws nothing.
	 */
	private void refreshGameLists(boolean forced) {
		Log.d(TAG, "refreshGameLists");
		 if (forced) {	 
			 RumbleDataSource.getInstance().forceUpdateData(this);
		 } else {
			 activeGamesMyTurn = RumbleDataSource.getInstance().listActiveGames(this);
		 }
	}
	
	private void setStartNewGameBlockBackground() {
		RelativeLayout startNewGameBlock = findViewById(R.id.startNewGameBlock);
		startNewGameBlock.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.row_start_bg_top));
		startNewGameBlock.setPadding(0, 0, 0, 0);		
	}

	protected void startLoginActivity() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}
	protected void startSplashActivity() {
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * The tapped row's tag must hold the game id as decimal text. Long.valueOf throws
	 * NumberFormatException otherwise; a null tag, for example, becomes "null".
	 */
	public void startPreviewActivity(View v) {
		
		String tag = String.valueOf(v.getTag());
		long id = Long.valueOf(tag);
		
		Intent previewActivityIntent = new Intent(this, GamePreviewActivity.class);
		previewActivityIntent.putExtra("game_id", id);
		startActivity(previewActivityIntent);
	}
	
	public void startNewGameActivity(View v) {
		Intent startNewGameActivityIntent = new Intent(this,StartNewGameActivity.class);
		startActivity(startNewGameActivityIntent);
	}
	
	/**
	 * Taps are ignored until the achievements have loaded.
	 */
	public void showAchievements(View v) {
		if (achievementsReady) {
			Intent intent = new Intent(this, AchievementActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onAttachedToWindow() {
	  super.onAttachedToWindow();
	  Window window = getWindow();
	  window.setFormat(PixelFormat.RGBA_8888);
	}
	
	public void startSettingsIntent(View view) {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}
	
	/**
	 * Premium builds open statistics. Free builds show an upsell dialog whose positive button
	 * opens the URL from Rumble.getPremiumURL.
	 */
	public void startStatisticsIntent(View v) {
		if(isLicensed()){
		Intent statisticsIntent = new Intent(this, StatisticsActivity.class);
		startActivity(statisticsIntent); }else{
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog
			.setMessage(getApplicationContext().getResources()
					.getString(R.string.statistics_and_ranking_is_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features));
	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext()
					.getResources().getString(R.string.upgrade_to_premium),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(Rumble.getPremiumURL()));
							startActivity(intent);
							alertDialog.dismiss();
						}
					});
	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getApplicationContext().getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						} });
	alertDialog.show();
			}
	}

	/**
	 * The language is mentioned only when the invite's language is known and its name differs from
	 * the device's default language code, such as "en". Otherwise the shorter message is used.
	 */
	private void showDialog(final Invite i) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.game_invite));
		final Language inviteLanguage = RumbleDataSource.getInstance().getLanguageForId(i.getLanguageId());
		final String myLanguage = Locale.getDefault().getLanguage();
		String message;
		if (inviteLanguage != null && !inviteLanguage.getName().equals(myLanguage)) {
			message = getApplicationContext().getResources().getString(R.string._has_invited_you_to_a_game_language_, i.getOpponent().getUsername(), inviteLanguage.getName());
		} else {
			message = getApplicationContext().getResources().getString(R.string._has_invited_you_to_a_game, i.getOpponent().getUsername());
		}
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				respondToInvite(i, true);
			}
		});
		alertDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				respondToInvite(i, false);
			}
		});
		// BadTokenException means the activity window is gone; the invite is then no longer marked
		// as seen, so a later update prompts for it again.
		try {
			alertDialog.show();
		} catch (WindowManager.BadTokenException e) {
			seenInvites.remove(i.getGameId());
			return;
		}
	}
		
	/**
	 * The outcome returns through callDone. An accepted invite triggers a list redraw there; a
	 * decline is not handled by name in callDone.
	 */
	protected void respondToInvite(Invite i, boolean accept) {
		if(accept){
		RumbleDataSource.getInstance().acceptInvite(i, this);
		}else{
		RumbleDataSource.getInstance().declineInvite(i, this);
		}
	}


	/**
	 * The package name is lowercased, so any package containing "free" in any case counts as
	 * unlicensed, and every other package counts as premium.
	 */
	private void doubleCheckLicense() {
		String versioncheck = getPackageName().toLowerCase();
		boolean demoversion = versioncheck.contains("free");
		if (demoversion) {
			Log.d(TAG, "You are running free version");
			setLicensed(false);
		} else {
			Log.d(TAG, "You're running premium");
			setLicensed(true);
		}
	}

	public void onDestroy() {
		isShowing = false;
		super.onDestroy();
	}

	private void stopGuiUpdateTimer() {
		if (updateGuiTimer != null) {
			updateGuiTimer.cancel();
		}
	}
	
	/**
	 * The dialog is built once and reused, so repeated network errors do not stack dialogs.
	 * Showing is skipped while it is already up or the activity is finishing, and exceptions from
	 * show are only logged.
	 */
	private void buildErrorDialog() {
		if (connectErrorBuilder == null || connectErrorDialog == null) {
			connectErrorBuilder = new AlertDialog.Builder(this);
			connectErrorBuilder.setMessage(getResources().getString(R.string.rumble_requires_an_internet_connection_to_be_able_to_run_please_check_that_you_have_working_3g_or_wifi));
			connectErrorBuilder.setPositiveButton("Ok", null);
			connectErrorDialog = connectErrorBuilder.create();
		}
		if (!connectErrorDialog.isShowing() && !this.isFinishing()) {
			try {
				connectErrorDialog.show();
			} catch (Exception e) {
				UALibHelper.logE("GameListActivity", e.getMessage());
				return;
			}
		}
	}
	
	/**
	 * The version falls back to "1" when the package info cannot be found.
	 */
	private void setVersionNumberOnFooter() {
		LinearLayout footer = findViewById(R.id.copyright);
		TextView copyRightText = footer.findViewById(R.id.copyrightTextView);
		String version = "1";
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		copyRightText.setText("Pelvedor "+version+" - \u00A92012 Example Studio");
	}
	
	public void showRemovedFinishedGamesDialog(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(res.getString(R.string.are_you_sure_you_want_to_remove_all_completed_games));
		alertDialog.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				removeAllFinishedGames();
			}
		});
		alertDialog.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	/**
	 * The same unlicensed dialog is returned for any id. It cannot be cancelled, and any key event
	 * finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body).setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String appPackageName = getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + appPackageName));
				startActivity(marketIntent); 
				finish();
			}
		}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				Log.i(TAG + " " + "License", "Key Listener");
				finish();
				return true;
			}
		}).create();
	}
	
	/**
	 * Dispatches on the result's method name. The success branch also requires a readable user,
	 * while the error branch needs only an exception. A result with no exception but no user
	 * therefore falls through both branches.
	 */
	public void callDone(RumbleResult result)
	{
		Log.d(TAG, "Calldone: " + result.getMethod());
		if (result.getException() == null && RumbleDataSource.getInstance().readUser() != null) {
		
			if("reportAchievement".equals(result.getMethod()))  
			{ 	
				achievementIMG.setImageBitmap(AchievementManager.generateAchievementImage(this, AchievementManager.getUnlockedPercent(), R.drawable.achievement_background, true, false));
				achievementBadgeText.setText(String.valueOf(AchievementManager.getNewAchievementCount()));
				if (AchievementManager.getNewAchievementCount() == 0) {
					achievementBadgeText.setVisibility(View.INVISIBLE);
				} else {
					achievementBadgeText.setVisibility(View.VISIBLE);
				}
			}
			else if("listAchievements".equals(result.getMethod()))  
			{ 	
				achievementsReady = true;
				achievementIMG.setImageBitmap(AchievementManager.generateAchievementImage(this, AchievementManager.getUnlockedPercent(), R.drawable.achievement_background, true, false));
				// Loading achievements chains into reading player stats. That result, handled
				// below, overwrites the local stats database and then re-evaluates the stat
				// achievements.
				AchievementManager.readAllPlayerStats(this);
			} else if ("readAllPlayerStats".equals(result.getMethod())) {
				SQLiteHelper sql = new SQLiteHelper(this);
				sql.overridePlayerStatsDB();
				sql.close();
				AchievementManager.unlockPlayerStatsAchievements(this, this, getApplicationContext());
			}
			else if("registerPushId".equals(result.getMethod()))
			{ 	

			}
			else if("readGameLists".equals(result.getMethod()) || "refreshGameLists".equals(result.getMethod()) || "acceptInvite".equals(result.getMethod()))
			{ 	
				// Pushed pending games are removed before the redraw, so the rows come only from
				// the lists just fetched.
				RumbleDataSource.getInstance().removePushedPendingGames();
				updateGUIGameList(true);
				
			}
		}else if(result.getException() != null){
			// A failed list fetch restores the cache, resets its expiration and redraws from it,
			// so the screen keeps showing the last known games.
			if("readGameLists".equals(result.getMethod()) || "refreshGameLists".equals(result.getMethod()) ){
				UALibHelper.logE("DEBUG", "Error in fetching gamelists, restoring cache");
				RumbleDataSource.getInstance().readCachedGameLists(getApplicationContext());
				RumbleDataSource.getInstance().resetCachedGamelistExpiration();
				setLists();
			}
			// Only an exception whose message is exactly "network error" raises the connection
			// dialog, through code 5.
			if("network error".equals(result.getException().getMessage())){
				handlerEvent.sendEmptyMessage(5);
			}
			Log.e("GameListActivity",
					"callDone exception: " + result.getException().getMessage());
		}
		// Runs whether the fetch succeeded or failed, so a failed fetch lets a later onResume try
		// again.
		if ("listAchievements".equals(result.getMethod())) { 
			achievementsFetching = false;
		}
	}
	
	/**
	 * Synchronized so that overlapping redraws do not interleave. The cache is saved only when
	 * callDone brings server data. At most one invite dialog opens per call, for the first id not
	 * yet seen. With invites A and B pending, one call offers A and the next offers B.
	 */
	private synchronized void updateGUIGameList(boolean saveCache) {
		setLists();
		List<Invite> invites_list = RumbleDataSource.getInstance().listGameInvites(this);	
		if (saveCache) {
			RumbleDataSource.getInstance().storeCachedGameLists(getApplicationContext());
			UALibHelper.logD("DEBUG", "Update gamelist, Cache saved");
		}
		if (invites_list.size() > 0) {
			// Show a dialog for the first invite not seen before
			for (Invite i : invites_list) {
				if (seenInvites.contains(i.getGameId())) {
					continue;
				}
				
				seenInvites.add(i.getGameId());
				showDialog(i);
				break;
			}
		}
		findViewById(R.id.gamelist_loadinglist).setVisibility(View.GONE);
	}
	

	/**
	 * Back cancels the inherited pending tasks before finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		
		cancelTasks();
		finish();
		
	}

	public static boolean isLicensed() {
		return licensed;
	}

	/**
	 * Writes the shared static, so the new value holds for every instance of this activity.
	 */
	public static void setLicensed(boolean licensed) {
		GameListActivity.licensed = licensed;
	}
	
}
