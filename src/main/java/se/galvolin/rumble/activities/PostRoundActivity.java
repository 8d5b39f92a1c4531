package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.ad.AdConfiguration;
import se.galvolin.rumble.adapters.PostRoundGridViewAdapter;
import se.galvolin.rumble.adapters.StringWheelAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.SQLiteHelper;
import se.galvolin.rumble.util.Solver;
import se.galvolin.rumble.util.UALibHelper;
import se.galvolin.rumble.view.AvatarView;
import se.galvolin.rumble.view.WheelView;

public class PostRoundActivity extends RumbleBaseActivity implements IRumbleDelegate {

    // ===========================================================
    // Constants
    // ===========================================================
    protected static final String TAG = "PostRoundActivity";
    /**
     * Header modes passed to makeSpecifiedHeaderVisibleAndHideSiblings.
     */
    protected static final int PRACTICE = 0;
    protected static final int NORMAL = 1;
    protected static final int ALL_WORDS = 2;

    // ===========================================================
    // Fields
    // ===========================================================
    Context activityContext;

    // Cell size of the mini grid in dp
    private final float cellSizeDP = 25f;

    private InterstitialAd mInterstitialAd;
    private boolean mExitOnPause = false;

    // Keeps track of whether the user played a practice round
    private boolean isPractice = false;

    private Dialog loadingdialog;

    // Sets of moves without duplicates
    Set<Move> playersMovesNoDuplicates = new HashSet<Move>();
    Set<Move> allplayersMovesNoDuplicates = new HashSet<Move>();

    // So the game models/classes can be used in this activity
    private User playerOne;
    private User playerTwo;
    public Game game;
    public Round round;
    public Board board;

    public List<Move> playerOneMoves = new ArrayList<Move>();
    public List<Move> playerTwoMoves = new ArrayList<Move>();

    // The adapters used by the mini grid and the wheel
    private PostRoundGridViewAdapter adapter;
    private StringWheelAdapter foundWordsSpinnerWheel;

    // The wheel of words
    public WheelView wordList;

    // List of all moves found by a solver
    public List<Move> allMoves = new ArrayList<Move>();

    // Extras passed in with the intent
    Bundle bundle;

    // Mini grid showing the selected word
    private GridView miniGrid;

    // Highest word score found so far, used when sorting the words by score
    public int bestScoreAchieved = 0;

    // Whether this screen was opened from the game preview
    private boolean cameFromGamePreview = false;

    // Word directories: the words played by the players (short) and all words on the board (long)
    private HashMap<String, Map<String, Object>> shortMoveDirectory = new HashMap<String, Map<String, Object>>();
    private HashMap<String, Map<String, Object>> longMoveDirectory = new HashMap<String, Map<String, Object>>();

