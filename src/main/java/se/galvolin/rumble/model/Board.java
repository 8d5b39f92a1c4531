package se.galvolin.rumble.model;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.Solver;

/**
 * The 4x4 board of a round (index = row*4 + column). Tiles, bonus and points come from the
 * language and the three seeds alone, so the same seeds always give the same board; words are
 * checked with the dictionary through Solver.
 */
public class Board {
    /**
     * Per language, in Solver's order (en, no, nl, da, se, de, es, fr, br, it): each letter with
     * its count in the bag and its points. Tiles spell Å as '[' and Ü as '(', as Solver reads them.
     */
    private static final String[] LETTERS = {
        "A9:1 B2:3 C2:3 D4:2 E12:1 F2:4 G3:2 H2:4 I9:1 J1:8 K1:5 L4:1 M2:3 N6:1 O8:1 P2:3 Q1:10 R6:1 S4:1 T6:1 U4:1 V2:4 W2:4 X1:8 Y2:4 Z1:10",
        "A7:1 B3:4 D5:1 E9:1 F4:2 G4:2 H3:3 I6:1 J2:4 K4:2 L5:1 M3:2 N6:1 O4:2 P2:4 R6:1 S6:1 T6:1 U3:4 V4:4 Y1:6 Æ1:6 Ø2:5 [2:4",
        "A6:1 B2:3 C2:5 D5:2 E18:1 F2:4 G3:3 H2:4 I4:1 J2:4 K3:3 L3:3 M3:3 N10:1 O6:1 P2:3 Q1:10 R5:2 S5:2 T5:2 U3:4 V2:4 W2:5 X1:8 Y1:8 Z2:4",
        "A7:1 B3:3 C1:8 D5:2 E9:1 F3:3 G3:3 H2:4 I5:3 J2:4 K4:3 L5:2 M3:3 N6:1 O5:2 P2:4 R7:1 S6:2 T6:2 U3:3 V3:3 Y2:4 Æ2:4 Ø2:4 [2:4",
        "A8:1 B2:4 C1:8 D5:1 E8:1 F2:3 G3:2 H2:2 I5:1 J1:7 K3:2 L5:1 M3:2 N6:1 O5:2 P2:4 R8:1 S8:1 T8:1 U3:4 V2:3 X1:8 Y1:7 Z1:10 [2:4 Ä2:3 Ö2:4",
        "A5:1 B2:3 C2:4 D4:1 E15:1 F2:4 G3:2 H4:2 I6:1 J1:6 K2:4 L3:2 M4:3 N9:1 O3:2 P1:4 Q1:10 R6:1 S7:1 T6:1 U6:1 V1:6 W1:3 X1:8 Y1:10 Z1:3 Ä1:6 Ö1:8 (1:6",
        "A12:1 B2:3 C4:3 D5:2 E12:1 F1:4 G2:2 H2:4 I6:1 J1:8 L4:1 M2:3 N5:1 Ñ1:8 O9:1 P2:3 Q1:5 R5:1 S6:1 T4:1 U5:1 V1:4 X1:8 Y1:4 Z1:10",
        "A9:1 B2:3 C2:3 D3:2 E15:1 F2:4 G2:2 H2:4 I8:1 J1:8 K1:10 L5:1 M3:2 N6:1 O6:1 P2:3 Q1:8 R6:1 S6:1 T6:1 U6:1 V2:4 W1:10 X1:10 Y1:10 Z1:10",
        "A14:1 B3:3 C4:2 D5:2 E11:1 F2:4 G2:4 H2:4 I10:1 J2:5 L5:2 M6:1 N4:3 O10:1 P4:2 Q1:6 R6:1 S8:1 T5:1 U7:1 V2:4 X1:8 Z1:8",
        "A11:1 B3:5 C6:2 D3:5 E11:1 F3:5 G2:8 H2:8 I11:1 L5:3 M5:3 N5:3 O11:1 P3:5 Q1:10 R6:2 S6:2 T6:2 U5:3 V3:5 Z2:8",
    };
    /**
     * Bonus tiles, drawn with these weights: D doubles and T triples the tile's points; V doubles
     * and W triples the points of the whole word.
     */
    private static final String BONUS_TYPES = "DDDDTTVVW";
    private static final int BONUS_TILES = 3;
    /** Points for a word of n tiles, on top of its letter points. */
    private static final int[] LENGTH_POINTS = {0, 0, 0, 0, 0, 3, 6, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};

    private Context context;
    private int language;
    private int dictionaryVersion;
    private long boardSeed;
    private int round;
    private char[] tiles = new char[16];
    private char[] bonus = new char[16];
    private int[] points = new int[16];

