package se.galvolin.rumble.model;

/**
 * One entry of the opponent statistics list. Nothing reads its values yet.
 */
public class OpponentStats {
    public OpponentStats() {
    }
}
