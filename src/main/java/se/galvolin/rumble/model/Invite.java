/*
 * Carries a game invitation: game type and id, the opponent's id and facebook id, language,
 * dictionary version, the inviting user, and optionally the opponent User and application id. The
 * three constructors take the same seven leading values. The longer ones add the opponent and then
 * the applicationId, and fields a constructor omits stay null or zero. Game builds itself from an
 * Invite and converts back through toInvite, which uses the nine-argument form.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;

public class Invite implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int gameType;
	private long gameId;
	private long opponentId;
	private int languageId;
	private int dictionaryVersion;
	/**
	 * me holds a full User, while the opponent is identified by opponentId and opponentFacebookId.
	 * The opponent User is set only by the two longer constructors or setOpponent.
	 */
	private User me;
	private User opponent;
	private String opponentFacebookId;
	/**
	 * Zero unless passed to the nine-argument constructor or to setApplicationId.
	 */
	private int applicationId;
	
	/**
	 * Leaves opponent null and applicationId zero.
	 */
	public Invite(int gameType, long gameId, long opponentId, int languageId, int dictionaryVersion, User me, String opponentFacebookId){
		this.gameType = gameType;
		this.gameId = gameId;
		this.opponentId = opponentId;
		this.languageId = languageId;
		this.dictionaryVersion = dictionaryVersion;
		this.me = me;
		this.opponentFacebookId = opponentFacebookId;
	}
	
	/**
	 * Leaves applicationId zero.
	 */
	public Invite(int gameType, long gameId, long opponentId, int languageId, int dictionaryVersion, User me, String opponentFacebookId, User opponent){
		this.gameType = gameType;
		this.gameId = gameId;
		this.opponentId = opponentId;
		this.languageId = languageId;
		this.dictionaryVersion = dictionaryVersion;
		this.me = me;
		this.opponentFacebookId = opponentFacebookId;
		this.opponent = opponent;
	}
	public Invite(int gameType, long gameId, long opponentId, int languageId, int dictionaryVersion, User me, String opponentFacebookId, User opponent, int applicationId){
		this.gameType = gameType;
		this.gameId = gameId;
		this.opponentId = opponentId;
		this.languageId = languageId;
		this.dictionaryVersion = dictionaryVersion;
		this.me = me;
		this.opponentFacebookId = opponentFacebookId;
		this.opponent = opponent;
		this.applicationId = applicationId;
	}

	public String getOpponentFacebookId() {
		return opponentFacebookId;
	}

	public void setOpponentFacebookId(String opponentFacebookId) {
		this.opponentFacebookId = opponentFacebookId;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public long getOpponentId() {
		return opponentId;
	}

	public void setOpponentId(long opponentId) {
		this.opponentId = opponentId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public User getMe() {
		return me;
	}

	public void setMe(User me) {
		this.me = me;
	}
	
	public User getOpponent() {
		return opponent;
	}

	public void setOpponent(User opponent) {
		this.opponent = opponent;
	}

	public int getDictionaryVersion() {
		return dictionaryVersion;
	}

	public void setDictionaryVersion(int dictionaryVersion) {
		this.dictionaryVersion = dictionaryVersion;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
	
	
}
