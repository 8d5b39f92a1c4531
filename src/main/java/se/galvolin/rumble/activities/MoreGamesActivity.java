/*
 * Promotes another game with two tilted cards, a download button and up to three people shown with
 * names and avatars. External invites take priority, then friends who already have the app, and
 * when neither exists a plain promotional text is shown. onCreate loads both lists from the data
 * source, wires the views and calls buildInvite. callDone re-reads a list and calls buildInvite
 * again when a listFriends or readExternalInvites result with data arrives.
 */
package se.galvolin.rumble.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.view.AvatarView;

public class MoreGamesActivity extends RumbleBaseActivity implements IRumbleDelegate {
	/**
	 * The three slot arrays are index-aligned: entry i of username, avatar and layouts together
	 * form one person slot.
	 */
	private TextView[] username = new TextView[3];
	private ImageView[] avatar = new ImageView[3];
	private RelativeLayout[] layouts = new RelativeLayout[3];
	private TextView wantPlayText;
	private TextView playText;
	private TextView inviteText;
	private List<User> friends;
	private List<Invite> extInvites;

	// Method overrides
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_games);

		// Set the font of all textviews and buttons in the correct way
		LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
		changeFonts((ViewGroup) rootLinearLayout.getParent());

		// Turn card
		ImageView quiz_card0 = findViewById(R.id.quiz_card0);
		// A zero-length animation with fillAfter acts as a static tilt: this card rests rotated 2
		// degrees counter-clockwise about its centre, and the next one 2 degrees clockwise.
		RotateAnimation animation = new RotateAnimation(0.0f, -2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(0);
		animation.setFillAfter(true);
		quiz_card0.startAnimation(animation);

		ImageView quiz_card1 = findViewById(R.id.quiz_card1);
		RotateAnimation animation1 = new RotateAnimation(0.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation1.setInterpolator(new LinearInterpolator());
		animation1.setDuration(0);
		animation1.setFillAfter(true);
		quiz_card1.startAnimation(animation1);

		// Requests fresh external invites; the result arrives in callDone, which rebuilds the
		// slots.
		RumbleDataSource.getInstance().readExternalInvites(this);

		// Both lists are read before buildInvite runs, which calls size() on them and so needs
		// them non-null.
		friends = RumbleDataSource.getInstance().listFriendsWithApp(this, 4);
		extInvites = RumbleDataSource.getInstance().listExternalInvites(this, 4);

		username[0] = findViewById(R.id.usernameTextView0);
		username[1] = findViewById(R.id.usernameTextView1);
		username[2] = findViewById(R.id.usernameTextView2);

		avatar[0] = findViewById(R.id.avatarImageView0);
		avatar[1] = findViewById(R.id.avatarImageView1);
		avatar[2] = findViewById(R.id.avatarImageView2);

		layouts[0] = findViewById(R.id.relativeLayout0);
		layouts[1] = findViewById(R.id.relativeLayout1);
		layouts[2] = findViewById(R.id.relativeLayout2);

		wantPlayText = findViewById(R.id.playTextView);
		playText = findViewById(R.id.playquizcross);
		inviteText = findViewById(R.id.inviteText);

		Button downloadButton = findViewById(R.id.quizcross_download_button);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.triviagame"));
				startActivity(intent);
			}
		});

		buildInvite();
	}

	/**
	 * Fills the slots from the invite list if it has entries, otherwise from the friend list;
	 * slots past the list size are set to GONE so the remaining ones close up.
	 */
	private void buildInvite() {
		FrameLayout l = findViewById(R.id.inviteLayout);

		// Add invited
		if (extInvites.size() > 0) {
			l.setVisibility(View.VISIBLE);
			playText.setVisibility(View.GONE);
			inviteText.setVisibility(View.VISIBLE);
			for (int i = 0; i < username.length; i++) {
				if (i < extInvites.size()) {
					username[i].setVisibility(View.VISIBLE);
					avatar[i].setVisibility(View.VISIBLE);
					layouts[i].setVisibility(View.VISIBLE);
					if ( i < extInvites.size() ) {
						// Invite slots load the opponent's avatar through AvatarView, so these
						// image views must be AvatarView instances in the layout.
						username[i].setText(extInvites.get(i).getOpponent().getUsername());
						((AvatarView) avatar[i]).loadUserAvatar( extInvites.get(i).getOpponent(), this );
					}
				}
				else {
					username[i].setVisibility(View.GONE);
					avatar[i].setVisibility(View.GONE);
					layouts[i].setVisibility(View.GONE);
				}
			}
			// With three slots, a count of 1 picks the singular caption, 2 or 3 the plural, and 4
			// the "and one" text. Above that the caption shows the count beyond the slots, e.g. 6
			// invites give 6 - 3 = 3.
			if(extInvites.size() == 1) wantPlayText.setText(R.string.quiz_card_text_wants_to_play);
			else if(extInvites.size() <= username.length) wantPlayText.setText(R.string.quiz_card_text_want_to_play);
			else if (extInvites.size() <= username.length + 1) wantPlayText.setText(R.string.quiz_card_text_and_one_want_to_play);
			else wantPlayText.setText(getResources().getString(R.string.quiz_card_text_and_x_want_to_play, extInvites.size() - username.length));
		}
		// Friends who plays
		else if (friends.size() > 0) {
			l.setVisibility(View.VISIBLE);
			playText.setVisibility(View.GONE);
			inviteText.setVisibility(View.GONE);
			for (int i = 0; i < username.length; i++) {
				if (i < friends.size()) {
					username[i].setVisibility(View.VISIBLE);
					avatar[i].setVisibility(View.VISIBLE);
					layouts[i].setVisibility(View.VISIBLE);
					if (i < friends.size()) {
						username[i].setText( friends.get(i).getUsername() );
						// Friends get a bitmap chosen by avatar id instead of the AvatarView
						// loader used for invites.
						avatar[i].setImageBitmap( Avatar.userSpecificAvatar(friends.get(i).getAvatarId(), this) );
					}
				} else {
					username[i].setVisibility(View.GONE);
					avatar[i].setVisibility(View.GONE);
					layouts[i].setVisibility(View.GONE);
				}
			}
			// Uses the same count thresholds as the invite captions, so 5 friends give 5 - 3 = 2
			// more.
			if(friends.size() == 1) wantPlayText.setText(R.string.quiz_card_text_is_playng_quizcross);
			else if(friends.size() <= username.length) wantPlayText.setText(R.string.quiz_card_text_are_playing_quizcross);
			else if(friends.size() <= username.length + 1) wantPlayText.setText(R.string.quiz_card_text_and_one_more_friend_are_playing_quizcross);
			else wantPlayText.setText(getResources().getString(R.string.quiz_card_text_and_x_more_friends_are_playing_quizcross, friends.size() - username.length));
		}
		// No one
		else {
			// With no invites and no friends the frame is hidden and only the promotional text
			// remains.
			l.setVisibility(View.GONE);
			playText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Implementation of the interface IRumbleDelegate
	@Override
	public void callDone(RumbleResult result) {
		// Only successful results that carry data trigger a rebuild, and each one re-reads its
		// list from the data source instead of parsing the result data.
		if (result.getException() == null) {
			if (result.getMethod().equals("listFriends") && result.getData() != null) {
				friends = RumbleDataSource.getInstance().listFriendsWithApp(this, 4);
				buildInvite();
			}
			if (result.getMethod().equals("readExternalInvites") && result.getData() != null) {
				extInvites = RumbleDataSource.getInstance().listExternalInvites(this, 4);
				buildInvite();
			}
		} else {
			// Errors are only logged; String.valueOf keeps a null message from throwing.
			Log.e("MoreGamesActivity", String.valueOf(result.getException().getMessage()));
			if (String.valueOf(result.getException().getMessage()).indexOf("create_game_failed") != -1) {
			}
		}
	}
}
