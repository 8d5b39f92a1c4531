/*
 * Shows one game as a two-player, three-round scoreboard and acts on it: play, rematch, resign,
 * chat or open a finished round. onCreate reads the game id from the intent extras, and onResume
 * reloads the game from the RumbleDataSource singleton each time, then rebuilds the score texts,
 * the proportional score bars, the chat badge and the button states. Resign and rematch requests
 * pass this activity as the IRumbleDelegate, so their outcome comes back through callDone.
 * callDone tells them apart by method name and closes the screen on success. The loading dialog is
 * created in resignGame and dismissed in callDone, so the two must stay paired.
 */
package se.galvolin.rumble.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.List;

import se.galvolin.rumble.GLES2.GameActivityGles2;
import se.galvolin.rumble.GLES2.Helper;
import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.view.AvatarView;

/**
 * This activity provides the a preview of a single rumble game.
 *
 */
public class GamePreviewActivity extends RumbleBaseActivity implements IRumbleDelegate {

    private static final String TAG = "GamePreviewActivity";
    private Typeface tf;
    private Bundle extras;
	/**
	 * Bar frames, one per player and round: p1 frames show the local user's score (getMyScore) and
	 * p2 frames the opponent's. onResume resizes them and colours them through updateFrames.
	 */
	private FrameLayout p1r1;
	private FrameLayout p2r1;
	private FrameLayout p1r2;
	private FrameLayout p2r2;
	private FrameLayout p1r3;
	private FrameLayout p2r3;
	private Game game;
	private long gameId;
	private TextView p1r1score;
	private TextView p2r1score;
	private TextView p1r2score;
	private TextView p2r2score;
	private TextView p1r3score;
	private TextView p2r3score;
	private TextView meTotalScore;
	private TextView opponentTotalScore;
	private TextView usernameTextView;
	private TextView opponentNameTextView;
	private ImageView myAvatar;
	private ImageView opponentAvatar;
	/**
	 * Per-round scores indexed by round 0..2. They are rebuilt on every resume, and slots for
	 * unplayed rounds stay 0.
	 */
	private long[] player1Scores;
	private long[] player2Scores;
	private Button playButton;
	private Button resignButton;
	private ArrayList<Round> rounds;
	private int player1total;
	private int player2total;
	/**
	 * Pixel size of 60dp, which is the minimum width of a bar. Each bar also gets its share of the
	 * space left over.
	 */
	private int smallContainerWidth;
	private int paddingWidth;
	/**
	 * Final bar widths in pixels per round. A width is only applied to a frame when at least one
	 * player has finished that round.
	 */
	private int[] player1ScoreWidths;
	private int[] player2ScoreWidths;
	private Dialog loadingdialog;
	private Resources res;
	private int smallContainerHeight;
	private Animation halfFaded;
	private Animation notFaded;

	/**
     * The first call to be called when creating the activity.
     * 
     * @param savedInstanceState the bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_preview);
        this.res = getApplicationContext().getResources();
        extras = getIntent().getExtras();
       	// If the id is missing, findGame calls finish, but onCreate still runs to the end and
       	// gameId stays 0.
       	findGame();
       	
       	Log.d("game id", Long.toString(gameId));
        
        tf = Typeface.createFromAsset(getAssets(), "fonts/edgothic.ttf");
        
        LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
        changeFonts((ViewGroup)rootLinearLayout.getParent());
        
        
    }
    
    /**
     * Frames are ordered p1r1, p2r1, p1r2, p2r2, p1r3, p2r3, so even indices are the local
     * player's bars (green) and odd indices the opponent's (red). Every index from nullFromID on
     * loses its background. Example: nullFromID 3 colours p1r1 green, p2r1 red and p1r2 green, and
     * clears p2r2, p1r3 and p2r3. Any value of 6 or more colours all six.
     */
    private void updateFrames(int nullFromID, FrameLayout[] frames){
	   for (int i = 0; i < frames.length; i++){
		   if (i >= nullFromID){
			   Log.d(TAG, "Setting null bar: " + i);
			   frames[i].setBackgroundDrawable(null);
		   } else {
			   Log.d(TAG, "Setting bar: " + i);
			   if (i%2==0){
				   frames[i].setBackgroundDrawable( getResources().getDrawable(R.drawable.green_bar));
			   } else {
				   frames[i].setBackgroundDrawable( getResources().getDrawable(R.drawable.red_bar));
			   }
		   }
		   
		   
	   }
    }

