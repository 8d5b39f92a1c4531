/*
 * Runs one timed word round on a letter board, either a practice board or the current round of a
 * serialized Game. onCreate picks the board, sizes the board view as a square and starts a
 * Runnable that recomputes the remaining time from the clock each second, plays tick sounds and
 * posts a message that the Handler turns into the timer text. GameView calls processWord with each
 * selected tile sequence, and valid new words become Moves that update the total, best and longest
 * word. Once time is below zero, startPostGameActivity shows a summary, stores and submits a real
 * game's results, and after five seconds opens PostRoundActivity.
 */
package se.galvolin.rumble.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.IGameViewDelegate;
import se.galvolin.rumble.util.SoundManager;
import se.galvolin.rumble.view.GameView;

public class GameActivity extends Activity implements IRumbleDelegate, IGameViewDelegate {

	/**
	 * Words already scored this round, used to reject repeats.
	 */
	private Set<String> playerWords;

	private GameView gameView;
	static Drawable background;
	static Animation animateTheWord;
	static Animation animation;
	boolean gameOver = false;

	private TextView wordScoreTextView;

	static Context gameContext;
	public static TextView theWord;
	public static TextView gameScore;

	/**
	 * Side length in pixels of the square board view, set in onCreate.
	 */
	public static int size;
	private int max_height;
	public static int roundId;

	private static String bestWord;
	private static String longestWord;

	private static int bestWordScore;
	private static int longestWordLength;

	/**
	 * Moves accepted this round, in order; its size is the words-found count, and the list goes to
	 * the round and to the next screen.
	 */
	private static ArrayList<Move> playerMoves;

	private static int totalScore = 0;

	public static long gameId;

	public static Game game;

	public Board board;

	static RumbleDataSource rumbleDataSource;

	public static TextView gameTimer;
	private Typeface tf;

	private long elapsedTime;
	private long startTime;
	/**
	 * Round length in seconds.
	 */
	private static final int gameTime = 120;
	private Handler handlerEvent;
	/**
	 * Seconds left, recomputed from the clock on each tick; it goes negative once the round is
	 * over.
	 */
	private int time = gameTime;
	private long practiceBoardSeed;
	private boolean isPractice = false;
	private int language;

	private Round round;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rumbleDataSource = RumbleDataSource.getInstance();

		playerMoves = new ArrayList<Move>();
		playerWords = new HashSet<String>();

		Bundle bundle = getIntent().getExtras();

		// Determine if this is a practice board or a game
		if (bundle.getBoolean("practice")) {
			isPractice = true;
		}

		// These fields are static and outlive the activity, so each new round resets them here.
		bestWordScore = 0;
		bestWord = "";
		longestWord = "";
		longestWordLength = 0;
		totalScore = 0;