    // The sorted list of the words, sorted by each word's highest score
    private List<String> shortDescendingScoreKeyList = new ArrayList<String>();
    private List<String> longDescendingScoreKeyList = new ArrayList<String>();
    public String harmlessTestString;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    // Forces a data update, callDone is called when it is finished
    private void refreshData() {
        RumbleDataSource.getInstance().forceUpdateData(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super is called first
        super.onCreate(savedInstanceState);
        activityContext = this;
        mExitOnPause = false;

        // Need extras
        bundle = this.getIntent().getExtras();
        // The intent must carry extras; without them getExtras returns null and reading from
        // bundle fails.
        isPractice = bundle.getBoolean("practice");
        cameFromGamePreview = bundle.getBoolean("camefromgamepreview", false);

        // put everything on screen
        setContentView(R.layout.post_round);
        prepareRegularViewOrPracticeView();

        // Track a pageview
        trackPageView("/game/roundEnd/normal");

        // get the ad config service and send request for the new ad
        try {
            // No interstitial is created for licensed users. Any failure while reading the ad
            // configuration is ignored and leaves mInterstitialAd null.
            if (!GameListActivity.isLicensed()) {
                AdConfiguration adConfiguration = new AdConfiguration();
                if(adConfiguration.readConfiguration(this)) {
                  mInterstitialAd = new InterstitialAd(this, adConfiguration.getPlacementId(AdConfiguration.Placements.GameSummary));  
                  mInterstitialAd.loadAd(new AdRequest());
                  mInterstitialAd.isReady();
                }
            }
        } catch (Exception e) {
        }

        // Without a stored user the activity finishes; the rest of onCreate still runs before that
        // takes effect.
        if (RumbleDataSource.getInstance().readUser() == null) {
            softReboot();
            finish();
        }

        // Set the font for all the things
        LinearLayout rootLinearLayout = findViewById(R.id.gameScreen);
        // Fonts are changed from the parent of the root layout, so views beside gameScreen are
        // covered too.
        ViewGroup parent = (ViewGroup) rootLinearLayout.getParent();
        changeFonts(parent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set by exit when an interstitial is shown; it is reset first so the finish happens only
        // once.
        if (mExitOnPause) {
            mExitOnPause = false;
            finish();
        }
    }

    @Override
    public void onResume() {
        // super first
        super.onResume();

        // Ok, this method does a lot of things, mostly concerning populating the PostRound view with 
        // all the data from the game that just ended, then it handles the move directory which is necessary for words spinner, 
        // and then the bottom tabs which controls the actual view of the found words and the whole board of words.
        if (!isPractice) {
            // Order matters: setRound must run before setBoard, which reads the board from round,
            // and setGame and setRound must run before setPlayers.
            setGame();
            setRound();
            setBoard();
            setPlayers();
            setRoundDisplay();
        } else {
            setPracticeRound();
            setPracticeBoard();
            setPracticePlayerOne();
            setPracticeRoundDisplay();
        }
        // Must run after the round and board are set and before descendingScoreList, which relies
        // on the bestScoreAchieved raised here. The found words list holds my moves and the
        // opponent's moves.
        shortMoveDirectory = createWordListWithNoDuplicatesFromSortedMoveList(shortMoveDirectory, playerTwoMoves);
        shortDescendingScoreKeyList = descendingScoreList(shortMoveDirectory);
        setUpSpinnerWheel(shortDescendingScoreKeyList, shortMoveDirectory, 333);
        setUpBottomTabs();
        // Achievements are checked only after a round just ended, not when opened from the game
        // preview. Because this is in onResume, the check repeats on every resume.
        if (!cameFromGamePreview) {
            SQLiteHelper sql = new SQLiteHelper(this);
            AchievementManager.unlockOrdinaryAchievement("DICTIONARY", sql.getWordCount(), this, getApplicationContext());
            sql.close();
            if (AchievementManager.getNewAchievementCount() > 0) {
                startActivity(new Intent(this, NewAchievementActivity.class));
            }
        }
    }

    /**
     * Orders directory keys by their "bestScorePossible", highest first, by counting down from
     * bestScoreAchieved to 1. It must run after createWordListWithNoDuplicatesFromSortedMoveList,
     * so that bestScoreAchieved already covers every entry. Words scoring 0 or less are never
     * listed. Words with equal scores come out in HashMap key order. Example: CAT=5, DOG=5 and
     * AXE=9 with bestScoreAchieved 9 give AXE first, then CAT and DOG in map order.
     */
    private List<String> descendingScoreList(HashMap<String, Map<String, Object>> directory) {
        List<String> descendingKeyList = new ArrayList<String>();
        Set<String> directoryKeys = directory.keySet();
        // bestScoreAchieved is shared by both directories and never reset, so this always starts
        // at the highest score seen in this activity.
        for (int i = bestScoreAchieved; i > 0; i--) {
            for (String key : directoryKeys) {
                if (((Integer) directory.get(key).get("bestScorePossible")).intValue() == i && !descendingKeyList.contains(key)) {
                    descendingKeyList.add(key);
                }
            }
        }
        return descendingKeyList;
    }

    // =======================================
    // Post round set up methods
    // =======================================

    // This method determines if the screen shows details for practice game or for Rumble game
    public void prepareRegularViewOrPracticeView() {
        if (isPractice) {
            makeSpecifiedHeaderVisibleAndHideSiblings(PRACTICE);
        } else {
            makeSpecifiedHeaderVisibleAndHideSiblings(NORMAL);
        }
    }

    public void setGame() {
        game = (Game) bundle.getSerializable("game");
    }

    public void setRound() {
        round = (Round) bundle.getSerializable("round");
    }

    public void setBoard() {
        board = round.getBoard(this);
    }

    public void setPlayers() {
        playerOne = game.getMe(); // Me
        playerTwo = game.getOpponent(); // Opponent

        playerOneMoves = round.getMyMoves();
        playerTwoMoves = round.getOpponentMoves(); // moves played by player two (opponent of player one)

        setPlayerText(playerOne, R.id.player1name, R.id.player1words, playerOneMoves);
        // Sets view for player one a.k.a. current player
        setPlayerAvatar(R.id.player1avatar, RumbleDataSource.getInstance().readUser());

        setPlayerText(playerTwo, R.id.player2name, R.id.player2words, playerTwoMoves);
        // Sets view for player two a.k.a opponent
        setPlayerAvatar(R.id.player2avatar, game.getOpponent());
    }

    // Sets this: Round 123
    public void setRoundDisplay() {
        TextView roundText = findViewById(R.id.roundText);
        Log.d("Current Round", "Round:" + game.getRound());
        // The stored round is shown plus one, so round 0 is displayed as round 1.
        int display_round = round.getRound() + 1;
        roundText.setText(getResources().getString(R.string.round_, display_round));
    }

    public int getMoveScore(int[] move) {
        return (board.getScoreForSequence(move) + board.getLengthScoreForSequence(move));
    }

    public String getMoveWord(Move move) {
        return board.getWordForSequence(move.getSequence());
    }

    // =======================================
    // Setup Practice's post round
    // =======================================
    public void setPracticeRound() {
        // Practice's round
        round = (Round) bundle.getSerializable("round");
    }

    public void setPracticeBoard() {
        // Practice's Board
        board = round.getBoard(activityContext);
    }

    // ============
    // Using the solver
    // ============

    public synchronized void setAllMoves() {
        // allMoves and longDescendingScoreKeyList are filled only while they are empty, so solving
        // happens once and later switches to the all words tab reuse them. This runs on the worker
        // thread started by switchToAllWords.
        if (!isPractice) {
            Solver solver = new Solver(activityContext, game.getLanguage(), game.getDictionaryVersion());
            if (allMoves.isEmpty()) {
                allMoves = solver.solveBoardForMoves(board);
            }
        } else {
            if (allMoves.isEmpty()) {
                allMoves = board.getAllMovesForBoard();
            }
        }
        // Merged again on every call; words already present go through the update branch.
        longMoveDirectory = createWordListWithNoDuplicatesFromSortedMoveList(longMoveDirectory, allMoves);
        if (longDescendingScoreKeyList.size() == 0) {
            longDescendingScoreKeyList = descendingScoreList(longMoveDirectory);
        }
        Log.d("DONE", "DONE");
    }

    // returns total score (letters and word length points combined)
    public int getRealScore(int[] sequence) {
        // Letter points plus length points, e.g. 7 letter points and 3 length points give 10;
        // getMoveScore gives the same sum.
        return board.getScoreForSequence(sequence) + board.getLengthScoreForSequence(sequence);
    }

    // Creates a directory of unique words from my moves and the given moves,
    // keeping each word's best scoring move and each player's score for the word
    public HashMap<String, Map<String, Object>> createWordListWithNoDuplicatesFromSortedMoveList(HashMap<String, Map<String, Object>> moveDirectory, List<Move> notMyMoves) {
        Set<Move> playersMovesNoDuplicates = new HashSet<Move>();
        List<Move> myMoves = round.getMyMoves();
        playersMovesNoDuplicates.addAll(myMoves);
        playersMovesNoDuplicates.addAll(notMyMoves);
        for (Move move : playersMovesNoDuplicates) {
            int[] moveSequence = move.getSequence();
            String moveWord = board.getWordForSequence(moveSequence); // The "word" string comes from this.
            int score = getRealScore(moveSequence);
            // Raised here for every move so that descendingScoreList can start its countdown from
            // this value.
            if (score > bestScoreAchieved) {
                bestScoreAchieved = score;
            }
            if (!moveDirectory.containsKey(moveWord)) {
                Map<String, Object> wordInfo = new HashMap<String, Object>();
                wordInfo.put("sequence", moveSequence);
                wordInfo.put("move", move);
                wordInfo.put("bestScorePossible", score);
                wordInfo.put("myScore", wordScoreForPlayer(move, moveSequence, myMoves));
                wordInfo.put("notMyScore", wordScoreForPlayer(move, moveSequence, notMyMoves));
                moveDirectory.put(moveWord, wordInfo);
            } else {
                Map<String, Object> wordInfo = moveDirectory.get(moveWord);
                int currentBestWordScore = (Integer) wordInfo.get("bestScorePossible");
                int myCurrentScore = (Integer) wordInfo.get("myScore");
                int notMyCurrentScore = (Integer) wordInfo.get("notMyScore");

                // Example: a word stored with myScore 6 is met again through a move worth 9. If
                // that move is in myMoves, myScore becomes 9; otherwise 6 is kept.
                if (myCurrentScore <= score) {
                    myCurrentScore = doubleCheckMove(myCurrentScore, move, myMoves);
                }
                if (notMyCurrentScore <= score) {
                    notMyCurrentScore = doubleCheckMove(notMyCurrentScore, move, notMyMoves);
                }
                // Only a strictly higher score replaces the stored move, so among equal scoring
                // paths the first one iterated stays.
                if (currentBestWordScore < score) {
                    // if the score is higher than the other score, then put that word in!
                    wordInfo.put("bestScorePossible", score);
                    wordInfo.put("move", move);
                    wordInfo.put("sequence", moveSequence);
                }
                // The rest of these guys will always be overwritten
                wordInfo.put("myScore", myCurrentScore);
                wordInfo.put("notMyScore", notMyCurrentScore);
                moveDirectory.put(moveWord, wordInfo);
            }
        }
        return moveDirectory;
    }

    public int doubleCheckMove(int currentScore, Move move, List<Move> myMoves) {
        // Gives this move's full score if the list holds it, otherwise keeps currentScore.
        return myMoves.contains(move) ? getRealScore(move.getSequence()) : currentScore;
    }

    public int wordScoreForPlayer(Move move, int[] moveSequence, List<Move> playerMoves) {
        // 0 marks a word this player did not play.
        return playerMoves.contains(move) ? getRealScore(moveSequence) : 0;
    }

    // Sets up the wheel in the post game view
    // bigOrSmall selects the listener: 333 for the found words, 666 for all words
    public void setUpSpinnerWheel(List<String> keyList, HashMap<String, Map<String, Object>> moveDirectory, int bigOrSmall) {
        // An empty directory disables the wheel. Otherwise the first key, the highest scoring
        // word, is shown at once, and keyList.get(0) needs the key list to be non-empty whenever
        // the directory is.
        foundWordsSpinnerWheel = new StringWheelAdapter(keyList, moveDirectory);
        wordList = findViewById(R.id.wordList); // The scroll
        wordList.setWordList(keyList);
        wordList.setAdapter(foundWordsSpinnerWheel);

        if (moveDirectory.size() == 0) {
            // If there aren't any words to show, disable the wheel
            wordList.setDisabled(true);
        } else {
            // Otherwise, display the first word, its BOARD, etc.
            int[] move = (int[]) moveDirectory.get(keyList.get(0)).get("sequence");
            String word = keyList.get(0);
            setTheMoves(move);
            updateTextViews(move, word);
        }
        // 333 attaches wheelListener and 666 allwheelListener; any other value keeps the current
        // listener.
        if (bigOrSmall == 333) {
            wordList.setOnItemChangedListener(wheelListener);
        } else if (bigOrSmall == 666) {
            wordList.setOnItemChangedListener(allwheelListener);
        }
    }

    public void setUpBottomTabs() {
        // Sets the texts of the found words tab and the all words tab
        TextView foundWords = findViewById(R.id.tabLeftText);
        foundWords.setText(activityContext.getText(R.string.found_words));
        setAllWordsText();
    }

    // Set up practice's player - not much data, just to get the player's total score (no opponent)
    public void setPracticePlayerOne() {
        playerOne = RumbleDataSource.getInstance().readUser();
        playerOneMoves = round.getMyMoves();

        calculatePlayerScore(playerOneMoves);
        setPracticeText();
    }

    // Calculates the practice round's score from the player's moves
    public void calculatePlayerScore(List<Move> playerMoves) {
        int score = 0;
        // Example: practice moves worth 5 and 8 give player one a score of 13.
        for (Move move : playerMoves) {
            score += getRealScore(move.getSequence());
        }
        round.setPlayer1Score(score);
    }

    public void setPracticeText() {
        TextView practice = findViewById(R.id.practiceText);
        practice.setText(activityContext.getResources().getString(R.string.practice_mode));
        TextView points = findViewById(R.id.points);
        points.setText(activityContext.getResources().getString(R.string._points, round.getMyScore()));
        TextView words = findViewById(R.id.practiceWords);
        words.setText(activityContext.getResources().getString(R.string._words, playerOneMoves.size()));
    }

    // ================
    // Set up methods
    //  =============
    public void setPlayerOneAvatar() {
        ImageView currentPlayerAvatarHolder = findViewById(R.id.allWordsAvatar);
        try {

            ((AvatarView) currentPlayerAvatarHolder).loadUserAvatar(RumbleDataSource.getInstance().readUser(), activityContext);
        } catch (NullPointerException e) {
            // Falls back to the default avatar when loading throws a NullPointerException.
            currentPlayerAvatarHolder.setImageBitmap(Avatar
                    .getDefaultAvatar(getBaseContext()));
        }
    }

    // set the text of player, namely his name, and number of words played (or waiting)
    public void setPlayerText(User player, int playerNameTextViewId,
                              int playerWordsTextViewId, List<Move> playerMoves) {
        TextView playerName = findViewById(playerNameTextViewId);
        String name = (player.getUsername()).toUpperCase();
        playerName.setText(name);
        TextView playerWords = findViewById(playerWordsTextViewId);
        // Only the opponent can show "waiting"; a player whose id matches game.getMe() always gets
        // a word count.
        if (player.getUserId() != game.getMe().getUserId()
                && !round.isOpponentDone()) {
            playerWords.setText(getString(R.string.waiting));
        } else {
            playerWords.setText(getString(R.string._words, playerMoves.size()));
        }
    }

    // Set the avatar for this particular user
    public void setPlayerAvatar(int viewId, User user) {
        ((AvatarView) findViewById(viewId)).loadUserAvatar(user, activityContext);
    }

    // Sets this: Round 1
    public void setPracticeRoundDisplay() {
        TextView roundText = findViewById(R.id.roundText);
        roundText.setText(getResources().getString(R.string.round_, 1));
    }

    // Top card text: the word and its scores
    public void updateTextViews(int[] sequence, String word) {
        TextView theWordOnTheGrid = findViewById(R.id.theWordOnTheGrid);
        TextView wordScore = findViewById(R.id.wordScore);
        TextView wordLengthScore = findViewById(R.id.wordLengthScore);
        TextView totalWordScore = findViewById(R.id.totalWordScore);

        // The two parts are shown separately and then summed, matching getRealScore.
        int sequenceScore = board.getScoreForSequence(sequence);
        int lengthScore = board.getLengthScoreForSequence(sequence);

        theWordOnTheGrid.setText(word);
        wordScore.setText(getApplicationContext().getResources().getString(R.string._letter_points, sequenceScore));
        wordLengthScore.setText(getApplicationContext().getResources().getString(R.string._length_points, lengthScore));
        totalWordScore.setText(getApplicationContext().getResources().getString(R.string._points, sequenceScore + lengthScore));
    }

    public void setTheMoves(int[] move) {
        miniGrid = findViewById(R.id.wordSummaryGrid);
        // The 25 dp cell size converted to pixels for the grid adapter.
        int gridSize = (int) (UALibHelper.dpToPixels(this.cellSizeDP, getResources()));
        adapter = new PostRoundGridViewAdapter(this, move, gridSize, board);
        miniGrid.setAdapter(adapter);
    }

    // =======================================
    // XML Display methods
    // =======================================

    // Makes the specified header visible and hides its siblings
    // where 0 is practice mode, 1 is normal mode and 2 is "all words" mode"
    public void makeSpecifiedHeaderVisibleAndHideSiblings(int viewToShow) {
        RelativeLayout practiceHeader = findViewById(R.id.post_round_header_practice);
        RelativeLayout allWordsHeader = findViewById(R.id.post_round_header_all);
        RelativeLayout normalGameHeader = findViewById(R.id.post_round_header_normal);

        final int VISIBLE = RelativeLayout.VISIBLE;
        final int GONE = RelativeLayout.GONE;

        // Start with "all gone"
        normalGameHeader.setVisibility(GONE);
        allWordsHeader.setVisibility(GONE);
        practiceHeader.setVisibility(GONE);

        switch (viewToShow) {
            case PRACTICE:
                practiceHeader.setVisibility(VISIBLE);
                break;
            case NORMAL:
                normalGameHeader.setVisibility(VISIBLE);
                break;
            case ALL_WORDS:
                allWordsHeader.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    // Back button clicked
    public void leavePostGame(View v) {
        // After a finished round, the game lists are refreshed first (message 1) and exit runs
        // when that completes. From the game preview it exits directly.
        if (!cameFromGamePreview) {
            handler.sendEmptyMessage(1);
        } else {
            exit();
        }
    }

    /**
     * A ready interstitial is shown instead of finishing right away, and mExitOnPause makes
     * onPause finish this activity once the ad covers it. Any exception here, including
     * mInterstitialAd never having been created, still finishes.
     */
    private void exit() {
        try {
            if (!cameFromGamePreview && !GameListActivity.isLicensed() && mInterstitialAd.isReady()) {
                mInterstitialAd.show();
                mExitOnPause = true;
                trackPageView("/ad/gameSummary/interstitial/adReady");
            } else {
                finish();
                if (!mInterstitialAd.isReady())
                    trackPageView("/ad/gameSummary/interstitial/adNotReady");
            }
        } catch (Exception e) {
            finish();
        }
    }

    // Switches to the found words tab
    public void switchToFoundWords(View v) {
        setUpSpinnerWheel(shortDescendingScoreKeyList, shortMoveDirectory, 333);
        changeTabsBackground(R.drawable.post_round_tab_left_active);
        prepareRegularViewOrPracticeView();
    }

    // Click on the right side button
    public void switchToAllWords(View v) {
        if (GameListActivity.isLicensed()) {
            // The right tab shows the loading text until the solved list is shown.
            setLoadingText(R.string.loading);
            // Solving runs off the main thread; message 3 brings the view updates back through
            // handler.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    setAllMoves();
                    handler.sendEmptyMessage(3);
                }
            };
            thread.start();
        } else {
            // Players without a license get an upgrade prompt instead; the positive button opens
            // the premium URL.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.all_words_is_a_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getResources().getString(R.string.upgrade_to_premium), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Rumble.getPremiumURL()));
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();

        }
    }

    // Changes the background of the tabs
    public void changeTabsBackground(int imageId) {
        findViewById(R.id.postTabs).setBackgroundResource(imageId);
    }

    private void setLoadingText(int loading) {
        TextView loadingTextView = findViewById(R.id.tabRightText);
        loadingTextView.setText(getResources().getString(loading));
    }

    // Displays text: All words 1234
    private void setAllWordsText() {
        TextView allWords = findViewById(R.id.tabRightText);
        Resources res = activityContext.getResources();
        // Counts the board's word list from getAllWordsForBoard, which is separate from allMoves.
        allWords.setText(res.getString(R.string.all_words_, board.getAllWordsForBoard().size()));
    }

    public void setAllWordsHeaderViews() {
        setPlayerOneAvatar();

        TextView myName = findViewById(R.id.allWordsPlayerName);
        if (!isPractice) {
            myName.setText(game.getMe().getUsername().toString().toUpperCase());
            Log.d("POSTGAME", "Setting name for player (not practice)");
        } else {
            myName.setText(RumbleDataSource.getInstance().readUser().getUsername().toString().toUpperCase());
            Log.d("POSTGAME", "Setting name for player (practice)");
        }

        TextView allWords = findViewById(R.id.allWordsText);
        allWords.setText(activityContext.getResources().getString(R.string.all_words));

        TextView myWordCount = findViewById(R.id.allWordsPlayerWordCount);
        myWordCount.setText(this.getString(R.string._words, playerOneMoves.size()));
    }

    // ===========================================================
    // WHEEL EVENT HANDLERS
    // ===========================================================

    public WheelView.OnItemChangedListener wheelListener = new WheelView.OnItemChangedListener() {
        public void onItemChanged(int id) {
            // id indexes shortDescendingScoreKeyList, which must be the same list that
            // setUpSpinnerWheel gave the wheel.
            Move move = (Move) shortMoveDirectory.get(shortDescendingScoreKeyList.get(id)).get("move");
            String word = shortDescendingScoreKeyList.get(id);
            setTheMoves(move.getSequence());
            // setTheMoves has just set a new adapter, so this refresh acts on that one.
            adapter.notifyDataSetChanged();
            updateTextViews(move.getSequence(), word);
            Log.d("CURRENTLY SELECTED ITEM", "" + id);
            Log.d("CURRENTLY SELECTED ITEM", "" + board.getWordForSequence(move.getSequence()));
        }
    };

    public WheelView.OnItemChangedListener allwheelListener = new WheelView.OnItemChangedListener() {
        public void onItemChanged(int id) {
            // id indexes longDescendingScoreKeyList, which must be the same list that
            // setUpSpinnerWheel gave the wheel.
            Move move = (Move) longMoveDirectory.get(longDescendingScoreKeyList.get(id)).get("move");
            String word = longDescendingScoreKeyList.get(id);
            setTheMoves(move.getSequence());
            adapter.notifyDataSetChanged();
            updateTextViews(move.getSequence(), word);
            Log.d("CURRENTLY SELECTED ITEM", "" + id);
            Log.d("CURRENTLY SELECTED ITEM", "" + board.getWordForSequence(move.getSequence()));
        }
    };

    /**
     * Created on the main thread, so messages posted from the solver thread or from callDone are
     * handled there. Message 1 shows the loader and refreshes data, 2 closes it and leaves, and 3
     * shows the all words tab.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /**
                     * Show the loader dialog
                     */

                    loadingdialog = new Dialog(activityContext, R.style.CustomDialogTheme);
                    loadingdialog.setContentView(R.layout.gamelistloader);
                    TextView text = loadingdialog.findViewById(R.id.gamelistloader_text);
                    text.setText(activityContext.getResources().getString(R.string.loading));
                    text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/edgothic.ttf"));
                    loadingdialog.setCancelable(true);
                    loadingdialog.show();
                    // Cancelling the loader finishes the activity without waiting for the refresh.
                    loadingdialog.setOnCancelListener(new Dialog.OnCancelListener() {
                        public void onCancel(DialogInterface d) {
                            finish();
                        }
                    });
                    // callDone answers this refresh by posting message 2, which closes the loader
                    // and calls exit.
                    refreshData();

                    break;
                case 2:
                    try {
                        if (loadingdialog != null)
                            loadingdialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to dismiss dialog, probably already dismissed or activities changed.");
                    }
                    exit();
                    break;
                case 3:
                    /**
                     * All moves are solved, show the all words tab
                     */
                    changeTabsBackground(R.drawable.post_round_tab_right_active);
                    // Practice rounds keep their own header when switching to all words.
                    if (!isPractice) {
                        makeSpecifiedHeaderVisibleAndHideSiblings(ALL_WORDS);
                        setAllWordsHeaderViews();
                        setAllWordsText();
                    }
                    setUpSpinnerWheel(longDescendingScoreKeyList, longMoveDirectory, 666);

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void callDone(RumbleResult result) {
        UALibHelper.logD(TAG, "Calldone: " + result.getMethod());
        if (result.getException() == null) {
            // Only game list results update the cache.
            if ("readGameLists".equals(result.getMethod()) || "refreshGameLists".equals(result.getMethod())) {
                RumbleDataSource.getInstance().removePushedPendingGames();
                RumbleDataSource.getInstance().storeCachedGameLists(getApplicationContext()); // Save new cache
                UALibHelper.logD("DEBUG", "Update gamelist, Cache saved");
            }
        }
        // Only the refresh started on leaving closes the loader and leaves, whether or not it
        // failed; another reply (an achievement report from onResume) leaves the screen open.
        if ("readGameLists".equals(result.getMethod()) || "refreshGameLists".equals(result.getMethod()))
            handler.sendEmptyMessage(2);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here and does the same as leavePostGame; other keys go to
            // the superclass.
            if (!cameFromGamePreview) {
                handler.sendEmptyMessage(1);
            } else {
                exit();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

}