    /**
     * Reloads the game and refreshes the score bars, chat badge and buttons.
     * 
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // A game still pending on the data source is not shown here.
        if (RumbleDataSource.getInstance().isPendingGame(gameId)){
        	finish();
        }
        
        // Two opacity animations, reloaded on every resume. They mark buttons as dimmed (half) or
        // active (full).
        halfFaded = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity_animation_half);
		notFaded = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity_animation_full);
        
        p1r1 = findViewById(R.id.p1r1);
        p2r1 = findViewById(R.id.p2r1);
        
        p1r2 = findViewById(R.id.p1r2);
        p2r2 = findViewById(R.id.p2r2);
        
        p1r3 = findViewById(R.id.p1r3);
        p2r3 = findViewById(R.id.p2r3);
        
        p1r1score = findViewById(R.id.p1r1score);
        p2r1score = findViewById(R.id.p2r1score);
        
        p1r2score = findViewById(R.id.p1r2score);
        p2r2score = findViewById(R.id.p2r2score);
        
        p1r3score = findViewById(R.id.p1r3score);
        p2r3score = findViewById(R.id.p2r3score);
        
        meTotalScore = findViewById(R.id.totalMeTextView);
        opponentTotalScore = findViewById(R.id.totalOpponentTextView);
        usernameTextView = findViewById(R.id.usernameTextView);
        opponentNameTextView = findViewById(R.id.opponentNameTextView);
       
        myAvatar = findViewById(R.id.myAvatarImageView);
        opponentAvatar = findViewById(R.id.opponentAvatarImageView);
        
        // The interleaved order is the one updateFrames expects. The per-player arrays are indexed
        // by round for the width loop.
        final FrameLayout[] frames = new FrameLayout[]{p1r1, p2r1, p1r2, p2r2, p1r3, p2r3};
        final FrameLayout[] player1Frames = new FrameLayout[]{p1r1, p1r2, p1r3};
        final FrameLayout[] player2Frames = new FrameLayout[]{p2r1, p2r2, p2r3};
        
        // Every step up to the catch is best effort: any exception is printed and the badge and
        // button setup below still runs. If readGame throws, game keeps its earlier value, which
        // is null on the first resume.
        try {

        	
        	this.game = RumbleDataSource.getInstance().readGame(this, gameId); 
        	
        	((AvatarView) myAvatar).loadUserAvatar(RumbleDataSource.getInstance().readUser(), getApplicationContext());
        	((AvatarView) opponentAvatar).loadUserAvatar(game.getOpponent(), getApplicationContext());
        	
        	usernameTextView.setText(game.getMe().getUsername().toUpperCase());
			opponentNameTextView.setText(game.getOpponent().getUsername().toUpperCase());
        	
			this.rounds = game.getRounds();
        	
        	// Converts density-independent sizes to pixels. At density 2.0, 60dp becomes 120px,
        	// 10dp becomes 20px and 48dp becomes 96px.
        	this.smallContainerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        	this.paddingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        	this.smallContainerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        	
        	DisplayMetrics metrics= new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	int screenWidth = metrics.widthPixels;
        	
        	this.player1Scores = new long[]{0,0,0};
        	this.player2Scores = new long[]{0,0,0};
        	
        	player1total = 0;
        	player2total = 0;
        	
        	int i;
        	// The local score is always copied. The opponent's score is copied only once both
        	// players have finished that round, so it stays hidden until then.
        	for (i = 0; i < game.getRounds().size(); i++){
        		player1Scores[i] = rounds.get(i).getMyScore();
        		player1total += rounds.get(i).getMyScore();
        		if (rounds.get(i).isMeDone() && rounds.get(i).isOpponentDone()){
        			player2Scores[i] = rounds.get(i).getOpponentScore();
        			player2total += rounds.get(i).getOpponentScore();
        		}
        		
        	}
        	p1r1score.setText(Long.toString(player1Scores[0]));
        	p2r1score.setText(Long.toString(player2Scores[0]));
        	
        	p1r2score.setText(Long.toString(player1Scores[1]));
        	p2r2score.setText(Long.toString(player2Scores[1]));
        	
        	p1r3score.setText(Long.toString(player1Scores[2]));
        	p2r3score.setText(Long.toString(player2Scores[2]));
        	
        	meTotalScore.setText(Integer.toString(player1total));
        	opponentTotalScore.setText(Integer.toString(player2total));
        	
        	player1ScoreWidths = new int[3];
        	player2ScoreWidths = new int[3];
        	
        	float[] player1ScoreScales = new float[3];
        	float[] player2ScoreScales = new float[3];
        	
        	switch (game.getRound()){
        	case 0:
        	  if (!game.getRounds().get(game.getRound()).isMeDone()){
        		p1r1score.setText(res.getString(R.string.your_turn));
        		p2r1score.setText(res.getString(R.string.hidden)); 
        		// With nullFromID 0, all six bars are cleared because nobody has a score yet.
        		updateFrames(0, frames);
        	  } else if (!game.getRounds().get(game.getRound()).isOpponentDone()){
        		 p2r1score.setText(res.getString(R.string.waiting));
        		 updateFrames(1, frames);
        	  }
          	  p1r2score.setText("-");
          	  p2r2score.setText("-");
          	  p1r3score.setText("-");
          	  p2r3score.setText("-");
          	  break;
        	case 1:
        	 if (!game.getRounds().get(game.getRound()).isMeDone()){
               	p1r2score.setText(res.getString(R.string.your_turn));
              	p2r2score.setText(res.getString(R.string.hidden)); 
              	updateFrames(2, frames);
        	 } else if (!game.getRounds().get(game.getRound()).isOpponentDone()){
              	p2r2score.setText(res.getString(R.string.waiting));
              	updateFrames(3, frames);
        	 }
         	 p1r3score.setText("-");
         	 p2r3score.setText("-");
           	  break;
        	case 2:
        	if (!game.getRounds().get(game.getRound()).isMeDone()){
           	   p1r3score.setText(res.getString(R.string.your_turn));
           	   p2r3score.setText(res.getString(R.string.hidden)); 
           	   updateFrames(4, frames);
        	} else if (!game.getRounds().get(game.getRound()).isOpponentDone()){
           	  p2r3score.setText(res.getString(R.string.waiting));
           	  updateFrames(5, frames);
           	  
        	} else {
        		TextView text = findViewById(R.id.text);
        		text.setBackgroundColor(Color.TRANSPARENT);
        		String txt = (String) winOrLost(game, res);
        		updateFrames(10, frames);
        		text.setText( txt );
        	}
           	  break;
          }
          
          // The space between the two minimum-width bars and the padding is split by score share.
          // Example: screen 1080px at density 2.0 leaves 1080-40-240 = 800px. Scores of 300 and
          // 100 give 120+0.75*800 = 720px and 120+0.25*800 = 320px, which together fill the 1040px
          // inside the padding. The scale is the width divided by the minimum width, here 6.0.
          for (i=0; i < 3; i++){
      		if (player1Scores[i] != -1 && player2Scores[i] != -1){
      			if (player1Scores[i] != -1){
      				player1ScoreScales[i] = (smallContainerWidth + (player1Scores[i]/((float) (player1Scores[i]+player2Scores[i])))*(screenWidth-2*paddingWidth-2*smallContainerWidth))/((float) smallContainerWidth);
      				player1ScoreWidths[i] = (int) (smallContainerWidth + (player1Scores[i]/((float) (player1Scores[i]+player2Scores[i])))*(screenWidth-2*paddingWidth-2*smallContainerWidth));

      			}
      			if (player2Scores[i] != -1){
      			player2ScoreScales[i] = (smallContainerWidth + (player2Scores[i]/((float) (player1Scores[i]+player2Scores[i])))*(screenWidth-2*paddingWidth-2*smallContainerWidth))/((float) smallContainerWidth);
      			player2ScoreWidths[i] = (int) (smallContainerWidth + (player2Scores[i]/((float) (player1Scores[i]+player2Scores[i])))*(screenWidth-2*paddingWidth-2*smallContainerWidth));
      			
      			}
      			
      		}
      	}
          
            
            for (i = 0; i < game.getRounds().size(); i++){
          	  if (game.getRounds().get(i).isMeDone() || game.getRounds().get(i).isOpponentDone()){
          	    
          		FrameLayout.LayoutParams player1Params = new FrameLayout.LayoutParams(player1ScoreWidths[i], smallContainerHeight);
          		player1Frames[i].setLayoutParams(player1Params);
          		// The opponent's bar is anchored to the right edge, so the two bars grow towards
          		// each other from opposite sides.
          		FrameLayout.LayoutParams player2Params = new FrameLayout.LayoutParams(player2ScoreWidths[i], smallContainerHeight, Gravity.RIGHT);
          		player2Frames[i].setLayoutParams(player2Params);
          		
          	  }
            }
          
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        TextView chatMessageBadge = findViewById(R.id.chatMessageBadge);
        
        chatMessageBadge.setTypeface(tf);
        if(game == null){
        	Log.e(TAG, "game is NULL!");
        }else{
        	// The badge appears only when there are unread chats, and shows their count.
        	if(game.getNumberUnreadChats() > 0){
	        	chatMessageBadge.setVisibility(View.VISIBLE);
	        	chatMessageBadge.setText(Integer.toString( game.getNumberUnreadChats() ));
        	}else{
        		chatMessageBadge.setVisibility(View.INVISIBLE);
        	}
        }
        
        ImageButton chatButton = findViewById(R.id.chatButton);
        
        try{
            // A negative opponent user id removes the chat button entirely. A null game or
            // opponent lands in the catch, and the button stays.
            if(game.getOpponent().getUserId() < 0){
            	chatButton.setEnabled(false);
            	chatButton.setVisibility(View.GONE);
            }
        }catch(NullPointerException e){
        	Log.w(TAG, "No opponent?", e);
        }
        
     
        if (game == null){
        	finish();
        } else {
      	  	
      	  	playButton = findViewById(R.id.playButton);
      	  	resignButton = findViewById(R.id.resignButton);
      	  	// The buttons have three states. While waiting for the opponent, play is disabled and
      	  	// dimmed and resign stays active. When the game is finished, play becomes rematch and
      	  	// resign is disabled and dimmed. Otherwise both are active.
      	  	boolean waiting = game.isWaitingForOpponent();
      	  	if (waiting) {
      	  		try {
      	  			// If the string cannot be loaded, a dialog asks for a reinstall, and its OK
      	  			// button opens the app's store page and closes this screen.
      	  			playButton.setText(res.getString(R.string.waiting_dots));
      	  		} catch (NullPointerException e){
      	  			Log.e(TAG, "Problem with installation, cant find all resources!", e);
      	  			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      	  			alertDialog.setTitle(R.string.reinstall);
      	  			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      	  					public void onClick(DialogInterface dialog, int which) {
      	  						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
      	  						startActivity(marketIntent);
      	  						finish();
      	  					}
      	  				});
      	  			alertDialog.show();
      	  		}
      	  		playButton.setEnabled(false);
      	  		playButton.setAnimation(halfFaded);
      	  		resignButton.setText(res.getString(R.string.resign));
      	  		resignButton.setEnabled(true);
      	  		resignButton.startAnimation(notFaded);
      	  		
      	  	} else {
      	  		if (game.getState() == Game.STATE_FINISHED) {
      	  				playButton.setText(res.getString(R.string.rematch));
      	  				playButton.setEnabled(true);
          	  			playButton.startAnimation(notFaded);
          	  			resignButton.setText(res.getString(R.string.resign));
          	  			resignButton.setEnabled(false);
          	  			resignButton.startAnimation(halfFaded);
      	  			
      	  		} else {
      	  			playButton.setText(res.getString(R.string.play));
      	  			playButton.setEnabled(true);
      	  			playButton.startAnimation(notFaded);
      	  	  		resignButton.setText(res.getString(R.string.resign));
      	  	  		resignButton.setEnabled(true);
      	  	  		resignButton.startAnimation(notFaded);
      	  			
      	  		}
      	  	}
        	
      	  	try{
      	  		// Preloads a Chartboost interstitial. Any failure is ignored so the screen still
      	  		// works.
      	  		Chartboost.sharedChartboost().cacheInterstitial();
      	  	}catch(Exception e){
      	  		
      	  	}	//Cache interstitial
          }
    }
    
    
    public void showRound(View v) {
     	String tag = (String) v.getTag();
    	int pos = Integer.valueOf(tag);
        Round round = rounds.get(pos-1);
        
        if (round.isMeDone()){
        
        
        Intent postRoundIntent = new Intent(this, PostRoundActivity.class);
        postRoundIntent.putExtra("game", game);
        postRoundIntent.putExtra("game_id", gameId);
        postRoundIntent.putExtra("round", round);
        postRoundIntent.putExtra("round_id", round.getRound());
        postRoundIntent.putExtra("camefromgamepreview", true);
        startActivity(postRoundIntent);
        
        }
    }
    
	/**
	 * Compares the game totals, not the per-round scores shown here. The three comparisons cover
	 * every pair of long values, so the final null is never reached.
	 */
	private CharSequence winOrLost(Game game, Resources res) {
		long opponentScore = game.getOpponentScore();
		long myScore = game.getMyScore();
		
		Log.d("my score", "score" + myScore);
		return opponentScore < myScore ? res.getString(R.string.you_won) :
		(opponentScore == myScore ? res.getString(R.string.its_a_draw) :
			(opponentScore > myScore ? res.getString(R.string.you_lost) :
				null));
	}
    