		// Practice uses a random board in the current language, numbered round 1; a real game uses
		// its current round number as the index into its rounds list.
		if (isPractice) {
			board = RumbleDataSource.getInstance().getRandomBoardForLanguage(getApplicationContext(),
					RumbleDataSource.getInstance().getCurrentLanguageId());
			practiceBoardSeed = board.getBoardSeed();
			language = RumbleDataSource.getInstance().getCurrentLanguageId();
			board.setRound(1);
		} else {
			game = (Game) bundle.getSerializable("game");
			gameId = game.getGameId();
			roundId = game.getRound();
			round = game.getRounds().get(game.getRound());

			board = round.getBoard(this);
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// 130 dp goes to pixels and is subtracted from the screen height, and the board side is
		// the smaller of width and that height; for example width 1080, height 1920 and 3x density
		// give 390 px, so size = min(1080, 1530) = 1080.
		int px = 130;
		Resources r = getResources();
		int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
		this.max_height = height - offset;

		if (width > max_height) {
			width = max_height;
		}
		size = width;
		Log.d("size", Integer.toString(size));

		setContentView(R.layout.game);

		gameView = findViewById(R.id.gameView);

		gameView.setTiles(board);
		gameView.setDelegate(this);

		// Center the board in the view
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		gameView.setLayoutParams(params);

		tf = Typeface.createFromAsset(getAssets(), "fonts/edgothic.ttf");

		wordScoreTextView = findViewById(R.id.wordScoreTextView);
		wordScoreTextView.setTypeface(tf);
		wordScoreTextView.setVisibility(View.INVISIBLE);

		gameScore = findViewById(R.id.gameScore);
		gameScore.setTypeface(tf);

		theWord = findViewById(R.id.theWord);
		theWord.setVisibility(View.INVISIBLE);

		gameTimer = findViewById(R.id.gameTimer);
		gameTimer.setTypeface(tf);

		gameContext = this;
		background = gameContext.getResources().getDrawable(R.drawable.board_word_background);
		animateTheWord = AnimationUtils.loadAnimation(gameContext, R.anim.move_left_to_right);

		// The Handler is made in onCreate and so runs on the UI thread, where it can set the timer
		// text. Message 1 shows m:ss with the seconds padded, so 65 shows as "1:05". Once time is
		// below zero it shows "0:00" and ends the round.
		this.handlerEvent = new Handler() {
			@Override
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1:
					if (time < 0) {
						GameActivity.this.handlerEvent.removeCallbacks(updateUI);
						gameTimer.setText("0:00");
						startPostGameActivity();
					} else if (time % 60 < 10) {
						gameTimer.setText((time / 60) + ":0" + (time % 60));
					} else {
						gameTimer.setText((time / 60) + ":" + (time % 60));
					}
					break;
				default:
					super.handleMessage(m);
					break;
				}
			}
		};

		// Time counts from here, after setup. Earlier pending ticks are removed before the first
		// one, 100 ms out, so only one chain of ticks runs.
		startTime = new Date().getTime();
		this.handlerEvent.removeCallbacks(updateUI);
		this.handlerEvent.postDelayed(updateUI, 100);
		SoundManager.getInstance().playSound(R.raw.startgame);
	}

	// A timer to keep track of the game
	private Runnable updateUI = new Runnable() {
		public void run() {
			// Get a hold on the time from the timer
			elapsedTime = new Date().getTime() - startTime;
			// Elapsed milliseconds are cast to int before dividing, so 61500 ms gives 61 s and
			// time 59.
			time = gameTime - ((int) elapsedTime / 1000);

			// In the last 15 seconds the two tick sounds alternate by parity; once time is below
			// zero the end sound plays.
			if (time < 16 && time >= 0 && time % 2 == 0) {
				SoundManager.getInstance().playSound(R.raw.tick_0);
			} else if (time < 16 && time >= 0 && time % 2 == 1) {
				SoundManager.getInstance().playSound(R.raw.tick_1);
			} else if (time < 0) {
				SoundManager.getInstance().playSound(R.raw.endgame);
			}

			// Send a message to update the timer
			Message m = new Message();
			m.what = 1;
			GameActivity.this.handlerEvent.sendMessage(m);

			// At time -1 this reposts, but the handler's removeCallbacks drops that pending repost
			// when it handles the same tick's message, so the loop stops.
			if (time >= -1) {
				GameActivity.this.handlerEvent.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Results from RumbleDataSource, such as the playRound submission, are not acted on here.
	 */
	@Override
	public void callDone(RumbleResult result) {
	}

	// Stop Back-button
	@Override
	public void onBackPressed() {
	}

	// Game is over. Show all the stats. User goes to PostRoundActivity when done
	private void startPostGameActivity() {
		LinearLayout briefSummaryView = findViewById(R.id.briefSummary);

		// Words found compared with all words the board allows, for the summary text.
		int myWordsFound = playerMoves.size();
		int allWordsAvailable = board.getAllWordsForBoard().size();

		TextView briefRoundSummary = findViewById(R.id.timesUp);
		briefRoundSummary.setText(R.string.times_up);
		briefRoundSummary.setTypeface(tf);

		TextView wordsFoundSummary = findViewById(R.id.superFastGameSummary);
		String summary = getResources().getString(R.string.you_got__out_of__possible_words, myWordsFound,
				allWordsAvailable);
		wordsFoundSummary.setText(summary);
		wordsFoundSummary.setTypeface(tf);
		briefSummaryView.setVisibility(View.VISIBLE);

		// Add All data to the round object if not a practice round
		if (!isPractice) {
			try {
				round.setBestWordScore(bestWordScore);
				round.setLongestWord(longestWord);
				round.setBestWord(bestWord);
				round.setWordsInRound(playerMoves.size());

				// The score and moves go to whichever player slot matches the current user's id.
				if (game.getMe().getUserId() == game.getPlayer1User().getUserId()) {
					round.setPlayer1MovesAsList(playerMoves);
					round.setPlayer1Score(totalScore);
				} else {
					round.setPlayer2MovesAsList(playerMoves);
					round.setPlayer2Score(totalScore);
				}
				// This activity is passed as both arguments.
				RumbleDataSource.getInstance().playRound(round, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Show the summary briefly and then go to PostRoundActivity
		Intent postRoundIntent = new Intent(GameActivity.this, PostRoundActivity.class);

		// Practice passes language, seed and a new Round built from the moves; a real game passes
		// the game, its id, the filled-in round and the round number.
		if (isPractice) {
			postRoundIntent.putExtra("practice", isPractice);
			postRoundIntent.putExtra("language", language);
			postRoundIntent.putExtra("seed", practiceBoardSeed);
			postRoundIntent.putExtra("round", new Round(language, board.getBoardSeed(), playerMoves));
		} else {
			postRoundIntent.putExtra("game", game);
			postRoundIntent.putExtra("game_id", gameId);
			postRoundIntent.putExtra("round", round);
			postRoundIntent.putExtra("roundId", roundId);
		}

		showBriefDisplay(postRoundIntent);
	}

	// Calculate score and play sounds
	@Override
	public void processWord(int[] selectedPoints) {
		// An empty selection is ignored.
		if (selectedPoints.length > 0) {
			String theSelectedWord = board.getWordForSequence(selectedPoints);
			theWord.setVisibility(View.VISIBLE);
			theWord.setText(theSelectedWord);

			// A word counts only if the board accepts it and it wasn't found earlier; the Move
			// stores letter score plus length score.
			if (board.isWord(theSelectedWord) && !(playerWords.contains(theSelectedWord))) {

				Move move = new Move(selectedPoints, board.getWordForSequence(selectedPoints),
						(board.getScoreForSequence(selectedPoints) + board.getLengthScoreForSequence(selectedPoints)));
				Log.d("Move Sequence", move.getSequence() + "");
				Log.d("Move Word", move.getWord() + "");
				Log.d("Move Score", move.getScore() + "");

				playerWords.add(theSelectedWord);
				playerMoves.add(move);

				// Same sum as in the Move. Over 15 plays correct3, 6 to 15 plays correct2, and 5
				// or less plays correct; for example 12 plays correct2.
				int score = board.getScoreForSequence(selectedPoints) + board.getLengthScoreForSequence(selectedPoints);

				// Set sound depending on score
				if (score > 15) {
					SoundManager.getInstance().playSound(R.raw.correct3);
				} else if (score > 5) {
					SoundManager.getInstance().playSound(R.raw.correct2);
				} else {
					SoundManager.getInstance().playSound(R.raw.correct);
				}

				wordScoreTextView.setVisibility(View.VISIBLE);
				wordScoreTextView.setText("+" + (Integer.toString(score)));

				totalScore += score;

				gameScore.setText(String.valueOf(totalScore));

				// Keep track of best word
				if (score > bestWordScore) {
					bestWordScore = score;
					bestWord = theSelectedWord;
				}

				if (theSelectedWord.length() > longestWordLength) {
					longestWord = theSelectedWord;
					longestWordLength = theSelectedWord.length();
				}

			} else {
				// A repeat plays the repeat sound with no animation; any other rejected word plays
				// the error sound and slides the word across.
				wordScoreTextView.setVisibility(View.GONE);

				if (playerWords.contains(theSelectedWord)) {
					SoundManager.getInstance().playSound(R.raw.repeat);
				} else {
					SoundManager.getInstance().playSound(R.raw.error);
				}

				if (!(playerWords.contains(theSelectedWord))) {
					theWord.setAnimation(animateTheWord);
					animateTheWord.start();
				}
			}
		}
	}

	// Show the game summary for 5 seconds before going to the postroundacitivty
	public void showBriefDisplay(final Intent intent) {
		// This timed task quits the current activity
		TimerTask quittingTime = new TimerTask() {
			// Runs on the Timer's own thread 5000 ms after scheduling, then starts the next screen
			// and finishes this one.
			public void run() {
				startActivity(intent);
				finish();
			}
		};

		// Scheduled to be launched 5*1000 ms from now.
		new Timer().schedule(quittingTime, 5000);
	}
}
