package se.galvolin.rumble.model;

import java.util.Arrays;

/**
 * One word traced on the board: the tile indexes in order, and the word and score when known.
 * Two moves are equal when their tile sequences are.
 */
public class Move {
    private int[] sequence;
    private String word;
    private int score;

    public Move(int[] sequence) {
        this.sequence = sequence;
    }

    public Move(int[] sequence, String word) {
        this.sequence = sequence;
        this.word = word;
    }

    public Move(int[] sequence, String word, int score) {
        this.sequence = sequence;
        this.word = word;
        this.score = score;
    }

    public int[] getSequence() {
        return sequence;
    }

    public String getWord() {
        return word;
    }

    public int getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Move && Arrays.equals(sequence, ((Move) o).sequence);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sequence);
    }
}
