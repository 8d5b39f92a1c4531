/*
 * Holds one game between two users: players, scores, rounds, state, chat and cache metadata.
 * Whether the current user is player 1 is decided by comparing player1's id with the user read
 * from RumbleDataSource. That choice drives the me/opponent accessors, the score and standing
 * logic, and the per-round fields that getRounds pushes onto each Round. A Game can be built from
 * an Invite and turned back into one with toInvite.
 */
package se.galvolin.rumble.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

import se.galvolin.rumble.api.RumbleDataSource;

public class Game extends RumbleData implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String status;
    
    public Game() {}
    
    /**
     * Puts the invite's opponent, built from just an id and a facebook id, in player1 and the
     * current user from RumbleDataSource in player2. So isPlayer1 is false for the current user
     * afterwards unless the opponent's id equals theirs.
     */
    public Game(Invite invite){
    	setGameId(invite.getGameId());
    	setType(invite.getGameType());
    	setLanguage(invite.getLanguageId());
    	setDictionaryVersion(invite.getDictionaryVersion());
    	User opponent = new User();
    	opponent.setUserId(invite.getOpponentId());
    	opponent.setFacebookId(invite.getOpponentFacebookId());
    	setPlayer1User(opponent);
    	
    	setPlayer2User(RumbleDataSource.getInstance().readUser());
    	setApplicationId(invite.getApplicationId());
    }
    
    /**
     * Uses getOpponent for the opponent id, facebook id and User and getMe as me, so which side
     * counts as the opponent follows isPlayer1.
     */
    public Invite toInvite(){
    	Invite invite = new Invite(type, id, getOpponent().getUserId(), language,dictionaryVersion, getMe(), 
    			getOpponent().getFacebookId(),getOpponent(),getApplicationId());
    	return invite;
    }

    public String getStatus() {
    	return status;
    }
    
    /**
     * A null player1 counts as the current user being player 1; otherwise player1's id must equal
     * the stored user's id.
     */
    private boolean isPlayer1() {
        return player1 == null || RumbleDataSource.getInstance().readUser().getUserId() == (player1.getUserId());
    }
    
    public User getOpponent() {
        return isPlayer1() ? player2 : player1;
    }
    
    public User getMe() {
        return isPlayer1() ? player1 : player2;
    }
    
    public long getOpponentScore() {
        return isPlayer1() ? player2Score : player1Score;
    }
    
    public long getMyScore() {
        return isPlayer1() ? player1Score : player2Score;
    }
    
    public String getOpponentName() {
        return getOpponent().getUsername();
    }
    
    /**
     * A finished game never waits. Otherwise it takes the round at index getRound() from
     * getRounds() and reports whether the current user's side of that round is done. This needs
     * rounds non-null and round within range.
     */
    public boolean isWaitingForOpponent() {
            if(state == STATE_FINISHED) {
                return false;
            } 
            Round r = getRounds().get(getRound());
            return (isPlayer1() && r.isPlayer1Done()) ||
                    (!isPlayer1() && r.isPlayer2Done());
    }
    
    /**
     * Equal scores draw; otherwise the higher score wins from the current user's side. Example:
     * player1Score 30 and player2Score 20 with the current user as player 2 gives
     * kGameStandingLose.
     */
    public GameStanding getGameStanding() {
        if(player1Score == player2Score){
            return GameStanding.kGameStandingDraw;
        }  else {
            if( isPlayer1() ) {
                return (player1Score > player2Score) ? GameStanding.kGameStandingWin : GameStanding.kGameStandingLose;
            } else {
            	return (player1Score > player2Score) ? GameStanding.kGameStandingLose : GameStanding.kGameStandingWin;
            }
        }
    }
    
    /**
     * Whole hours since lastUpdated, truncated by integer division by 3,600,000 ms per hour.
     * Example: 5,400,000 ms ago gives 1.
     */
    public int getHoursSinceLastUpdate() {
        return (int)((System.currentTimeMillis() - lastUpdated) / 3600000);
    }
    
    /**
     * Counts messages that were neither sent by the current user nor read; a missing conversation
     * gives zero.
     */
    public int getNumberUnreadChats() {
        if(chatConversation == null)
            return 0;
        int unreadMessages = 0;
        for(ChatMessage m : chatConversation.getMessages()) {
            if(m.getSender() != this.getMe().getUserId() && !m.isRead()) {
                unreadMessages++;
            }
        }
        return unreadMessages;
    }
    
    /**
     * Searches the languages RumbleDataSource lists for one whose id equals language, and falls
     * back to the literal Unknown when none matches.
     */
    public String getLanguageLocalizedName() {
    	for(Language l : RumbleDataSource.getInstance().listLanguages()) {
    		if(l.getLanguageId() == this.language) {
    			return l.getName();
    		}
    	}
    	return "Unknown";
    }
    
    boolean shouldShowFlag;
    
    
    public boolean isShouldShowFlag() {
		return shouldShowFlag;
	}

	public void setShouldShowFlag(boolean shouldShowFlag) {
		this.shouldShowFlag = shouldShowFlag;
	}

    
    
    public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Values for state; isWaitingForOpponent checks only STATE_FINISHED.
	 */
	public final static int STATE_REQUEST = 0;
    public final static int STATE_RUNNING = 1;
    public final static int STATE_FINISHED = 2;  

    private  String cacheKey;  
    private String cacheTimestamp;
    /**
     * Gson maps these fields to player1User and player2User, matching the accessor names.
     */
    @SerializedName("player1User")
    private User player1;
    @SerializedName("player2User")
    private User player2;
    
    private long id;

    private int language;

    private int type,state;

    /**
     * Index into rounds that isWaitingForOpponent uses to pick the current round.
     */
    private int round = 0;    

    private ArrayList<Round> rounds;

    private long player1Score = 0;
    private long player2Score = 0;

    private long lastUpdated = 0; 

    private boolean randomOpponent;

    private ChatConversation chatConversation;

    private String chatMessage;
    private int dictionaryVersion;
    private int requestedRanking;
    
    private int applicationId;
    
    public String				getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheTimestamp() {
		return cacheTimestamp;
	}

	public void setCacheTimestamp(String cacheTimestamp) {
		this.cacheTimestamp = cacheTimestamp;
	}

	public User getPlayer1User() {
		return player1;
	}

	public void setPlayer1User(User player1) {
		this.player1 = player1;
	}

	public User getPlayer2User() {
		return player2;
	}

	public void setPlayer2User(User player2) {
		this.player2 = player2;
	}

	
	/**
	 * Jackson ignores this pair, so the id travels through getId and setId, which delegate here.
	 */
	@JsonIgnore
	public long getGameId() {
		return id;
	}

	@JsonIgnore
	public void setGameId(long id) {
		this.id = id;
	}

	public long getId() {
		return getGameId();
	}
    
	public void setId(long id) {
		this.setGameId(id);
	}
		
	
	public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }    

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }  

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Before returning, it copies language, dictionary version, bot flag, player side and game id
     * onto each Round, so every read refreshes them from this game. A round counts as a bot game
     * when the opponent's id is below -1: -2 is a bot, -1 is not. A non-null rounds list needs a
     * non-null opponent. Returns the live list, or null.
     */
    public ArrayList<Round> getRounds() {
            
            if (rounds != null){
                    
                for(Round r : rounds) {
                    r.setLanguageId(this.language);
                    r.setDictionaryVersion(dictionaryVersion);
                    r.setBotGame(getOpponent().getUserId() < -1);
                    r.setisPlayer1(isPlayer1());
                    r.setGameId(getGameId());
                }

            }

            return rounds;
    }

    public void setRounds(ArrayList<Round> rounds) { 
            this.rounds = rounds;
    }

    public long getPlayer1Score() {
            return player1Score;
    }

    public void setPlayer1Score(long player1Score) {
            this.player1Score = player1Score;
    }

    public long getPlayer2Score() {
            return player2Score;
    }
    
    public void setPlayer2Score(long player2Score) {
            this.player2Score = player2Score;
    }

    /**
     * Builds a new Date on each call from the stored milliseconds; setLastUpdated needs a non-null
     * Date.
     */
    public Date getLastUpdated() {
            return new Date(lastUpdated);
    }

    public void setLastUpdated(Date lastUpdated) {
            this.lastUpdated = lastUpdated.getTime();
    }

    public boolean isRandomOpponent() {
        return randomOpponent;
    }

    public void setRandomOpponent(boolean isRandomOpponent) {
        this.randomOpponent = isRandomOpponent;
    }

    public ChatConversation getChatConversation() {
        return chatConversation;
    }

    public void setChatConversation(ChatConversation chatConversation) {
        this.chatConversation = chatConversation;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public void describe(){
    }

    public void markChatRead() throws Exception {
        throw new Exception("not_implemented");

    }
    
	public int getDictionaryVersion() {
		return dictionaryVersion;
	}

	public void setDictionaryVersion(int dictionaryVersion) {
		System.out.println("Setting dictionary version: "+dictionaryVersion);
		this.dictionaryVersion = dictionaryVersion;
	}
	
	public int getRequestedRanking(){
		return requestedRanking;
	}
	
	public void setRequestedRanking(int requestedRanking){
		this.requestedRanking = requestedRanking;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}



}
