/*
 * Runs one timed round of a 4x4 letter-grid word game on AndEngine, from loading the board and
 * assets, through play, to handing the results to PostRoundActivity. The engine calls
 * onCreateEngineOptions, then onCreateResources, which reads the intent extras and picks a
 * practice or competitive board before making textures, fonts and sounds, then onCreateScene,
 * which builds the tiles and starts the clock. Tile touches grow a path of adjacent grid points.
 * Lifting the finger turns that path into a sequence of tile indices, which addWord scores against
 * the Board and records in playerMoves. A java.util.Timer thread counts down a loading delay and
 * then the round; it raises flags that the scene's update handler turns into sounds, and it posts
 * messages to a main-thread Handler for dialogs and the end of the round. Achievement flags
 * gathered during play are reported when the activity is destroyed.
 */
package se.galvolin.rumble.GLES2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.gson.Gson;
import com.vungle.sdk.VunglePub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.debug.Debug;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.activities.PostRoundActivity;
import se.galvolin.rumble.activities.RumbleBaseActivity;
import se.galvolin.rumble.ad.AdConfiguration;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.SQLiteHelper;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

/**
 * Also acts as the IRumbleDelegate passed to RumbleDataSource.playRound; its callDone only logs.
 */
public class GameActivityGles2 extends BaseGameActivity implements IRumbleDelegate {
	protected static final String TAG = "GameActivityGles2";
	/**
	 * Virtual camera size in scene units; updateScoreText centres the score against CAMERA_WIDTH,
	 * and the fixed text positions assume this 480x800 portrait layout.
	 */
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;

	private Camera mCamera;

	private BuildableBitmapTextureAtlas mBitmapTextureAtlas;
	private TiledTextureRegion mTilesTextureRegion;
	private ShadowedText timerText;
	private ShadowedText totalScoreText;
	private ScoreTextObject tileScoreText, goodjobText;
	private WordTextObject wordText;
	/**
	 * Static and mutable: updateScoreText rewrites x on every score change, so the value is shared
	 * by every instance of this activity.
	 */
	private static final PointF scorePos = new PointF(250, 22);
	private static final PointF timerPos = new PointF(48, 22);

	private ITextureRegion mBackgroundTextureRegion;
	private ITexture mBackgroundTexture;

	/**
	 * Static flag set true in onResume and false in onPause and onDestroy; nothing in this class
	 * reads it.
	 */
	public static boolean isShowing = false;
	/**
	 * Board data in row-major order, read at index x*4+y by createTiles; filled by
	 * initializePracticeBoard or initializeCompetitiveBoard.
	 */
	private char[] tileChars;
	private int[] points;
	private char[] bonuses;
	private Dialog loadingDialog, pauseDialog;
	private Context mContext;
	private Timer clockTimer;
	/**
	 * timeInSeconds is the round length, counted down once per timer tick; loadingTime is the
	 * number of ticks that pass before that countdown starts.
	 */
	private int timeInSeconds = 120, loadingTime = 3;
	/**
	 * Overwritten in initializeBundleData from the intent extra, whose default there is false.
	 */
	private boolean isPractice = true;
	/**
	 * Indexed [x][y] to match the Point stored in each tile; entries stay null until createTiles
	 * runs.
	 */
	private GLTile[][] tiles = new GLTile[4][4];
	private Board gameBoard = null;
	private int totalScore = 0;
	/**
	 * Grid points of the current swipe in touch order; an empty list means no swipe is in
	 * progress.
	 */
	private ArrayList<Point> path = new ArrayList<Point>();
	/**
	 * Keyed by word, so a word found again along a different path is credited only once.
	 */
	private Hashtable<String, Move> playerMoves = new Hashtable<String, Move>();
	private String tempWord = "";
	private Font mTileFont, mTileScoreFont;
	private Game currentGame;
	private Round currentRound;
	/**
	 * Set on the timer thread and consumed, meaning played and reset, by the scene update handler
	 * on its next update.
	 */
	private boolean playStart = false, playTick = false, playEnd = false;
	/**
	 * Connector lines drawn between successive path tiles; they are detached and cleared when the
	 * swipe ends.
	 */
	private ArrayList<Line> lineList = new ArrayList<Line>();

	/**
	 * Sized to the indices used by playTileSound (0..6), playCorrectSound (0..2) and the tick
	 * alternation timeInSeconds % 2.
	 */
	private Sound[] mTileSounds = new Sound[7];
	private Sound[] mCorrectWordSounds = new Sound[3];
	private Sound[] mClockTicks = new Sound[2];

	private Sound mIncorrectWord, mRepeatWord, mStartGame, mEndGame;
	/**
	 * Read once in initializeSound; every play call in this class is gated on it, because the
	 * Sound fields are never loaded when it is false.
	 */
	private boolean hasSound = false;

