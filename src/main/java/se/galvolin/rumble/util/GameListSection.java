/*
 * Builds the rows of one game-list section inside a LinearLayout, one inflated row per game, for
 * the finished, my-turn or waiting-on-opponent section. createGameLists clears the layout and
 * reads the random-opponent and outstanding-invite state from RumbleDataSource, then calls
 * createLists. When the section is waiting-on-opponent and an invite is outstanding, createLists
 * first adds a friend-invite row and/or a random-opponent row, then one row per game. For each
 * game it stores the item in the shared field game before calling the background and populate
 * helpers, since they read that field rather than take the game as an argument. Row backgrounds
 * are chosen by position (alone, top, middle, bottom) so adjacent rows join into one block, and a
 * game with a pending update gets the arrowless background and is made unclickable.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.GameListActivity;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.view.AvatarView;

public class GameListSection {

	/**
	 * Section ids compared with whichSection; note that my-turn is 1 and waiting-on-opponent is 2.
	 */
	public static int FINISHED_GAMES = 0;
	public static int WAITING_ON_OPPONENT = 2;
	public static int GAMES_MY_TURN = 1;

	private List<Game> sectionOfGames;

	protected String TAG = "GameListSection";

	/**
	 * The game being rendered; createLists sets it before each row's helpers run, and every helper
	 * reads it.
	 */
	private Game game;

	private int whichSection = 0;

	private boolean friends = false, random = false;

	/**
	 * Count of outstanding friend invites; friends is true exactly when this is above zero.
	 */
	private int waitingOnFriend = 0;

	private Context gameListContext;

	private LinearLayout sectionOfGameList;

	LayoutInflater rowInflater;

	public void createGameLists(List<Game> sectionOfGames,
			LinearLayout sectionOfGameList, int whichSection) {

		// Relies on the static context in GameListActivity having been set before this call.
		gameListContext = GameListActivity.mContext;

		this.sectionOfGames = sectionOfGames;
		this.sectionOfGameList = sectionOfGameList;
		// Clearing first lets repeated calls rebuild the section instead of appending duplicate
		// rows.
		sectionOfGameList.removeAllViews();
		this.whichSection = whichSection;

		rowInflater = (LayoutInflater) gameListContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The random and friends flags are read fresh on every call. createLists and
		// setRowBackgroundWaiting depend on them.
		random = RumbleDataSource.getInstance().isWaitingForRandomOpponent(
				GameListActivity.rumDel);
		waitingOnFriend = RumbleDataSource.getInstance()
				.getNrOfOutstandingInvites(GameListActivity.rumDel);

		if (waitingOnFriend > 0)
			friends = true;
		else
			friends = false;

		createLists();

	}

	/**
	 * A list of size 1 matches the first branch, so a single row gets the alone shape rather than
	 * top or bottom. For three games with no pending updates, positions 0, 1, 2 get top-arrow,
	 * middle-arrow and bottom-arrow. In the my-turn section the first row instead gets middle (or
	 * bottom when alone).
	 */
	private void setRowBackground(View v, int pos) {
		if (pos == 0 && sectionOfGames.size() == 1) { // First and only item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				if (whichSection != GAMES_MY_TURN)
					v.setBackgroundResource(R.drawable.row_alone_bg);
				else
					v.setBackgroundResource(R.drawable.row_bottom_bg);
				v.setClickable(false);
			} else { // no update waiting
				if (whichSection != GAMES_MY_TURN)
					v.setBackgroundResource(R.drawable.row_alone_bg_arrow);
				else
					v.setBackgroundResource(R.drawable.row_bottom_bg_arrow);
				v.setClickable(true);
			}
		} else if (pos == 0) { // first item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				if (whichSection != GAMES_MY_TURN)
					v.setBackgroundResource(R.drawable.row_top_bg);
				else
					v.setBackgroundResource(R.drawable.row_middle_bg);
				v.setClickable(false);
			} else { // no update waiting
				if (whichSection != GAMES_MY_TURN)
					v.setBackgroundResource(R.drawable.row_top_bg_arrow);
				else
					v.setBackgroundResource(R.drawable.row_middle_bg_arrow);
				v.setClickable(true);
			}
		} else if (pos == (sectionOfGames.size() - 1)) { // last item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_bottom_bg);
				v.setClickable(false);
			} else {
				v.setBackgroundResource(R.drawable.row_bottom_bg_arrow);
				v.setClickable(true);
			}
		} else { // inbetween the first and last
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_middle_bg);
				v.setClickable(false);
			} else {
				v.setBackgroundResource(R.drawable.row_middle_bg_arrow);
				v.setClickable(true);
			}
		}
	}

	/**
	 * Used when invite rows sit above the games. With friends or random true the first two
	 * branches are skipped, so position 0 gets bottom when it is also the last row and middle
	 * otherwise. Example: one invite row and one game gives that game row_bottom_bg_arrow.
	 */
	private void setRowBackgroundWaiting(View v, int pos) {

		if (pos == 0 && sectionOfGames.size() == 1 && !friends && !random) { // First
																				// and
																				// only
																				// item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_alone_bg);
				v.setClickable(false);
			} else { // no update waiting
				v.setBackgroundResource(R.drawable.row_alone_bg_arrow);
				v.setClickable(true);
			}
		} else if (pos == 0 && !friends && !random) { // first item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_top_bg);
				v.setClickable(false);
			} else { // no update waiting
				v.setBackgroundResource(R.drawable.row_top_bg_arrow);
				v.setClickable(true);
			}
		} else if (pos == (sectionOfGames.size() - 1)) { // last item
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_bottom_bg);
				v.setClickable(false);
			} else {
				v.setBackgroundResource(R.drawable.row_bottom_bg_arrow);
				v.setClickable(true);
			}
		} else { // inbetween the first and last
			if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) { // update
																					// in
																					// progress
				v.setBackgroundResource(R.drawable.row_middle_bg);
				v.setClickable(false);
			} else {
				v.setBackgroundResource(R.drawable.row_middle_bg_arrow);
				v.setClickable(true);
			}
		}
	}

	private void createLists() {
		if ((whichSection == WAITING_ON_OPPONENT) && (random || friends)) {

			if (waitingOnFriend > 0) {
				// The friend row is alone only when no games and no random row follow it;
				// otherwise it is the top of the block.
				FrameLayout view = (FrameLayout) rowInflater.inflate(
						R.layout.invite_pending_friend, null);
				if (sectionOfGames.size() == 0 && random == false)
					view.setBackgroundResource(R.drawable.row_alone_bg);
				else
					view.setBackgroundResource(R.drawable.row_top_bg);

				TextView waitingFriend = (TextView) view
						.findViewById(R.id.bottomTextView);
				waitingFriend.setText(gameListContext
						.getResources()
						.getString(
								R.string.waiting_for__friends_to_accept_game,
								waitingOnFriend));

				view.setPadding(0, 0, 0, 0);

				sectionOfGameList.addView(view);
			}
			if (random) {
				FrameLayout view = (FrameLayout) rowInflater.inflate(
						R.layout.invite_pending_random, null);

				// Example: friend and random rows with no games give top then bottom; with two
				// games they give top, middle, then the games get middle and bottom.
				if (sectionOfGames.size() == 0 && friends == false)
					view.setBackgroundResource(R.drawable.row_alone_bg);
				else if (sectionOfGames.size() == 0 && friends == true)
					view.setBackgroundResource(R.drawable.row_bottom_bg);
				else if (sectionOfGames.size() > 0 && !friends)
					view.setBackgroundResource(R.drawable.row_top_bg);
				else
					view.setBackgroundResource(R.drawable.row_middle_bg);

				view.setPadding(0, 0, 0, 0);

				sectionOfGameList.addView(view);
			}
		}

		for (int i = 0; i < sectionOfGames.size(); i++) {
			// Must be set before the background and populate calls below, which all read the
			// field.
			game = sectionOfGames.get(i);
			View gameRow = rowInflater.inflate(R.layout.row, null);

			if ((whichSection == WAITING_ON_OPPONENT) && (random || friends))
				setRowBackgroundWaiting(gameRow, i);
			else
				setRowBackground(gameRow, i);

			prepareViewForDisplay(gameRow);
			// The tag holds getId(), while the pending checks use getGameId().
			gameRow.setTag(game.getId());

			gameRow.setPadding(0, 0, 0, 0);

			sectionOfGameList.addView(gameRow);
		}
	}

	/**
	 * Fills the badge, avatar, name, status line and hours of one row from the current game.
	 */
	private void prepareViewForDisplay(View gameRow) {
		populateBadge(gameRow);
		populateOpponentAvatar(game.getOpponent(), gameRow);
		populateOpponentName(game.getOpponentName(), gameRow);
		populateRowTidbit(gameRow);
		populateHours(game.getHoursSinceLastUpdate(), gameRow);
	}

	private void populateOpponentName(String opponentName, View gameRow) {
		TextView opponentNameSection = (TextView) gameRow
				.findViewById(R.id.topTextView);
		opponentNameSection.setText(opponentName);
	}

	private void populateHours(int hours, View gameRow) {
		TextView hoursTextView = (TextView) gameRow
				.findViewById(R.id.hoursTextView);
		// Finished games have their hours view removed from layout rather than left blank.
		if (shouldShowHours()) {
			hoursTextView.setText(String.valueOf(hours) + " h");
		} else {
			hoursTextView.setVisibility(View.GONE);
		}
	}

	private boolean shouldShowHours() {
		return whichSection != FINISHED_GAMES;
	}

	private void populateRowTidbit(View gameRow) {
		TextView rowTidBit = (TextView) gameRow
				.findViewById(R.id.bottomTextView);
		CharSequence tidBit;
		if (RumbleDataSource.getInstance().isPendingGame(game.getGameId())) {
			tidBit = gameListContext.getResources().getString(
					R.string.updating_result);
		} else {
			tidBit = whichTidBitToShow();
		}
		rowTidBit.setText(tidBit);
	}

	private CharSequence whichTidBitToShow() {
		Resources res = gameListContext.getResources();
		// Rounds are shown one-based, so getRound() of 0 reads as round 1.
		int currentRound = game.getRound() + 1;
		// Waiting for the opponent is checked first. Only otherwise does a finished game show the
		// result, and any other state offers the next round.
		return game.isWaitingForOpponent() ? res.getString(
				R.string.round__opponents_turn, currentRound)
				: game.getState() == Game.STATE_FINISHED ? winOrLost(res) : res.getString(
						R.string.ready_to_play_round_, currentRound);
	}

	/**
	 * Example: my score 12 against 8 gives the win text, 8 against 12 the loss text, and 10
	 * against 10 the draw text, each formatted with my score first.
	 */
	private CharSequence winOrLost(Resources res) {
		long opponentScore = game.getOpponentScore();
		long myScore = game.getMyScore();
		return opponentScore < myScore ? res.getString(
				R.string.you_won_score___, myScore, opponentScore)
				: (opponentScore > myScore ? res.getString(
						R.string.you_lost_score___, myScore, opponentScore)
						: res.getString(R.string.its_a_draw_score___, myScore,
								opponentScore));
	}

	private void populateOpponentAvatar(User user, View gameRow) {
		AvatarView avatar = (AvatarView) gameRow
				.findViewById(R.id.avatarImageView);
		avatar.loadUserAvatar(user, gameListContext);
	}

	private void populateBadge(View gameRow) {
		int chats = game.getNumberUnreadChats();
		TextView unreadChats = (TextView) gameRow
				.findViewById(R.id.chatMessageBadge);
		ImageView flagBadge = (ImageView) gameRow.findViewById(R.id.flag);

		// Zero or a negative count hides the chat badge and falls back to the language flag;
		// otherwise the count replaces the flag.
		if (chats < 1) {
			unreadChats.setVisibility(View.GONE);

			setFlagBadge(flagBadge);
		} else {
			flagBadge.setVisibility(View.GONE);
			unreadChats.setVisibility(View.VISIBLE);
			unreadChats.setText(String.valueOf(chats));
		}
	}

	public void setFlagBadge(ImageView flagBadge) {
		// The flag is hidden for a finished game or when the game's language matches the current
		// one. A NullPointerException during the flag lookup also hides it.
		if ((game.getState() == Game.STATE_FINISHED)
				|| (game.getLanguage() == RumbleDataSource.getInstance()
						.getCurrentLanguageId()))
			flagBadge.setVisibility(View.GONE);
		else {
			try {
				Drawable flag = gameListContext.getResources().getDrawable(
						Avatar.flagId(game.getLanguage(), gameListContext));
				flagBadge.setImageDrawable(flag);

			} catch (NullPointerException NPE) {
				flagBadge.setVisibility(View.GONE);
			}
		}
	}
}