    /**
     * A practice board from a fresh seed, the same board as the seeded constructor gives for
     * {seed, seed, seed} with seed = getBoardSeed().
     */
    public Board(Context context, int language, int dictionaryVersion) {
        this(context, language, dictionaryVersion, sameSeeds(Random.getInstance().random() & 0xFFFFFFFFL), true, 0);
    }

    /**
     * seeds[0] draws the letters, seeds[1] places the bonus tiles and seeds[2] picks their types.
     */
    public Board(Context context, int language, int dictionaryVersion, long[] seeds, boolean bonusTiles, int round) {
        this.context = context;
        this.language = language;
        this.dictionaryVersion = dictionaryVersion;
        this.boardSeed = seeds[0];
        this.round = round;

        StringBuilder bag = new StringBuilder();
        HashMap<Character, Integer> value = new HashMap<Character, Integer>();
        for (String entry : LETTERS[language].split(" ")) {
            int colon = entry.indexOf(':');
            int count = Integer.parseInt(entry.substring(1, colon));
            for (int n = 0; n < count; n++) {
                bag.append(entry.charAt(0));
            }
            value.put(entry.charAt(0), Integer.parseInt(entry.substring(colon + 1)));
        }
        char[] letters = bag.toString().toCharArray();
        java.util.Random letterRandom = new java.util.Random(seeds[0]);
        for (int i = 0; i < 16; i++) {
            int pick = i + letterRandom.nextInt(letters.length - i);
            char letter = letters[pick];
            letters[pick] = letters[i];
            letters[i] = letter;
            tiles[i] = letter;
            points[i] = value.get(letter);
        }

        Arrays.fill(bonus, ' ');
        if (bonusTiles) {
            java.util.Random placeRandom = new java.util.Random(seeds[1]);
            java.util.Random typeRandom = new java.util.Random(seeds[2]);
            for (int n = 0; n < BONUS_TILES; n++) {
                int at = placeRandom.nextInt(16);
                while (bonus[at] != ' ') {
                    at = placeRandom.nextInt(16);
                }
                bonus[at] = BONUS_TYPES.charAt(typeRandom.nextInt(BONUS_TYPES.length()));
            }
        }
    }

    private static long[] sameSeeds(long seed) {
        return new long[]{seed, seed, seed};
    }

    public char[] getTiles() {
        return tiles;
    }

    public char[] getBonus() {
        return bonus;
    }

    public int[] getPoints() {
        return points;
    }

    public long getBoardSeed() {
        return boardSeed;
    }

    public int getLanguage() {
        return language;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * The word the tiles spell, in real letters ('[' reads Å and '(' reads Ü).
     */
    public String getWordForSequence(int[] sequence) {
        StringBuilder word = new StringBuilder();
        for (int i : sequence) {
            word.append(tiles[i] == '[' ? 'Å' : tiles[i] == '(' ? 'Ü' : tiles[i]);
        }
        return word.toString();
    }

    public int getScoreForSequence(int[] sequence) {
        int score = 0;
        int factor = 1;
        for (int i : sequence) {
            if (bonus[i] == 'D') {
                score += 2 * points[i];
            } else if (bonus[i] == 'T') {
                score += 3 * points[i];
            } else {
                score += points[i];
                if (bonus[i] == 'V') {
                    factor *= 2;
                } else if (bonus[i] == 'W') {
                    factor *= 3;
                }
            }
        }
        return score * factor;
    }

    public int getLengthScoreForSequence(int[] sequence) {
        return LENGTH_POINTS[sequence.length];
    }

    public boolean isWord(String word) {
        return new Solver(context, language, dictionaryVersion).lookup(word);
    }

    public Set<String> getAllWordsForBoard() {
        return new Solver(context, language, dictionaryVersion).solveBoard(this);
    }

    /**
     * Every path that spells a word, each with its word and score.
     */
    public List<Move> getAllMovesForBoard() {
        List<Move> moves = new Solver(context, language, dictionaryVersion).solveBoardForMoves(this);
        for (int i = 0; i < moves.size(); i++) {
            int[] sequence = moves.get(i).getSequence();
            moves.set(i, new Move(sequence, moves.get(i).getWord(),
                    getScoreForSequence(sequence) + getLengthScoreForSequence(sequence)));
        }
        return moves;
    }

    /**
     * All moves, lowest score first.
     */
    public Set<Move> getSortedMoves() {
        List<Move> moves = getAllMovesForBoard();
        Collections.sort(moves, new Comparator<Move>() {
            public int compare(Move a, Move b) {
                return a.getScore() - b.getScore();
            }
        });
        return new LinkedHashSet<Move>(moves);
    }
}