	// for achievements
	private long totalDistance = 0;
	/**
	 * One bit per tile index 0..15, set by addWord for each tile of an accepted new word; 0xFFFF
	 * means all 16 tiles have been used.
	 */
	private int usedTileMask = 0;
	private boolean only4word = true, twohundredPointsWord = false,
			tenLetterWord = false; // used for fantastic 4, top notch, and
									// bookworm
	private ArrayList<Move> bestWords = new ArrayList<Move>();
	/**
	 * foundBestWord is set by addWord, speedster by the clock task, and sweetSixteen once
	 * usedTileMask is full.
	 */
	private boolean foundBestWord = false, speedster = false,
			sweetSixteen = false;

	public GameActivityGles2() {
	}

	/**
	 * Reports the round's totals and flags to AchievementManager; it runs from onDestroy, so it
	 * sees whatever the round had accumulated by then.
	 */
	private void unlockAchievements() {
		AchievementManager.unlockNoLimitAchievements(playerMoves.size(), null,
				getApplicationContext());
		// Passes whole thousands of points: a total of 2450 gives 2.
		AchievementManager.unlockOrdinaryAchievement("DABOMB", totalScore
				/ 1000, null, getApplicationContext());

		// The size check stops a round with no words from earning this, since only4word starts
		// true.
		if (only4word && playerMoves.size() > 0) {
			AchievementManager.unlockOrdinaryAchievement("FANTASTICFOUR", null,
					getApplicationContext());
		}

		if (twohundredPointsWord) {
			AchievementManager.unlockOrdinaryAchievement("TOPNOTCH", null,
					getApplicationContext());
		}

		if (tenLetterWord) {
			AchievementManager.unlockOrdinaryAchievement("BOOKWORM", null,
					getApplicationContext());
		}

		if (foundBestWord) {
			AchievementManager.unlockOrdinaryAchievement("ULTIMATE", null,
					getApplicationContext());
		}

		if (speedster) {
			AchievementManager.unlockOrdinaryAchievement("SPEEDSTER", null,
					getApplicationContext());
		}

		if (sweetSixteen) {
			AchievementManager.unlockOrdinaryAchievement("SWEETSIXTEEN", null,
					getApplicationContext());
		}

	}

	/**
	 * Set only when restoreData re-initialises ads, so onStart and onStop forward to it only in
	 * that case, and they swallow any exception it throws.
	 */
	private Chartboost mCb = null;

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Clears the call flag so that a new activity does not open with the pause dialog onResume
		// shows while the flag is set.
		Rumble.setIncomingCall(false);
		restoreData(pSavedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (mCb != null)
				mCb.onStart(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (mCb != null)
				mCb.onStop(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Restores the shared RumbleDataSource from the JSON written by onSaveInstanceState, but only
	 * when the saved state holds that key and RumbleBaseActivity.inNeedOfRestore is set.
	 */
	private void restoreData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			if (RumbleDataSource.isRumbleObjectNull()) {
				Log.e("DEBUG", "RUMBLE OBJECT IS NULL");
			}
			if (savedInstanceState.keySet().contains("rumbledatasource")) {
				if (RumbleBaseActivity.inNeedOfRestore) {
					Log.d("DEBUG", "RESTORING RDS GLES2");
					// Cleared before restoring, so later calls that check the same flag skip the
					// restore.
					RumbleBaseActivity.inNeedOfRestore = false;
					Gson gson = new Gson();
					RumbleDataSource
							.restoreRumbleDataSource(gson.fromJson(
									savedInstanceState
											.getString("rumbledatasource"),
									RumbleDataSource.class));

					// Ad networks are re-initialised only when the package name contains "free",
					// and only those whose name appears in the configuration's Start value; any
					// exception is logged and the restore still stands.
					if (getPackageName().toLowerCase().contains("free")) {

						UALibHelper.logD("RumbleBaseActivity",
								"Re-initializing vunglepub...");
						try {

							AdConfiguration ac = new AdConfiguration();

							if (ac.readConfiguration(this)) {

								if (ac.getVal(AdConfiguration.Fields.Start).contains(
										AdConfiguration.AdNetworks.ChartBoost.toString())) {
									mCb = Chartboost.sharedChartboost();
									String appId = ac
											.getVal(AdConfiguration.Fields.ChartBoostAppId);
									String appSignature = ac
											.getVal(AdConfiguration.Fields.ChartBoostAppSig);

									// This will initialize the Chartboost
									// instance.
									mCb.onCreate(this, appId, appSignature,
											null);

									// Notify Chartboost of a new session.
									mCb.startSession();

									mCb.cacheInterstitial();
								}

								if (ac.getVal(AdConfiguration.Fields.Start).contains(
										AdConfiguration.AdNetworks.Vungle.toString())) {

									final String vungleAppId = ac
											.getVal(AdConfiguration.Fields.VungleAppId);
									VunglePub.init(getApplicationContext(),
											vungleAppId);
								}

							}

						} catch (Exception e) {
							UALibHelper.logE("RumbleBaseActivity",
									e.getMessage());

						}

					} else {
						Log.d("RumbleBaseActivity", "Skipping vunglepub...");
					}

				}

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			VunglePub.onPause();
		} catch (Exception e) {
		}
		isShowing = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			VunglePub.onResume();
		} catch (Exception e) {
		}
		// Refreshed here as well as in onCreateResources; the Handler builds its dialogs with this
		// context.
		mContext = this;
		isShowing = true;
		// A call flagged during play pauses the round behind a dialog with the letters hidden; the
		// clock task does not count down while this dialog shows or while the flag stays set.
		if (Rumble.isIncomingCall()) {
			AchievementManager.unlockOrdinaryAchievement("NOTNOW", null,
					getApplicationContext());
			pauseDialog = new Dialog(mContext, R.style.CustomDialogTheme);
			pauseDialog.setContentView(R.layout.gameoverlay);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/edgothic.ttf");

			RelativeLayout bg = (RelativeLayout) pauseDialog
					.findViewById(R.id.rltv_gameoverlay);

			TextView text1 = (TextView) pauseDialog
					.findViewById(R.id.gameoverlay_header);
			text1.setTypeface(tf);

			TextView text2 = (TextView) pauseDialog
					.findViewById(R.id.gameoverlay_text);
			text2.setTypeface(tf);

			ProgressBar prgr = (ProgressBar) pauseDialog
					.findViewById(R.id.gameoverlay_progressbar);

			text1.setText(getText(R.string.game_paused));
			text2.setText(getText(R.string.touch_screen_to_continue));
			prgr.setVisibility(View.GONE);

			// A touch on the overlay dismisses it, shows the letters again and clears the flag, so
			// the clock resumes on its next tick.
			bg.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					pauseDialog.dismiss();
					showLetters();
					Rumble.setIncomingCall(false);
					return false;
				}
			});

