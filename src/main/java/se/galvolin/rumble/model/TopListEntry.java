/*
 * Top list row giving a user name, an avatar id and a ranking read from its wrapper.
 */
package se.galvolin.rumble.model;

public class TopListEntry{	
	String userName;
	int avatarId;
	RankingWrapperEntry ranking;
	public String getUserName() {
		return userName;
	}
	public int getAvatarId() {
		return avatarId;
	}
	/**
	 * Casts the wrapper's value to int; a null ranking throws NullPointerException.
	 */
	public int getRanking() {
		return (int) ranking.getRanking();
	}	
}
