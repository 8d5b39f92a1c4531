/*
 * Lists the user's Facebook friends. The user can start a game with a friend who already plays
 * Rumble, or post an invitation to one who does not. The adapter reports picks through the two
 * listener interfaces: a Rumble friend gets a confirm dialog that calls requestGame, and a
 * Facebook-only friend gets a feed dialog filled by postOnWall. requestGame results come back to
 * callDone, which sets FRIEND_CHALLENGED and finishes on success, while a failed Facebook fetch
 * ends the screen with AN_ERROR_OCCURRED. activityContext and delegate are set in onResume, so the
 * pick handlers rely on it having run.
 */
package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.android.Facebook;
import com.facebook.widget.WebDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.FacebookFriendAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.FaceBookUserHashMap;

public class FacebookFriendActivity extends RumbleBaseActivity implements IRumbleDelegate, FacebookFriendAdapter.OnRumbleFriendPickedListener, FacebookFriendAdapter.OnFacebookFriendPickedListener
{
	private static final String TAG = "FaceBookFriendActivity";
	
	private Context activityContext;
    private User me;
	private JSONStringer actions;
    private Facebook rumbleBook = new Facebook("YOUR_FACEBOOK_APP_ID");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The current user arrives as the "me_extra" serializable extra; its username goes into
        // the invitation text.
        me = (User) getIntent().getSerializableExtra("me_extra");

        setContentView(R.layout.facebook_friend_list_new);
		
        TextView navbartext = findViewById(R.id.fbfriend_navbartext);
        
		// The font is loaded from assets here and applied only to the title text.
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/edgothic.ttf");
		navbartext.setTypeface(tf);
        
        ListView lv = findViewById(R.id.fbfriend_list);
		 
		 verifyFaceBookFriendInfoMap();
		 
		FacebookFriendAdapter adapter = null;
				
		try
		{
			// If getFacebookInfo or the adapter throws a NullPointerException, it is logged and
			// the list gets a null adapter, so it shows no rows.
			adapter = new FacebookFriendAdapter(this.getApplicationContext() , this, RumbleDataSource.getInstance().getFacebookInfo());
		}
		catch (NullPointerException e)
		{
			Log.e(TAG, "NullPointerException", e);
		}
		
        lv.setAdapter(adapter);
    }
    
    private HashMap<String, List<HashMap<String,Object>>> verifyFaceBookFriendInfoMap()
    {
    	 // Leave with an error result if fetching the Facebook info failed
    	 if (FaceBookUserHashMap.aProblemOccurred) {
    		 // The error result code is set before finishing, and the flag is cleared so the next
    		 // opening of this screen does not fail again on the same problem.
    		 this.setResult(StartNewGameActivity.AN_ERROR_OCCURRED);
    		 FaceBookUserHashMap.aProblemOccurred = false;
    		 this.finish();
    	 }
    	 
    	 return RumbleDataSource.getInstance().getFacebookInfo();	 
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	activityContext = this;
    	
    	// Stored so the dialog's click listener, an inner class, can pass this activity as the
    	// requestGame callback.
    	delegate = this;
    }
    
    
    private IRumbleDelegate delegate;
    
    
    
    @Override
    public void callDone(RumbleResult result)
    {
          Log.d(TAG, result.getMethod());

          if (result.getException() == null)
          {
              // A successful requestGame counts as a challenge only with non-null data; results of
              // other calls are only logged.
              if (result.getMethod().equals("requestGame")&& result.getData() != null)
              {
            	  this.setResult(StartNewGameActivity.FRIEND_CHALLENGED);
  				  this.finish();
              }
          }
          else
          {
              Log.e(TAG, String.valueOf(result.getException().getMessage()));
              // String.valueOf turns a null message into "null", so this check cannot throw. Only
              // failures whose message contains "create_game_failed" show the connection-error
              // toast.
              if (String.valueOf(result.getException().getMessage()).indexOf("create_game_failed") != -1)
                  Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
          }

    }

		@Override
		public void onRumbleFriendPicked(String name, final User user, View v)
		{
			Log.d("FacebookFriendActivity", "RumbleFriend: " + name);
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);

        	alertDialog.setTitle(activityContext.getResources().getString(R.string.invite__to_a_game, name));
	      
        	alertDialog.setPositiveButton(activityContext.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		                // Challenges the picked user with 0L as the third argument and the current
		                // language id; the answer arrives in callDone.
		                RumbleDataSource.getInstance().requestGame(getApplicationContext(), user, 0L, RumbleDataSource.getInstance().getCurrentLanguageId(), delegate);
		                
		                // The FRIENDLY achievement is unlocked as soon as the request is sent,
		                // before its result is known.
		                AchievementManager.unlockOrdinaryAchievement("FRIENDLY", null, getApplicationContext());	
		            }
		        });
	      
        	alertDialog.setNegativeButton(activityContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		            }
		        });
		        alertDialog.show();
			
		}
			
		@Override
		public void onFacebookFriendPicked(String id, View v)
		{
			Log.d("FacebookFriendActivity", "FacebookFriend: " + id);
			
			Resources res = this.getApplicationContext().getResources();
			
			//post to friend if he's not rumble user
			try
			{
				// Positions matter: postOnWall reads index 0 as the recipient id, 1 as the link, 2
				// as the message, 3 as the description, 4 as the caption and 5 as the name.
				String[] downloadRumble = 
					{
						id, 
						"http://wordgame.example/download", 
						res.getString(R.string.download_rumble),
						res.getString(R.string.try_to_beat_me_my_rumble_name_is_, me.getUsername()),
						res.getString(R.string.rumble_is_a_fun_and_fastpaced_word_game),
						res.getString(R.string.challenge_me_in_rumble)
					};
				
				
				String download =  (String) res.getText(R.string.download_rumble);
				// Builds the JSON object with the download text as "name" and the download page as
				// "link". postOnWall sends it as the "actions" parameter, so it must be set before
				// postOnWall runs.
				actions = new JSONStringer().object().key("name").value(download).key("link").value("http://wordgame.example/download").endObject();

				postOnWall(downloadRumble);  
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{
				// A NullPointerException, e.g. when me is null, only prints a stack trace, and no
				// dialog is shown.
				e.printStackTrace();
			}
		}

		 public void postOnWall(String[] msg) {
			 
			 try
			 {
				  Bundle params = new Bundle();
				  params.putString("to",msg[0]);
				  params.putString("message",msg[2]);
				  params.putString("caption",msg[4]);
				  params.putString("description",msg[3]);
				  params.putString("name", msg[5]);
				  params.putString("picture","http://wordgame.example/fb_share_icon.png");
				  params.putString("actions", actions.toString());

				  params.putString("link", msg[1]);

				  // The feed dialog uses the active Facebook session and the parameters prepared
				  // above.
				  final WebDialog feedDialog = (
				          new WebDialog.FeedDialogBuilder(this, 
				        		  Session.getActiveSession(),
				                  params))
				          .setOnCompleteListener(new WebDialog.OnCompleteListener() {

				      @Override
				      public void onComplete(Bundle values,
				          com.facebook.FacebookException error) {
				          // Completion only logs errors other than a user cancel; a successful
				          // post triggers no further action.
				          if (error == null) {
				          } else if (error instanceof FacebookOperationCanceledException) {
				              // User clicked the "x" button
				          } else {
				              // Generic, ex: network error
				        	  Log.d(TAG, "Error posting story");
				          }
				      }

				   }).build();
				  feedDialog.show();
			}
			catch(Exception e)
			{
				// Any exception while building or showing the dialog is printed, and no post is
				// made.
				e.printStackTrace();
			}
		    }

}