			pauseDialog.setCancelable(false);
			pauseDialog.show();
			hideLetters();
		}
	}

	/**
	 * Skips null entries, which is every entry until createTiles has run.
	 */
	private void hideLetters() {
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				if (tiles[i][j] != null)
					tiles[i][j].hideText();
			}
		}
	}

	private void showLetters() {
		for (int i = 0; i < tiles.length; i++) {
			for (int j = 0; j < tiles[i].length; j++) {
				if (tiles[i][j] != null)
					tiles[i][j].showText();
			}
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		final EngineOptions opt = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		// Sound must be enabled in the options for the engine's sound manager, used by
		// initializeSound, to work.
		opt.getAudioOptions().setNeedsSound(true);

		opt.getTouchOptions().setTouchEventIntervalMilliseconds(16);

		return opt;
	}

	@Override
	public void onCreateResources(
			final IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Loads the board first, so tileChars, bonuses, points and bestWords are ready before
		// onCreateScene uses them.
		initializeBundleData();
		mContext = this;
		// Message 3 makes the Handler show the full-screen loading dialog; the clock task
		// dismisses it once loadingTime runs out.
		handler.sendEmptyMessage(3);
		// The tile sprite sheet is cut into 1 column by 10 rows of frames in a 128x2048 buildable
		// atlas; the atlas is built and loaded further down, after its regions are added.
		this.mBitmapTextureAtlas = new BuildableBitmapTextureAtlas(
				this.getTextureManager(), 128, 2048, TextureOptions.NEAREST);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mTilesTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mBitmapTextureAtlas, this,
						"tile_spritesheet.png", 1, 10);
		timerText = new ShadowedText(this.getTextureManager(),
				this.getVertexBufferObjectManager(), this.getFontManager(),
				this, 38, "edgothic.ttf");

		totalScoreText = new ShadowedText(this.getTextureManager(),
				this.getVertexBufferObjectManager(), this.getFontManager(),
				this, 38, "edgothic.ttf");
		tileScoreText = new ScoreTextObject(this.getTextureManager(),
				this.getVertexBufferObjectManager(), this.getFontManager(),
				this, 42, "edgothic.ttf", Color.rgb(255, 193, 37), 6, 7f);
		goodjobText = new ScoreTextObject(this.getTextureManager(),
				this.getVertexBufferObjectManager(), this.getFontManager(),
				this, 45, "edgothic.ttf", Color.rgb(255, 0, 0), 15, 10f);

		ITexture tileFontTexture = new BitmapTextureAtlas(getTextureManager(),
				256, 256, TextureOptions.BILINEAR);
		ITexture tileScoreFontTexture = new BitmapTextureAtlas(
				getTextureManager(), 256, 256, TextureOptions.BILINEAR);

		FontFactory.setAssetBasePath("fonts/");
		this.mTileFont = FontFactory.createFromAsset(this.getFontManager(),
				tileFontTexture, this.getAssets(), "helvetica.ttf", 58, true,
				Color.BLACK);
		this.mTileScoreFont = FontFactory.createFromAsset(
				this.getFontManager(), tileScoreFontTexture, this.getAssets(),
				"LTe50261_75.ttf", 20, true, Color.BLACK);
		this.mTileFont.load();
		this.mTileScoreFont.load();

		// If the background asset fails to open, the error is only logged.
		try {
			mBackgroundTexture = new BitmapTexture(getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return getAssets().open("gfx/background.png");
						}

					});

			mBackgroundTexture.load();

			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(mBackgroundTexture);
		} catch (final IOException e) {
			Debug.e(e);
		}

		// Packs the regions added to the buildable atlas and uploads it; the tile region can be
		// drawn only after this build and load.
		this.mBitmapTextureAtlas
				.build(new BlackPawnTextureAtlasBuilder<>(0, 0, 1));
		this.mBitmapTextureAtlas.load();

		initializeSound();

		wordText = new WordTextObject(this.getTextureManager(),
				this.getVertexBufferObjectManager(), this.getFontManager(), this);
		// Tells the engine resources are ready, so it moves on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
		Log.d("", "OnCreateResources");
	}

	/**
	 * Picks the board from the intent extras, then gathers into bestWords the moves at the end of
	 * the board's sorted move list that share the score of its last move.
	 */
	public void initializeBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		this.isPractice = bundle.getBoolean("practice", false);
		if (isPractice) {
			initializePracticeBoard();
		} else {

			currentGame = (Game) bundle.getSerializable("game");
			initializeCompetitiveBoard();
		}

		ArrayList<Move> allMoves = new ArrayList<Move>(
				this.gameBoard.getSortedMoves());

		// Walks back from the last move and stops at the first change of score: trailing scores
		// 40, 52, 52 give the two moves scored 52. An empty move list leaves bestWords empty.
		for (int i = allMoves.size() - 1; i >= 0; i--) {
			if (bestWords.size() == 0) {
				bestWords.add(allMoves.get(i));
			} else if (bestWords.get(bestWords.size() - 1).getScore() == allMoves
					.get(i).getScore()) {
				bestWords.add(allMoves.get(i));
			} else {
				break;
			}
		}

		allMoves.clear();

	}

	public void initializePracticeBoard() {
		gameBoard = RumbleDataSource.getInstance().getRandomBoardForLanguage(
				this.getApplicationContext(),
				RumbleDataSource.getInstance().getCurrentLanguageId());
		bonuses = gameBoard.getBonus();
		tileChars = gameBoard.getTiles();
		points = gameBoard.getPoints();
	}

	public void initializeCompetitiveBoard() {
		// The game's current round number is used directly as the index into its list of rounds.
		currentRound = currentGame.getRounds()
				.get(currentGame.getRound());
		gameBoard = currentRound.getBoard(this.getApplicationContext());
		bonuses = gameBoard.getBonus();
		tileChars = gameBoard.getTiles();
		points = gameBoard.getPoints();
	}

	/**
	 * Sounds are loaded only when audio is enabled; an IOException is logged and ends loading at
	 * the file that failed.
	 */
	public void initializeSound() {
		hasSound = Storage.getInstance().isAudioEnabled(
				getApplicationContext());
		if (hasSound) {
			SoundFactory.setAssetBasePath("sfx/");
			try {
				mTileSounds[0] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click1.mp3");
				mTileSounds[1] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click2.mp3");
				mTileSounds[2] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click3.mp3");
				mTileSounds[3] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click4.mp3");
				mTileSounds[4] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click5.mp3");
				mTileSounds[5] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click6.mp3");
				mTileSounds[6] = SoundFactory.createSoundFromAsset(this.mEngine
						.getSoundManager(), this, "click7.mp3");

				mCorrectWordSounds[0] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "correct.mp3");
				mCorrectWordSounds[1] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "correct2.mp3");
				mCorrectWordSounds[2] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "correct3.mp3");

				this.mIncorrectWord = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "error.mp3");
				this.mRepeatWord = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "repeat.mp3");
				this.mStartGame = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "startgame.mp3");
				this.mEndGame = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "endgame.mp3");

				mClockTicks[0] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "tick_0.mp3");
				mClockTicks[1] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "tick_1.mp3");
			} catch (final IOException e) {
				Debug.e(e);
			}
		}
	}

	/**
	 * Picks a click sound by path length: count 1 plays click1.mp3, any count of 7 or more plays
	 * click7.mp3, and counts of 0 or less fall back to the first.
	 */
	public void playTileSound(int count) {
		int i = count - 1;
		if (i < 0)
			i = 0;
		if (i > 6)
			i = 6;
		mTileSounds[i].play();
	}

	/**
	 * Three tiers by word score: 15 and up, 5 to 14, and below 5. For example, 12 points plays
	 * correct2.mp3; showGoodjobText uses the same thresholds.
	 */
	public void playCorrectSound(int points) {
		if (points >= 15)
			mCorrectWordSounds[2].play();
		else if (points >= 5)
			mCorrectWordSounds[1].play();
		else
			mCorrectWordSounds[0].play();
	}

	@Override
	public void onCreateScene(final IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {

		final Scene scene = new Scene();
		// Lifting the finger ends a swipe. The last tile drops back, every path tile is
		// deselected, and the path becomes an index sequence x*4+y, so (1,2) becomes 6. addWord
		// scores it before the word buffer, path and lines are reset. The listener returns true
		// for every scene touch.
		scene.setOnSceneTouchListener(new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(final Scene pScene,
					final TouchEvent pSceneTouchEvent) {

				if (pSceneTouchEvent.isActionUp() && path.size() != 0) {
					tiles[path.get(path.size() - 1).x][path.get(path.size() - 1).y]
							.animateDown(true);
					int[] sequence = new int[path.size()];
					for (int i = 0; i < path.size(); i++) {
						tiles[path.get(i).x][path.get(i).y].unselected();
						sequence[i] = (path.get(i).x * 4) + path.get(i).y;
					}

					addWord(sequence);
					tempWord = "";
					// Must come after addWord, which reads path.get(0) to place the tile score.
					path.clear();
					clearLines();
				}

				return true;

			}
		});

		final Sprite bg = new Sprite(0, 0, mBackgroundTextureRegion,
				this.getVertexBufferObjectManager()) {

			@Override
			protected void preDraw(GLState pGLState, Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				// Enables GL dithering right before the background sprite draws.
				pGLState.enableDither();
			}
		};

		// set background
		scene.setBackground(new SpriteBackground(bg));
		// Runs on the engine's update loop and turns the flags raised by the clock task into
		// sounds, so playback starts from the engine rather than from the timer thread.
		scene.registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void onUpdate(float pSecondsElapsed) {
				if (hasSound) {
					if (playTick) {
						// Alternates the two tick samples by the parity of the remaining seconds.
						mClockTicks[timeInSeconds % 2].play();
						playTick = false;
					}

					if (playEnd) {
						mEndGame.play();
						playEnd = false;
					}

					if (playStart) {
						mStartGame.play();
						playStart = false;
					}
				}

			}

			@Override
			public void reset() {

			}
		});

		timerText.setPosition(timerPos.x, timerPos.y, 0, -2);
		totalScoreText.setPosition(scorePos.x, scorePos.y, 0, -2);
		timerText.bind(scene);

		totalScoreText.bind(scene);
		this.createTiles(scene);
		this.wordText.bind(scene);
		this.wordText.setText("");
		this.goodjobText.setZIndex(13);
		this.tileScoreText.setZIndex(13);

		this.goodjobText.bind(scene);
		this.tileScoreText.bind(scene);
		// The timer starts here, but the round only counts down after loadingTime ticks.
		this.startTimer();
		forceAllocations();
		pOnCreateSceneCallback.onCreateSceneFinished(scene);

		Log.d("", "onCreateScene");

	}

	private void createTiles(final Scene scene) {

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {

				// Each tile takes its bonus, letter and points from the row-major index i*4+j, and
				// its own grid Point, which comes back to onTileTouched.
				tiles[i][j] = new GLTile(mTilesTextureRegion,
						this.getVertexBufferObjectManager(), String
								.valueOf(this.bonuses[i * 4 + j]), new Point(i,
								j), String.valueOf(this.tileChars[i * 4 + j]),
						this.points[i * 4 + j], mTileFont, mTileScoreFont);
				tiles[i][j].bind(scene);
				tiles[i][j]
						.setOnTileTouchedListener(new GLTile.OnTileTouchedListener() {

							@Override
							public void onTileTouched(Point p) {
								// The first touch may start the path at any tile; it also hides
								// the previous word's score.
								if (path.size() == 0) {
									tiles[p.x][p.y].selected();
									tiles[p.x][p.y].animateUp();
									path.add(p);

									wordText.hideScore();
									tempWord += tiles[p.x][p.y].getTileChar();
									wordText.setText(tempWord);
									if (hasSound)
										playTileSound(path.size());
								} else if (Math
										.abs(path.get(path.size() - 1).x - p.x) <= 1
										&& Math.abs(path.get(path.size() - 1).y
												- p.y) <= 1) {

									PointF startPos = tiles[path.get(
											path.size() - 1).x][path.get(
											path.size() - 1).y]
											.getCenterPixelPosition();
									PointF endPos = tiles[p.x][p.y]
											.getCenterPixelPosition();
									lineList.add(new Line(startPos.x,
											startPos.y, endPos.x, endPos.y,
											35, mEngine
													.getVertexBufferObjectManager()));
									lineList.get(lineList.size() - 1).setColor(
											1.0f, 0.75f, 0.15f);
									lineList.get(lineList.size() - 1)
											.setZIndex(9);
									scene.attachChild(lineList.get(lineList
											.size() - 1));
									scene.sortChildren();

									tiles[p.x][p.y].selected();
									tiles[p.x][p.y].animateUp();
									// The previous tile is lowered with false, while the
									// finger-lift path lowers the last tile with true; the new
									// tile is raised.
									tiles[path.get(path.size() - 1).x][path
											.get(path.size() - 1).y]
											.animateDown(false);
									path.add(p);
									tempWord += tiles[p.x][p.y].getTileChar();
									wordText.setText(tempWord);
									if (hasSound)
										playTileSound(path.size());
								}
							}
						});
			}
		}
	}

	private void clearLines() {
		for (int i = 0; i < lineList.size(); i++) {

			lineList.get(i).detachSelf();

		}

		lineList.clear();
	}

	private void updateScoreText(int score) {
		totalScoreText.setText(String.valueOf(score));
		// Centres the score horizontally: a text 80 wide gives x = (480 - 80) * 0.5 = 200.
		scorePos.x = (CAMERA_WIDTH - this.totalScoreText.getWidth()) * 0.5f;
		totalScoreText.setPosition(scorePos.x, scorePos.y, 0, -2);
	}

	/**
	 * Shows "+score" 35 units in y from the centre of the word's first tile and restarts its
	 * fade-and-scale animation.
	 */
	private void showTileScore(PointF loc, int score) {
		tileScoreText.setText("+" + score);
		tileScoreText.setPositionCentered(loc.x, loc.y + 35);
		tileScoreText.stopAnimation();
		tileScoreText.startAnimation(GLAnimations.fadeOutScaleUp(1.f, 0.25f,
				2f));
	}

	/**
	 * Scores under 5 return early and show no praise.
	 */
	private void showGoodjobText(int score) {
		if (score >= 15)
			goodjobText.setText(getApplicationContext().getResources()
					.getString(R.string.well_done).toUpperCase());
		else if (score >= 5)
			goodjobText.setText(getApplicationContext().getResources()
					.getString(R.string.good).toUpperCase());
		else
			return;
		goodjobText.setPositionCentered(240f, 190f);
		goodjobText.stopAnimation();
		goodjobText.startAnimation(GLAnimations.fadeOutScaleUp(1.f, 0.00f, 1.6f));
	}

	/**
	 * Scores a finished swipe. The swipe distance is always added, then the word the Board spells
	 * is checked both as a dictionary word and as new to this round before it is recorded and
	 * credited.
	 */
	private void addWord(int[] sequence) {

		totalDistance += distanceForSequence(sequence);

		// The score is the Board's length score plus its tile score for the same sequence.
		int score = gameBoard.getLengthScoreForSequence(sequence)
				+ gameBoard.getScoreForSequence(sequence);
		String word = gameBoard.getWordForSequence(sequence);
		wordText.setText(word);
		if (gameBoard.isWord(word)) {

			if (!this.playerMoves.containsKey(word)) {
				for (int i = 0; i < sequence.length; i++) {
					// Sets the bit for each tile index; tiles 0, 1 and 5 give 0x23.
					usedTileMask |= (1 << sequence[i]);
				}

				if (usedTileMask == 0xFFFF) { // every tile has been used
					sweetSixteen = true;
				}

				Move currentMove = new Move(sequence, word, score);
				playerMoves.put(word, currentMove);
				totalScore += score;
				this.updateScoreText(totalScore);
				wordText.correctAnimation(score);
				if (hasSound) {
					playCorrectSound(score);
				}

				updateTopScores(score, word);
				// Reads path.get(0), so the caller must run addWord before clearing path.
				showTileScore(tiles[path.get(0).x][path.get(0).y]
						.getCenterPixelPosition(), score);
				showGoodjobText(score);

				// unlock achievements
				if (word.length() != 4) {
					only4word = false;
				}

				if (!tenLetterWord && word.length() >= 10) {
					tenLetterWord = true;
				}

				if (!twohundredPointsWord && score >= 200) {
					twohundredPointsWord = true;
				}

				// A word counts as a best word only if both its text and its score match one of
				// bestWords.
				if (!foundBestWord) {
					for (Move move : bestWords) {
						if (move.getWord().equals(word)
								&& move.getScore() == score) {
							foundBestWord = true;
						}
					}
				}

			} else {
				if (hasSound)
					mRepeatWord.play();
				wordText.hideScore();
			}
		} else {
			if (hasSound)
				this.mIncorrectWord.play();
			this.wordText.incorrectAnimation();
		}

	}

	/**
	 * Competitive rounds only: a strictly higher single-word score replaces the round's best word,
	 * and a strictly longer word replaces its longest word, with null meaning none is set yet.
	 */
	public void updateTopScores(int score, String word) {
		if (!isPractice) {
			if (currentRound.getBestWordScore() < score) {
				currentRound.setBestWordScore(score);
				currentRound.setBestWord(word);
			}

			if (currentRound.getLongestWord() == null
					|| currentRound.getLongestWord().length() < word.length()) {
				currentRound.setLongestWord(word);
			}
		}
	}

	/**
	 * Cancels the clock so no further ticks run, then reports achievements before the superclass
	 * tears down.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "ON DESTROY, timers removed.");
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer.purge();
		}
		isShowing = false;
		unlockAchievements();

		super.onDestroy();
	}

	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {

		pOnPopulateSceneCallback.onPopulateSceneFinished();
		Log.d("", "onPopulateScene");

	}

	/**
	 * Created during construction, so it handles messages on the main thread: 1 ends the round, 2
	 * submits currentRound, and 3 shows the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Dialog dialog = new Dialog(GameActivityGles2.this.mContext,
						R.style.CustomDialogTheme);
				dialog.setContentView(R.layout.gameoverlay);

				TextView text = (TextView) dialog
						.findViewById(R.id.gameoverlay_text);
				// The summary compares the number of words found with the size of the board's full
				// word list.
				text.setText(String.format(GameActivityGles2.this
						.getString(R.string.you_got__out_of__possible_words),
						playerMoves.size(), gameBoard.getAllWordsForBoard()
								.size()));
				text.setTypeface(Typeface.createFromAsset(
						GameActivityGles2.this.getAssets(),
						"fonts/edgothic.ttf"));

				TextView text_header = (TextView) dialog
						.findViewById(R.id.gameoverlay_header);
				text_header.setTypeface(Typeface.createFromAsset(
						GameActivityGles2.this.getAssets(),
						"fonts/edgothic.ttf"));

				dialog.setCancelable(false);

				dialog.show();
				// After 5 seconds a timer thread saves the found words, builds the result intent,
				// starts PostRoundActivity and finishes this activity.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {

						SQLiteHelper database = new SQLiteHelper(
								GameActivityGles2.this);
						database.addWords(playerMoves.keySet());
						database.close();
						Intent postRoundActivity = new Intent(
								GameActivityGles2.this,
								PostRoundActivity.class);
						if (currentRound != null) {
							currentRound.setSwipeDistance(totalDistance);
						}

						// A practice result travels as a new Round built from the board's language
						// and seed and marked as round 2.
						if (isPractice) {
							Round r = new Round(gameBoard.getLanguage(),
									gameBoard.getBoardSeed(),
									new ArrayList<Move>(playerMoves.values()));

							r.setRound(2);
							postRoundActivity.putExtra("practice", isPractice);
							postRoundActivity.putExtra("round", r);

						} else {
							currentRound.setWordsInRound(playerMoves.size());

							// The player's moves and score go into the player-1 or player-2 slot,
							// chosen by comparing user ids.
							if (currentGame.getMe().getUserId() == currentGame
									.getPlayer1User().getUserId()) {
								currentRound.setPlayer1MovesAsList(new ArrayList<Move>(
										playerMoves.values()));
								currentRound.setPlayer1Score(totalScore);
							} else {
								currentRound.setPlayer2MovesAsList(new ArrayList<Move>(
										playerMoves.values()));
								currentRound.setPlayer2Score(totalScore);
							}

							// Submits the round (a bot game gets the bot's moves here) before it goes
							// into the intent.
							RumbleDataSource.getInstance().playRound(currentRound,
									getApplicationContext(), GameActivityGles2.this);
							postRoundActivity.putExtra("game", currentGame);
							postRoundActivity.putExtra("game_id",
									currentGame.getId());
							postRoundActivity.putExtra("round", currentRound);
							postRoundActivity.putExtra("roundId",
									currentGame.getRound());

						}

						startActivity(postRoundActivity);

						// Any exception from dismissing the dialog is printed, and the activity
						// still finishes.
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameActivityGles2.this.finish();
						this.cancel();
					}
				}, 5000);
				break;
			case 2:

				RumbleDataSource.getInstance().playRound(currentRound,
						getApplicationContext(), GameActivityGles2.this);
				break;
			case 3:
				loadingDialog = new Dialog(mContext,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				loadingDialog.setContentView(R.layout.gamelistloader);
				RelativeLayout rltv = (RelativeLayout) loadingDialog
						.findViewById(R.id.gamelistloader_relative);
				rltv.setBackgroundColor(Color.BLACK);
				TextView tv = (TextView) loadingDialog
						.findViewById(R.id.gamelistloader_text);
				tv.setText(mContext.getResources().getString(R.string.loading));
				tv.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/edgothic.ttf"));
				loadingDialog.setCancelable(false);

				// The dialog is not shown if the activity is already finishing.
				if (!GameActivityGles2.this.isFinishing()) {
					loadingDialog.show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Formats the remaining seconds as m:ss, so 75 gives "1:15" and 5 gives "0:05"; timeInSeconds
	 * / 60 is already integer division.
	 */
	public void updateTime() {
		String seconds = String.valueOf(timeInSeconds % 60);
		if (seconds.length() < 2) {
			seconds = "0" + seconds;
		}

		String timeString = (int) Math.floor(timeInSeconds / 60) + ":"
				+ seconds;
		timerText.setText(timeString);
	}

	/**
	 * Ticks every second after a 1-second delay. The first three ticks only count loadingTime down
	 * from 3 to 0, and the third sets playStart and dismisses the loading dialog. From the fourth
	 * tick on, each tick removes a second while no pause dialog shows and no call is flagged.
	 */
	public void startTimer() {

		clockTimer = new Timer();
		this.updateTime();
		clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if ((pauseDialog == null || !pauseDialog.isShowing())
						&& !Rumble.isIncomingCall() && loadingTime <= 0) {
					timeInSeconds--;

					updateTime();

					// At zero, the end sound is flagged, message 1 ends the round and this task
					// cancels. From 15 down to 1 seconds left, each tick flags a clock sound.
					if (timeInSeconds == 0) {
						playEnd = true;
						handler.sendEmptyMessage(1);
						cancel();
					} else if (timeInSeconds <= 15) {
						playTick = true;
					}

					try {
						loadingDialog.dismiss();
						if (pauseDialog != null) {
							pauseDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Checked at exactly 90 seconds left, 30 seconds into a 120-second round, and
					// it needs 30 or more words by then.
					if (timeInSeconds == 90 && playerMoves.size() >= 30) {
						speedster = true;
					}
				}

				// Placed after the countdown block, so the tick that brings loadingTime to 0 does
				// not also take a second off the clock.
				if (loadingTime > 0) {
					loadingTime--;
					if (loadingTime <= 0) {
						playStart = true;
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}, 1000, 1000);
	}

	/**
	 * Runs every text object through the digits, the colon, all the board's letters and both
	 * praise strings, then resets each one; the timer ends back on the current time through
	 * updateTime.
	 */
	private void forceAllocations() {
		timerText.setText("0123");
		timerText.setText("4567");
		timerText.setText("89:");
		this.updateTime();

		String chars = "";
		for (int i = 0; i < this.tileChars.length; i++) {
			chars += tileChars[i];
		}
		wordText.setText(chars);
		wordText.correctAnimation(1230);
		wordText.correctAnimation(4567);
		wordText.correctAnimation(89);
		wordText.hideScore();
		wordText.setText("");

		goodjobText.setText(getApplicationContext().getResources().getString(
				R.string.well_done).toUpperCase());
		goodjobText.setText(getApplicationContext().getResources().getString(
				R.string.good).toUpperCase());

		goodjobText.setText("");
		tileScoreText.setText("+012");
		tileScoreText.setText("3456");
		tileScoreText.setText("789");
		tileScoreText.setText("0");

		totalScoreText.setText("1234");
		totalScoreText.setText("5678");
		totalScoreText.setText("9");
		totalScoreText.setText("0");
	}

	@Override
	public void callDone(RumbleResult rumbleData) {
		Log.d(TAG, "CALL DONE");

	}

	@Override
	public void onBackPressed() {
		// In competitive rounds the back button is ignored; only practice rounds can be left this
		// way.
		if (this.isPractice) {
			super.onBackPressed();
		}
	}

	/**
	 * Saves the shared RumbleDataSource as JSON under the key restoreData reads, trying up to five
	 * times and stopping at the first success.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d("DEBUG", "SAVING INSTANCE GLES2");
		for (int i = 0; i < 5; i++) {
			try {
				Gson gson = new Gson();
				String rds = gson.toJson(RumbleDataSource.getInstance());
				savedInstanceState.putString("rumbledatasource", rds);
				Log.d("DEBUG", "SAVED INSTANCE GLES2");
				break;
			} catch (Exception e) {
				UALibHelper.logE("DEBUG", "Failed to backup RDS, retrying: "
						+ i);
				UALibHelper.logE("DEBUG", e.getMessage());
				continue;
			}
		}
	}

	/**
	 * Sums swipe length step by step from consecutive indices in the 4-wide grid. A difference of
	 * 1 or 4 is a straight step worth 12; 3 or 5 is a diagonal worth 17. For example, 0, 1, 5
	 * gives 12 + 12 = 24, and 0, 5 gives 17. A difference of 0 or a sequence of fewer than two
	 * tiles adds nothing.
	 */
	private long distanceForSequence(int[] sequence) {
		long result = 0;
		if (sequence.length >= 2) {
			for (int i = 0; i < sequence.length - 1; i++) {
				int d = Math.abs(sequence[i] - sequence[i + 1]);

				if (d == 1 || d == 4)
					result += 12;
				else if (d == 3 || d == 5)
					result += 17;
			}
		}

		return result;
	}

}