	/**
	 * Starts a new activity for chatting with your friend about the game
	 */
	public void startChatActivity(View v) {
		Intent chatIntent = new Intent(this, ChatActivity.class);
        // The whole Game object goes into the intent, not just its id.
        chatIntent.putExtra("game", game);
        startActivity(chatIntent);
	}
	
	public void startGameActivity(View v){
	
		// A finished game turns the play button into a rematch request, which is gated by the
		// active-game limits. Otherwise the game opens in the GLES2 activity when the device
		// supports it, or in the older GameActivity.
		if (game.getState() == Game.STATE_FINISHED){
			if (amIAllowed()){
				showRematchDialog();	
			}
		} else{
		
		
		
        if (Helper.hasGLES2support((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))){
 	        Intent gameIntent = new Intent(this, GameActivityGles2.class);
 	        gameIntent.putExtra("game", game);
 	        startActivity(gameIntent);
		} else {
			Intent gameIntent = new Intent(this, GameActivity.class);
			gameIntent.putExtra("game", game);
	        startActivity(gameIntent);
		}
	}
	}
	
	
	
	
	/**
	 * Counts the active games plus the games waiting for an opponent, and separately how many of
	 * them are against this game's opponent, matched by user id. The premium check runs first. An
	 * unlicensed user at the free limit sees only the premium dialog, even if they are also at the
	 * per-opponent limit. Example: a free limit of 3 with 2 active games and 1 waiting blocks the
	 * rematch. Each blocked path shows its own dialog before returning false.
	 */
	private boolean amIAllowed() {
		RumbleDataSource.getInstance().getSettings().getNumberGamesWithSameUser();
		List<Game> activeGames = RumbleDataSource.getInstance().listActiveGames(null);
		List<Game> activeGamesWaitingForResponse = RumbleDataSource.getInstance().listActiveGamesWaitingForOpponent(null);
		
		
		int totalGames = activeGames.size() + activeGamesWaitingForResponse.size(); 
		int thisPlayerGames = 0;
		int i;
		for (i=0; i< activeGames.size(); i++){
			if (activeGames.get(i).getOpponent().getUserId() == game.getOpponent().getUserId()){
				thisPlayerGames++;
			}
		}
		
		for (i=0;i<activeGamesWaitingForResponse.size(); i++){
			if (activeGamesWaitingForResponse.get(i).getOpponent().getUserId() == game.getOpponent().getUserId()){
				thisPlayerGames++;
			}
		}
		
		Log.d("Lockcheck", "Total games: " + totalGames);
		Log.d("Lockcheck", "This player games: " + thisPlayerGames);
		
		boolean pass;
		
		if (!GameListActivity.isLicensed() && totalGames >= RumbleDataSource.getInstance().getSettings().getNumberFreeActiveGames()){
			showPremiumDialog();	
			pass = false;
		} else if (thisPlayerGames >= RumbleDataSource.getInstance().getSettings().getNumberGamesWithSameUser()){
			showMaxPlayerGamesDialog();
			pass = false;
		} else
		{
			pass = true;
		}
		
		return pass;
	}

