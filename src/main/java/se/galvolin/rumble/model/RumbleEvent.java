/*
 * Carries one batch of updates as five lists: accepted invitations, invitations, completed games
 * and playable games, all of Game, plus chat messages. The constructor and the setters store the
 * given lists by reference, and the getters return those same objects, so a change made through
 * either side is seen by both.
 */
package se.galvolin.rumble.model;

import java.util.ArrayList;

public class RumbleEvent extends RumbleData {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<Game> acceptedInvitations;
	private ArrayList<Game> invitations;
	private ArrayList<Game> completedGames;
	private ArrayList<Game> playableGames;
	private ArrayList<ChatMessage> chatMessages;
	
	/**
	 * Any argument may be null; it is stored as given.
	 */
	public RumbleEvent(
			ArrayList<Game> acceptedInvitations,
			ArrayList<Game> invitations,
			ArrayList<Game> completedGames,
			ArrayList<Game> playableGames,
			ArrayList<ChatMessage> chatMessages){
		
		this.acceptedInvitations = acceptedInvitations;
		this.invitations = invitations;
		this.completedGames = completedGames;
		this.playableGames = playableGames;
		this.chatMessages = chatMessages;
	}

	public ArrayList<Game> getAcceptedInvitations() {
		return acceptedInvitations;
	}

	public void setAcceptedInvitations(ArrayList<Game> acceptedInvitations) {
		this.acceptedInvitations = acceptedInvitations;
	}

	public ArrayList<Game> getInvitations() {
		return invitations;
	}

	public void setInvitations(ArrayList<Game> invitations) {
		this.invitations = invitations;
	}

	public ArrayList<Game> getCompletedGames() {
		return completedGames;
	}

	public void setCompletedGames(ArrayList<Game> completedGames) {
		this.completedGames = completedGames;
	}

	public ArrayList<Game> getPlayableGames() {
		return playableGames;
	}

	public void setPlayableGames(ArrayList<Game> playableGames) {
		this.playableGames = playableGames;
	}

	public ArrayList<ChatMessage> getChatMessages() {
		return chatMessages;
	}

	public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
		this.chatMessages = chatMessages;
	}
}
