/*
 * Keeps a per-user SQLite store of seen words, processed game ids and achievement counters. Game
 * analysis inserts each game id before touching any counter, so a game already stored adds nothing
 * again. overridePlayerStatsDB replaces counters with totals computed from player stats. Every
 * public database method locks on the interned "SQLite" literal, which all of them share. The
 * writing methods run their work in one transaction and then close the database. Achievement rows
 * are seeded at creation with one row per KEY_ constant, and every read and update finds its row
 * by that name.
 */
package se.galvolin.rumble.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.PlayerStats;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Each KEY_ value is the name column of one achievement row; getAchievementCount and
	 * getAchievementLongCount take these as their argument.
	 */
	public static final String KEY_DRAW = "draw";
	public static final String KEY_PLAYED = "played";
	public static final String KEY_WINS = "wins";
	public static final String KEY_WINSAME = "sameopponent";
	public static final String KEY_WINSLANG = "winsinlang";
	public static final String KEY_LEMON = "lemon";
	public static final String KEY_UNDERDOG = "underdog";
	public static final String KEY_CLOSECALL = "closecall";
	public static final String KEY_LONGESTWORD = "longestword";
	public static final String KEY_TOPSCOREWORD = "topscoreword";
	public static final String KEY_MOSTWORDSINROUND = "mostwords";
	public static final String KEY_TOPSCOREROUND = "topscoreround";
	public static final String KEY_SWIPEDISTANCE = "swipedistance";
	public static final String KEY_WINNINGSTREAK = "winningstreak";
	
	/**
	 * Raising this makes the framework call onUpgrade with the stored version as oldVersion.
	 */
	private static final int dbVersion = 5;
	private static final String dbName = "pelvedorDB";
	
	private static final String wordTable = "words";
	private static final String wordColText = "word";
	
	private static final String achievementTable = "achievements";
	private static final String achievementColName = "name";
	private static final String achievementColCount = "count";
	/**
	 * Only the swipe distance row gets a value here, through the long overload of
	 * overrideAchievementValue; the other rows leave it unset.
	 */
	private static final String achievementColLongCount = "long_count";
	
	private static final String gameTable = "games";
	private static final String gameColID = "id";

	/**
	 * The file name depends on the current user. With no user it is dbName; otherwise the user id
	 * is appended, so user 42 gets "pelvedorDB42" and each user keeps separate words, games and
	 * counters.
	 */
	public SQLiteHelper(Context context) {
		super(context, 
				RumbleDataSource.getInstance().readUser() == null ? dbName : dbName + RumbleDataSource.getInstance().readUser().getUserId() , null, dbVersion);
	}

	/**
	 * Runs only when the database file is new. The achievement table comes from
	 * addAchievementTable, which onUpgrade also calls to rebuild that table alone.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL("CREATE TABLE " + wordTable + " (" + wordColText + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + gameTable + " (" + gameColID + " TEXT PRIMARY KEY)");
        addAchievementTable(db);
	}
	
	/**
	 * Creates the table and seeds its rows. Any older achievement table must already be dropped,
	 * or CREATE TABLE fails.
	 */
	public void addAchievementTable(SQLiteDatabase db) {
		// create tables
        db.execSQL("CREATE TABLE " + achievementTable + " (" + achievementColName + " TEXT PRIMARY KEY, " + achievementColCount + " Integer, " + achievementColLongCount + " BIGINT)");
        initAchievementTable(db);
	}
	
	/**
	 * Seeds one row per achievement with count 0 and long_count left unset, inside one
	 * transaction. A name that already exists breaks the primary key, so insertOrThrow throws; the
	 * empty catch keeps the old row and moves on.
	 */
	private void initAchievementTable(SQLiteDatabase db) {
		List<String> achievements = new ArrayList<String>();
		achievements.add(KEY_DRAW);
		achievements.add(KEY_PLAYED);
		achievements.add(KEY_WINS);
		achievements.add(KEY_WINSAME);
		achievements.add(KEY_WINSLANG);
		achievements.add(KEY_LEMON);
		achievements.add(KEY_UNDERDOG);
		achievements.add(KEY_CLOSECALL);
		achievements.add(KEY_LONGESTWORD);
		achievements.add(KEY_TOPSCOREWORD);
		achievements.add(KEY_MOSTWORDSINROUND);
		achievements.add(KEY_TOPSCOREROUND);
		achievements.add(KEY_SWIPEDISTANCE);
		achievements.add(KEY_WINNINGSTREAK);
		
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		try {
			for (String achievement : achievements) {
				cv.put(achievementColName, achievement);
				cv.put(achievementColCount, 0);
	            try {
	            	db.insertOrThrow(achievementTable, achievementColName, cv);
	            } catch (Exception e) {
	            }
	            // The same ContentValues is reused, so it is emptied before the next name.
	            cv.clear();
			}
            db.setTransactionSuccessful();
		} finally {
            db.endTransaction();
		}
	}

	/**
	 * Versions 3 and below lose all tables, including stored words and game ids. Version 4 only
	 * has its achievement table dropped and reseeded with zeros, so its words and games are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// up until and including version 3
		if (oldVersion <= 3) {
			db.execSQL("DROP TABLE IF EXISTS " + wordTable);
			db.execSQL("DROP TABLE IF EXISTS " + achievementTable);
			db.execSQL("DROP TABLE IF EXISTS " + gameTable);
			onCreate(db);
		} else if (oldVersion <= 4) {
			db.execSQL("DROP TABLE IF EXISTS " + achievementTable);
			addAchievementTable(db);
		}
	}

	/**
	 * Counts achievements only for games not seen before. The loop runs over a copy of gamelist
	 * taken at entry. A game whose id is already in the games table makes insertOrThrow throw, and
	 * the catch skips every counter for it, so the same game passed twice is counted once.
	 * Exceptions inside one game are swallowed, so the transaction still commits what the other
	 * games did.
	 */
	public void addAndAnalyzeGames(List<Game> gamelist, boolean precededByAllUserStats, Context appContext) {
		ArrayList<Game> games = new ArrayList<Game>(gamelist);
        // String literals are interned, so every method locking "SQLite" shares one monitor in the
        // process.
        synchronized ("SQLite") {
            SQLiteDatabase db = this.getWritableDatabase();
    		ContentValues cv = new ContentValues();
            db.beginTransaction();

            try {
                for (Game game : games) {
                	cv.put(gameColID, game.getId());
		            try {
		            	db.insertOrThrow(gameTable, gameColID, cv);
		            	// Lemon is counted when the opponent's avatar id is 0.
		            	if (game.getOpponent().getAvatarId() == 0) {
		            		// key_lemon
		            		incrementAchievementValue(db, KEY_LEMON);
		            	}
		            	// Close call needs a win by fewer than 50 points. 120 to 80 (gap 40)
		            	// counts, 130 to 80 (gap 50) does not, and a draw never counts.
		            	if (game.getMyScore() > game.getOpponentScore() && (game.getMyScore() - game.getOpponentScore() < 50)) {
		            		// key_closecall
		            		incrementAchievementValue(db, KEY_CLOSECALL);
		            	}
		            	// Underdog means losing both round 0 and round 1 but winning the game. A
		            	// game with fewer than two rounds is no underdog.
		            	if (game.getRounds().size() > 1 && game.getRounds().get(0).getOpponentScore() > game.getRounds().get(0).getMyScore() &&
		            			game.getRounds().get(1).getOpponentScore() > game.getRounds().get(1).getMyScore() &&
		            			game.getMyScore() > game.getOpponentScore()) {
		            		// key_underdog
		            		incrementAchievementValue(db, KEY_UNDERDOG);
		            	}
		            	// When true, only lemon, close call and underdog are counted here. Wins,
		            	// draws and played are left alone; overridePlayerStatsDB also writes those
		            	// three totals.
		            	if (!precededByAllUserStats) {
		            		if (game.getMyScore() > game.getOpponentScore()) {
		            			// won lets report it to facebook
		            			if (game.getOpponent().getFacebookId() != null) {
		            				// Called once for each newly stored won game, with the
		            				// opponent's id, and only when precededByAllUserStats is
		            				// false.
		            				FacebookHelper.reportPelvedorWin(appContext, game.getOpponent().getFacebookId());
		            			}
		            			// key_win
		            			incrementAchievementValue(db, KEY_WINS);
		            		}
		            		if (game.getMyScore() == game.getOpponentScore()) {
		            			// key_draw
		            			incrementAchievementValue(db, KEY_DRAW);
		            		}
		            		// key_played
		            		incrementAchievementValue(db, KEY_PLAYED);
		            	}
		            } catch (Exception e) {
		            }
		            cv.clear();
                }
                // Without this, endTransaction would roll back every insert and counter update of
                // the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            
            games.clear();
            // The writing methods close the database at their end, so none of them holds a
            // connection between calls.
            db.close();
        }
	}
	
	/**
	 * Replaces achievement counters with totals over all PlayerStats entries. Played, wins, draws
	 * and swipe distance are summed. Winning streak, wins against one opponent, longest word
	 * length, best word score, most words in a round and best round score each take the maximum.
	 * winsinlang counts entries with at least one win, so entries winning 3, 0 and 1 games give
	 * wins 4 and winsinlang 2. An empty list writes zeros, and lemon, underdog and close call are
	 * not touched.
	 */
	public void overridePlayerStatsDB() {
		ArrayList<PlayerStats> allpstats = RumbleDataSource.getInstance().getAllPlayerStatsAndClear();
		int matchesPlayed = 0, wins = 0, winInLanguage = 0, winAgainstSame = 0, draw = 0, longestWord = 0, bestscoreWord = 0, mostWordsInRound = 0, topscoreRound = 0;
		long swipedistance = 0;
		int winningStreak = 0;
		for (PlayerStats stats : allpstats) {
			matchesPlayed += stats.getMatchesPlayed();
			wins += stats.getWon();
			draw += stats.getDraw();
			swipedistance += stats.getSwipeDistance();
			winningStreak = Math.max(winningStreak, stats.getWinningStreak());
			// each player stat with a positive win count adds one to winsinlang
			if (stats.getWon() > 0) {
				winInLanguage++;
			}
			winAgainstSame = stats.getMostGamesWonAgainstOpponent() > winAgainstSame ? stats.getMostGamesWonAgainstOpponent() : winAgainstSame;
			// The length of the longest word is stored, not the word itself; a missing word counts
			// as 0.
			int length = stats.getLongestWord() == null ? 0 : stats.getLongestWord().length();
			longestWord = length > longestWord ? length : longestWord;
			bestscoreWord = stats.getBestWordScore() > bestscoreWord ? stats.getBestWordScore() : bestscoreWord;
			mostWordsInRound = stats.getMostWordsInRound() > mostWordsInRound ? stats.getMostWordsInRound() : mostWordsInRound;
			topscoreRound = stats.getBestScoreInRound() > topscoreRound ? stats.getBestScoreInRound() : topscoreRound;
		}
		synchronized ("SQLite") {
            SQLiteDatabase db = this.getWritableDatabase();
            // All eleven updates run in one transaction. A failing one is logged inside
            // overrideAchievementValue, and the rest still commit.
            db.beginTransaction();
            try {
            	overrideAchievementValue(db, KEY_PLAYED, matchesPlayed);
            	overrideAchievementValue(db, KEY_WINS, wins);
            	overrideAchievementValue(db, KEY_WINSLANG, winInLanguage);
            	overrideAchievementValue(db, KEY_WINSAME, winAgainstSame);
            	overrideAchievementValue(db, KEY_DRAW, draw);
            	overrideAchievementValue(db, KEY_LONGESTWORD, longestWord);
            	overrideAchievementValue(db, KEY_TOPSCOREWORD, bestscoreWord);
            	overrideAchievementValue(db, KEY_MOSTWORDSINROUND, mostWordsInRound);
            	overrideAchievementValue(db, KEY_TOPSCOREROUND, topscoreRound);
            	// swipedistance is a long, so this call resolves to the long overload and fills
            	// long_count instead of count.
            	overrideAchievementValue(db, KEY_SWIPEDISTANCE, swipedistance);
            	overrideAchievementValue(db, KEY_WINNINGSTREAK, winningStreak);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            
            db.close();
        }
	}
	
	
	/**
	 * Adds one to the count column in SQL itself, so no read is needed first. The name is bound as
	 * a parameter, and a name with no row updates nothing. Failures are logged and not rethrown,
	 * so the caller's transaction goes on.
	 */
	private void incrementAchievementValue(SQLiteDatabase db, String achievement) {
		try {
			String query = "UPDATE " + achievementTable + " SET " + achievementColCount + "=" + achievementColCount + "+1 WHERE " + achievementColName + "=?"; 
			db.execSQL(query, new Object[]{achievement});
		} catch(SQLException e) {
			Log.e("SQLiteHelper", "Failed to update " + achievement + "!");
		}
	}
	
	/**
	 * Sets count to value. The number is written into the SQL text while the name is bound, and
	 * failures are only logged.
	 */
	private void overrideAchievementValue(SQLiteDatabase db, String achievement, int value) {
		try {
			String query = "UPDATE " + achievementTable + " SET " + achievementColCount + "=" + value + " WHERE " + achievementColName + "=?"; 
			db.execSQL(query, new Object[]{achievement});
		} catch(SQLException e) {
			Log.e("SQLiteHelper", "Failed to update " + achievement + "!");
		}
	}
	
	
	/**
	 * Works like the int overload but writes long_count, the column that getAchievementLongCount
	 * reads.
	 */
	private void overrideAchievementValue(SQLiteDatabase db, String achievement, long value) {
		try {
			String query = "UPDATE " + achievementTable + " SET " + achievementColLongCount + "=" + value + " WHERE " + achievementColName + "=?"; 
			db.execSQL(query, new Object[]{achievement});
		} catch(SQLException e) {
			Log.e("SQLiteHelper", "Failed to update " + achievement + "!");
		}
	}
	

	/**
	 * Inserts each word once. A word already stored breaks the primary key and is skipped by the
	 * empty catch, so repeated calls add only new words. All inserts share one transaction.
	 */
	public void addWords(Set<String> wordset) {
		ArrayList<String> words = new ArrayList<String>(wordset);
        synchronized ("SQLite") {
            SQLiteDatabase db = this.getWritableDatabase();
    		ContentValues cv = new ContentValues();
            db.beginTransaction();
 
            try {
                for (String word : words) {
                	cv.put(wordColText, word);
		            try {
		            	db.insertOrThrow(wordTable, wordColText, cv);
		            } catch (Exception e) {
		            }
		            cv.clear();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            
            db.close();
        }
	}
	
	public void clearWords() {
        synchronized ("SQLite") {
            SQLiteDatabase db = this.getWritableDatabase();

            // An empty where clause makes delete add no WHERE, so every row is removed.
            db.delete(wordTable, "", new String[]{});
            
            db.close();
        }
	}

	public void clearGames() {
        synchronized ("SQLite") {
            SQLiteDatabase db = this.getWritableDatabase();

            // Once the game ids are cleared, addAndAnalyzeGames counts previously seen games
            // again.
            db.delete(gameTable, "", new String[]{});
            
            db.close();
        }
	}

	public int getWordCount() {
		synchronized ("SQLite") {
			int count;
			SQLiteDatabase db = this.getReadableDatabase();
			// count(*) always yields exactly one row, so reading column 0 of the first row gives 0
			// for an empty table.
			Cursor cur = db.rawQuery("select count(*) from " + wordTable, new String[]{});
			cur.moveToFirst();
			count = cur.getInt(0);
			cur.close();
			return count;
		}
	}
	
	/**
	 * Reads count from the row named by achievement, which is bound as a parameter; seeding
	 * creates a row for each KEY_ constant.
	 */
	public int getAchievementCount(String achievement) {
		synchronized ("SQLite") {
			int count;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery("select " + achievementColCount + " from " + achievementTable + " WHERE " + achievementColName + "=?", new String[]{achievement});
			cur.moveToFirst();
			count = cur.getInt(0);
			cur.close();
			return count;			
		}
	}
	
	
	/**
	 * Reads long_count, which only overrideAchievementValue's long overload writes, and only for
	 * the swipe distance row.
	 */
	public long getAchievementLongCount(String achievement) {
		synchronized ("SQLite") {
			long count;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cur = db.rawQuery("select " + achievementColLongCount + " from " + achievementTable + " WHERE " + achievementColName + "=?", new String[]{achievement});
			cur.moveToFirst();
			count = cur.getLong(0);
			cur.close();
			return count;			
		}
	}
	
	
	
	/**
	 * Returns an open cursor over all stored words. The lock is released on return, and the caller
	 * owns the cursor and must close it.
	 */
	public Cursor getAllWords() {
		synchronized ("SQLite") {
			SQLiteDatabase db = this.getReadableDatabase();
			return db.rawQuery("SELECT * from " + wordTable, new String[] {});
		}
	}
}