	/**
	 * An informational dialog whose only button simply closes it.
	 */
	private void showMaxPlayerGamesDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.setMessage(getResources().getString(R.string.you_have_too_many_games_with_the_same_user));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});
		alertDialog.show();
	}
	
	private void showPremiumDialog() {
		
		// Declared final so the positive button's listener can dismiss it after opening the
		// premium page. The cancel button only closes the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.setMessage(getResources().getString(R.string.you_have_reached_the_maximum_amount_of_active_games_in_the_free_version_upgrade_to_premium_to_be_able_to_play_more_simultaneous_games));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.upgrade_to_premium),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(Rumble.getPremiumURL()));
						startActivity(intent);
						alertDialog.dismiss();
						
					}});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});
		alertDialog.show();
	}
	
	/**
	 * Shows a dialog for inviting/requesting a rematch
	 */
	private void showRematchDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 alertDialog.setTitle(res.getString(R.string.invite__to_a_game, game.getOpponent().getUsername()));
		 alertDialog.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// invite makes this activity the delegate, so a successful request closes this
				// screen through callDone.
				invite(game.getOpponent());
			}
		});
		 alertDialog.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
		 alertDialog.show();
	}
	
	/**
	 * Show a dialog for resignign a game.
	 */
	public void showResignGameDialog(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 alertDialog.setTitle(res.getString(R.string.are_you_sure_you_want_to_resign_from_this_game));
		 alertDialog.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Resignation starts only after this confirmation. The result then arrives in
				// callDone.
				resignGame();
			}
		});
		 alertDialog.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
		 alertDialog.show();
	}
	
	/**
	 * Resigning game
	 */
	private void resignGame(){
		// The resign request goes out first, then a loading dialog that cannot be cancelled blocks
		// the screen until callDone dismisses it, on success or failure.
		try {
			// The request is issued before the dialog is built. If resignGame throws, no loading
			// dialog is shown.
			RumbleDataSource.getInstance().resignGame(game, this);
			loadingdialog = new Dialog(this, R.style.CustomDialogTheme);
		    loadingdialog.setContentView(R.layout.gamelistloader);
		    TextView text = loadingdialog.findViewById(R.id.gamelistloader_text);
			text.setText(getResources().getString(R.string.loading));
			text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/edgothic.ttf"));
			loadingdialog.setCancelable(false);

			loadingdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inviting opponent user to a game
	 */
	private void invite(User user){
		// The outcome comes back to callDone under the method name "requestGame".
		RumbleDataSource.getInstance().requestGame(getApplicationContext(), user, 0L, game.getLanguage(), this);
	}

	@Override
	public void callDone(RumbleResult result) {
		// Results are routed by the method name string, so "resignGame" and "requestGame" must
		// match what RumbleDataSource reports.
		Log.d(TAG, "callDone: " + result.getMethod());
		if (result.getException() == null) {			

			if (result.getMethod().equals("resignGame")) {
				// The dismiss is wrapped so that a missing or already closed dialog cannot stop
				// finish() from running.
				try {
					loadingdialog.dismiss();
				} catch (Exception e){}
				
				finish();
			}
			
			// A successful rematch request leaves this screen.
			if (result.getMethod().equals("requestGame")) {
				finish();
			}

		} else {
			// A failed resign frees the screen again and says so.
			if (result.getMethod().equals("resignGame") && loadingdialog != null)
				loadingdialog.dismiss();
			// String.valueOf turns a null message into the text "null", so the checks below never
			// dereference null.
			Log.e(TAG, String.valueOf(result.getException().getMessage()));
			// A failed resign always shows the connection-error toast. Other failures show it only
			// when the message contains "create_game_failed".
			if (result.getMethod().equals("resignGame") || String.valueOf(result.getException().getMessage()).indexOf("create_game_failed") != -1) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Extracts the game id from the bundled extras and stores it in gameId; finishes the activity if it is missing.
	 */
    protected void findGame(){
	    if (extras.containsKey("game_id")) {
	    	// When the key is missing, gameId stays 0 and the activity is closed.
	    	gameId = extras.getLong("game_id");
	    } else {
	    	finish();
	    }
    }

    /**
     * Tell Chartboost that the user pressed "Back"
     */
    @Override
    public void onBackPressed() {
		 try{
			 // When Chartboost reports that it handled the press, the activity stays open.
			 // Otherwise, or if Chartboost throws, the default back behaviour runs.
			 if (Chartboost.sharedChartboost().onBackPressed())
				 return;
			 }catch(Exception e){}
		
		 super.onBackPressed();
    }
    
}
