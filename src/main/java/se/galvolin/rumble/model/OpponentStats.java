package se.galvolin.rumble.model;

/**
 * One entry of the opponent statistics list: an opponent and the games won, lost and drawn
 * against them. The fields are named as the server sends them; GameStatisticsAdapter reads them.
 */
public class OpponentStats {
    private String opponentName;
    private int avatarId;
    private int won;
    private int lost;
    private int draw;

    public OpponentStats() {
    }

    public String getOpponentName() {
        return opponentName;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public int getWon() {
        return won;
    }

    public int getLost() {
        return lost;
    }

    public int getDraw() {
        return draw;
    }
}
