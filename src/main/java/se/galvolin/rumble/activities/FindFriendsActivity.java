/*
 * Lets the user search for another player by name and add them as a friend. A search starts from
 * the search button or the keyboard's search action and goes through performSearch, which shows a
 * progress dialog and asks the RumbleDataSource singleton to find the user, with this activity as
 * the delegate. callDone handles both result kinds, told apart by method name. A "findFriend"
 * result fills in the name, avatar and add button, or shows a not-found message, and then closes
 * the dialog; a successful "addFriend" result opens ChallengeFriendActivity and ends this screen.
 */
package se.galvolin.rumble.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.view.AvatarView;

public class FindFriendsActivity extends RumbleBaseActivity implements IRumbleDelegate {
	public static final String TAG = "FindFriendsActivity";
	/**
	 * Text of the latest search, kept so callDone can put it into the not-found message.
	 */
	private String searchString;

	private TextView resultTextView;

	private FrameLayout resultFrameLayout;

	private EditText searchEditText;

	private ImageView avatarImageView;

	/**
	 * Application context set in onCreate, used for string lookup and avatar loading.
	 */
	public Context context;

	private Button addButton;

	/**
	 * User from the latest successful search; the add button's listener reads this field when
	 * clicked, so it adds whoever was found last.
	 */
	private User friend;
	/**
	 * Dialog from the latest performSearch; callDone dismisses it when a "findFriend" result
	 * arrives.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_friends);

		context = getApplicationContext();

		LinearLayout rootLinearLayout = findViewById(R.id.ffLinearLayout);

		this.changeFonts(rootLinearLayout);

		searchEditText = findViewById(R.id.searchEditText);
		resultTextView = findViewById(R.id.resultTextView);
		resultFrameLayout = findViewById(R.id.resultFrameLayout);
		avatarImageView = findViewById(R.id.avatarImageView);

		ImageButton searchButton = findViewById(R.id.searchButton);

		searchButton.setOnClickListener(new ButtonOnClick());

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Only the search action starts a search; returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(v.getText().toString());
					handled = true;
				}

				return handled;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides results from an earlier search each time the screen comes back, then focuses the
		// field and asks for the soft keyboard.
		resultTextView.setVisibility(View.GONE);
		resultFrameLayout.setVisibility(View.GONE);
		searchEditText.requestFocus();

		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

	}

	public void performSearch(String searchString) {
		this.searchString = searchString;
		Log.d(TAG, "performSearch " + searchString);

		// Progress Dialog
		if (!isFinishing()) {
			// Created only while the activity is not finishing; otherwise dialog keeps its earlier
			// value.
			dialog = ProgressDialog.show(FindFriendsActivity.this, "", context.getText(R.string.searching_for_opponent),
					true);
			dialog.show();
		}

		// The outcome comes back through callDone, which matches it by the "findFriend" method
		// name.
		RumbleDataSource.getInstance().findFriend(searchString, this);
		Log.d(TAG, "called findFriend in datasource");
	}

	public class ButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			performSearch(FindFriendsActivity.this.searchEditText.getText().toString());
		}

	}

	@Override
	public void callDone(final RumbleResult result) {
		// A failed add falls through with no change on screen, since the checks below only handle
		// "findFriend".
		if ("addFriend".equals(result.getMethod()) && result.getException() == null) {
			Intent challengeFriendIntent = new Intent(FindFriendsActivity.this, ChallengeFriendActivity.class);

			startActivity(challengeFriendIntent);
			finish();
		}
		if ("findFriend".equals(result.getMethod())) {

			// Both a missing exception and non-null data are needed; anything else shows the
			// not-found text with the searched string.
			if (result.getException() == null && result.getData() != null) {

				friend = (User) result.getData();

				TextView friendsTextView = findViewById(R.id.friendsTextView);
				friendsTextView.setText(friend.getUsername());

				((AvatarView) avatarImageView).loadUserAvatar(friend, context);

				addButton = findViewById(R.id.addButton);
				addButton.setText("    " + getApplicationContext().getResources().getString(R.string.add_) + "    ");
				Log.d("user_id", Long.toString(friend.getUserId()));
				// Reset to visible and usable, because a previous search may have hidden the button
				// for an existing friend, or dimmed and disabled it on an add.
				addButton.setVisibility(View.VISIBLE);
				addButton.clearAnimation();
				addButton.setPressed(false);
				addButton.setEnabled(true);
				// Existing friends get no add button; for others the listener sends addFriend and
				// then makes the button look and act disabled.
				if (RumbleDataSource.getInstance().isFriend(friend.getUserId())) {
					addButton.setVisibility(View.GONE);
				} else {
					addButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Button clickedButton = (Button) v;
							// The button's context is cast to IRumbleDelegate, so the addFriend
							// result goes to the callDone of the activity that holds the button.
							RumbleDataSource.getInstance().addFriend(friend, (IRumbleDelegate) v.getContext());

							// A zero-length alpha animation with fill-after keeps the button at
							// half opacity until clearAnimation runs on the next found result.
							AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
							buttonClick.setDuration(0);
							buttonClick.setFillAfter(true);
							buttonClick.setFillEnabled(true);
							clickedButton.startAnimation(buttonClick);
							clickedButton.setPressed(true);
							clickedButton.setEnabled(false);
							clickedButton.setClickable(false);

						}
					});
				}

				resultTextView.setVisibility(View.GONE);
				resultFrameLayout.setVisibility(View.VISIBLE);

			} else {

				resultTextView.setText(getApplicationContext().getResources().getString(R.string.could_not_find_user_,
						searchString));
				resultTextView.setVisibility(View.VISIBLE);

				resultFrameLayout.setVisibility(View.GONE);

			}
			// Dismissed only if a dialog exists, is showing and the activity is not finishing; an
			// exception thrown while dismissing is ignored.
			if (dialog != null) {
				if (dialog.isShowing()) {
					if (!isFinishing()) {
						try {
							dialog.dismiss();
						} catch (Exception e) {

						}
					}
				}
			}
		}

	}
}
