/*
 * Bundles game invites and playing friends for one application id, which is fixed when the object
 * is constructed. Both lists stay null until their setters run, and the getters return the stored
 * lists themselves.
 */
package se.galvolin.rumble.datastructure;

import java.util.List;

import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.User;

public class ExternalInvite {

	private List<Invite> gameInvites;

	private List<User> playingFriends;

	private int applicationId;

	public ExternalInvite(int applicationId) {
		this.applicationId = applicationId;

	}

	public List<Invite> getGameInvites() {

		return this.gameInvites;
	}

	public void setGameInvites(List<Invite> gameInvite) {
		this.gameInvites = gameInvite;

	}

	public List<User> getPlayingFriends() {

		return this.playingFriends;
	}

	public void setPlayingFriends(List<User> playingFriend) {
		this.playingFriends = playingFriend;

	}
}
