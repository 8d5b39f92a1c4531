/*
 * Tracks game achievements held in the RumbleDataSource singleton's shared list, unlocks them, and
 * draws progress badges for them. The unlock methods look achievements up by exact name and mark
 * each incomplete match completed once its threshold is met. Each one is then passed to
 * reportAchievement, which records its id in the static new-achievement list, optionally reports
 * it to FacebookHelper and sends it through the data source. unlockPlayerStatsAchievements reads
 * counters from SQLiteHelper and drives the per-name unlock calls. The new-id list is shared by
 * all callers and keeps growing until clearNewAchievements empties it.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.datastructure.Achievement;

public class AchievementManager {

	/**
	 * Ids added by reportAchievement, in report order; nothing checks for duplicates, so an
	 * achievement reported twice (for example reset by clearAchievements) appears twice.
	 */
	private static ArrayList<Long> newAchievements = new ArrayList<Long>();

	private static ArrayList<Achievement> autoShareQueue = new ArrayList<Achievement>();

	private static final String[] achievement_names = { "ULTIMATE", "FANTASTICFOUR", "SPEEDSTER", "GLOBETROTTER", "BOOKWORM", "DABOMB", "NOLIMIT", "TOPNOTCH",
			"LEMON", "TIE", "JUGGERNAUT", "CLOSECALL", "HOOKED", "CHECKMATE", "NOTNOW", "UNDERDOG", "DICTIONARY", "FRIENDLY", "NOOB", "DISTANCE", "SWEETSIXTEEN",
			"ONFIRE" };

	/**
	 * Built from the name array above, so membership checks are by exact, case-sensitive name.
	 */
	public static final Set<String> WHITELISTED_ACHIEVEMENTS = new HashSet<String>( Arrays.asList( achievement_names ) );

	/**
	 * Draws the drawable onto a new ARGB_8888 bitmap of the same size. A completed achievement
	 * gets the plain image. Otherwise the code adds a grey full ring, an orange arc starting at
	 * the top and covering percent of 360 degrees, and a centred "N%" label. The label is left out
	 * only when percent is 0 and showZero is false.
	 */
	public static Bitmap generateAchievementImage(Context mContext, float percent, int drawable, boolean showZero, boolean isCompleted) {

		Bitmap source = BitmapFactory.decodeResource(mContext.getResources(), drawable);
        Bitmap image = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        int areaWidth = source.getWidth();

        int areaHeight = source.getHeight();


        canvas.drawBitmap(source, 0,0, null);

        if (!isCompleted) {
            // The ring's oval is inset by fractions of the image size; a 100x100 image gives the
            // rect (10,8)-(91,89).
            float rectPaddingLeft = areaWidth * 0.1f;
            float rectPaddingRight = areaWidth * 0.91f;
            float rectPaddingTop = areaHeight * 0.08f;
            float rectPaddingBottom = areaHeight * 0.89f;

            RectF roundRect = new RectF(rectPaddingLeft, rectPaddingTop, rectPaddingRight, rectPaddingBottom);

            Paint arcPaint = new Paint();
            arcPaint.setColor(Color.parseColor("#E5E4E4"));
            arcPaint.setStrokeWidth(UALibHelper.dpToPixels(2.0f, mContext.getResources()));
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);

            // In Android's clockwise angle system -90 degrees is the top of the oval, and a 360
            // sweep draws the whole background ring.
            canvas.drawArc(roundRect, -90, 360, false, arcPaint);

            // percent is read on a 0 to 100 scale; for example, 40 gives a 144 degree arc.
            float sweepAngle = 360 * (percent / 100.0f);

            // progress arc reuses the stroke settings of the background ring
            arcPaint.setColor(Color.parseColor("#EF7C00"));
            canvas.drawArc(roundRect, -90, sweepAngle, false, arcPaint);


            if (percent != 0.0f || showZero) {

                // The font is loaded from assets again on every call.
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
                Paint textPaint = new Paint();
                textPaint.setTypeface(typeface);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(UALibHelper.dpToPixels(15.0f, mContext.getResources()));
                textPaint.setColor(Color.parseColor("#808080"));
                textPaint.setShadowLayer(2f, 0f, 2f, Color.parseColor("#FFFFFF"));
                textPaint.setTextAlign(Paint.Align.CENTER);

                // The cast truncates, so 66.7 is shown as "66%".
                String percentText = (int)percent + "%";

                // The x position and the baseline sit slightly right of and below the centre.
                // areaWidth / 2 is integer division done before the float multiply, so a 101-pixel
                // width gives 50 * 1.01 = 50.5.
                canvas.drawText(
                        percentText,
                        areaWidth / 2 * 1.01f,
                        areaHeight / 2 * 1.15f,
                        textPaint);

            }
        }

        return image;
	}

	public static void readAllPlayerStats(IRumbleDelegate listener) {

		RumbleDataSource.getInstance().readAllPlayerStats(listener);

	}

	public static void listAchievements(IRumbleDelegate listener) {

		RumbleDataSource.getInstance().listAchievements(listener);

	}

	/**
	 * The id is recorded locally first. The Facebook report happens only with a non-null context,
	 * which is why clearAchievements can pass null. The data source report always happens.
	 */
	public static void reportAchievement(Achievement achievement, IRumbleDelegate listener, Context context) {

         addNewAchievement(achievement.getAchievementId());
        if(context != null){
         FacebookHelper.reportAchievementUnlocked(context, achievement);
        }

		RumbleDataSource.getInstance().reportAchievement(listener, achievement);

	}

	/**
	 * A name can match several entries, such as the levels of one achievement, so a list is
	 * returned; an unknown name gives an empty list.
	 */
	public static ArrayList<Achievement> getAchievement(String name) {
		
		ArrayList<Achievement> ach = new ArrayList<Achievement>();

		for (Achievement a : RumbleDataSource.getInstance().getAchievements()) {
			if (a.getName().equals(name))
				ach.add(a);
		}
		return ach;
	}

	/**
	 * Unlocks every incomplete match, whatever the progress. Setting completed before reporting
	 * makes a repeat call skip these achievements.
	 */
	public static void unlockOrdinaryAchievement(String achievementName, IRumbleDelegate listener, Context context) {

		ArrayList<Achievement> ach = getAchievement(achievementName);
		
		for (Achievement achievement : ach) {

			if (achievement != null && !achievement.getUserAchievement().getCompleted()) {
				achievement.getUserAchievement().setCompleted(true);
				reportAchievement(achievement, listener, context);
			}
		}
	}

	/**
	 * Unlocks each incomplete match whose step count is at most progress; with steps 5, 10 and 25
	 * and progress 12, the first two unlock.
	 */
	public static void unlockOrdinaryAchievement(String achievementName, int progress, IRumbleDelegate listener, Context context) {

		ArrayList<Achievement> ach = getAchievement(achievementName);
		
		for (Achievement achievement : ach) {

			if (achievement != null && !achievement.getUserAchievement().getCompleted()
					&& progress >= achievement.getSteps()) {
				achievement.getUserAchievement().setCompleted(true);
				reportAchievement(achievement, listener, context);
			}
		}
	}

	/**
	 * mContext opens the database, while context is only passed on for the Facebook report, where
	 * null skips that report.
	 */
	public static void unlockPlayerStatsAchievements(Context mContext, IRumbleDelegate listener, Context context) {

		SQLiteHelper sql = new SQLiteHelper(mContext);

		unlockOrdinaryAchievement("TIE", sql.getAchievementCount(SQLiteHelper.KEY_DRAW), listener, context);
		unlockOrdinaryAchievement("LEMON", sql.getAchievementCount(SQLiteHelper.KEY_LEMON), listener, context);
		unlockOrdinaryAchievement("GLOBETROTTER", sql.getAchievementCount(SQLiteHelper.KEY_WINSLANG), listener, context);
		unlockOrdinaryAchievement("JUGGERNAUT", sql.getAchievementCount(SQLiteHelper.KEY_WINSAME), listener, context);
		unlockOrdinaryAchievement("HOOKED", sql.getAchievementCount(SQLiteHelper.KEY_PLAYED), listener, context);
		unlockOrdinaryAchievement("CHECKMATE", sql.getAchievementCount(SQLiteHelper.KEY_WINS), listener, context);
		unlockOrdinaryAchievement("UNDERDOG", sql.getAchievementCount(SQLiteHelper.KEY_UNDERDOG), listener, context);
		unlockOrdinaryAchievement("CLOSECALL", sql.getAchievementCount(SQLiteHelper.KEY_CLOSECALL), listener, context);
		// Distance is divided in long arithmetic before the int cast, so 25,400 becomes 25. The
		// round score is divided by 1000 as an int, so 4,999 becomes 4.
		unlockOrdinaryAchievement("DISTANCE", (int) (sql.getAchievementLongCount(SQLiteHelper.KEY_SWIPEDISTANCE) / 1000L), listener, context);
		unlockOrdinaryAchievement("DABOMB", sql.getAchievementCount(SQLiteHelper.KEY_TOPSCOREROUND) / 1000, listener, context);

		// BOOKWORM needs the stored value to reach 10, while TOPNOTCH needs strictly more than
		// 200.
		if (sql.getAchievementCount(SQLiteHelper.KEY_LONGESTWORD) >= 10) {
			unlockOrdinaryAchievement("BOOKWORM", listener, context);

		}
		if (sql.getAchievementCount(SQLiteHelper.KEY_TOPSCOREWORD) > 200)
			unlockOrdinaryAchievement("TOPNOTCH", listener, context);

		unlockNoLimitAchievements(sql.getAchievementCount(SQLiteHelper.KEY_MOSTWORDSINROUND), listener, context);

		unlockOnFireAchievements(sql.getAchievementCount(SQLiteHelper.KEY_WINNINGSTREAK), listener, context);

		sql.close();

	}

	/**
	 * Level n needs n * 20 words, so 45 words unlocks levels 1 and 2.
	 */
	public static void unlockNoLimitAchievements(int words, IRumbleDelegate listener, Context context) {

		ArrayList<Achievement> ach = getAchievement("NOLIMIT");

		for (Achievement achievement : ach) {

			if (achievement != null && !achievement.getUserAchievement().getCompleted()
					&& words >= (achievement.getLevel() * 20)) {
				achievement.getUserAchievement().setCompleted(true);
				reportAchievement(achievement, listener, context);
			}
		}
	}

	/**
	 * Level n needs a streak of n * 5, so a streak of 12 unlocks levels 1 and 2.
	 */
	public static void unlockOnFireAchievements(int winningStreak, IRumbleDelegate listener, Context context) {

		ArrayList<Achievement> ach = getAchievement("ONFIRE");

		for (Achievement achievement : ach) {
			if (achievement != null && !achievement.getUserAchievement().getCompleted()
					&& winningStreak >= (achievement.getLevel() * 5)){
				achievement.getUserAchievement().setCompleted(true);
				reportAchievement(achievement, listener, context);
			}
		}
	}

	/**
	 * Each completed achievement is reset and reported with a null listener and context, so there
	 * is no Facebook report. reportAchievement still adds each id to the new-achievement list.
	 */
	public static void clearAchievements() {
		for (Achievement a : RumbleDataSource.getInstance().getAchievements()) {

			if (a.getUserAchievement().getCompleted()) {
				a.getUserAchievement().setCompleted(false);
				reportAchievement(a, null, null);
			}
		}
	}

	/**
	 * The result is truncated toward zero, so 7 of 22 (31.8%) gives 31. An empty list gives 0/0 =
	 * NaN, which the int cast turns into 0.
	 */
	public static int getUnlockedPercent() {
		Vector<Achievement> ach = RumbleDataSource.getInstance().getAchievements();
		int unlocked = 0;
		int all = 0;
		for (Achievement a : ach) {
			if (a.getUserAchievement().getCompleted()){
				unlocked++;
            }
			all++;
		}
		int percentUnlocked = (int) (((float) unlocked / (float) all) * 100);

		return percentUnlocked;
	}

	/**
	 * Returns the shared list itself, so any change made by the caller alters the static state.
	 */
	public static ArrayList<Long> getNewAchievements() {
		return newAchievements;
	}
	
	/**
	 * Follows the order of the stored ids. A repeated id yields repeated entries, and ids absent
	 * from the data source are dropped.
	 */
	public static ArrayList<Achievement> getNewAchievementsAsObjects() {
		ArrayList<Achievement> res = new ArrayList<Achievement>();
		Vector<Achievement> rdsAch = RumbleDataSource.getInstance().getAchievements();
		for(Long id: newAchievements) {
			for(Achievement ach: rdsAch) {
				if(id == ach.getAchievementId()) {
					res.add(ach);
				}
			}
		}
		return res;
	}
	

	public static int getNewAchievementCount() {
		return newAchievements.size();
	}

	public static void addNewAchievement(long achievementId) {
		newAchievements.add(achievementId);
	}

	public static void clearNewAchievements() {
		newAchievements.clear();
	}

	/**
	 * Returns a suffix with a leading space for levels 2 to 10, for example 4 gives " IV"; level 1
	 * and any value outside 1 to 10 give an empty string.
	 */
	public static String intToRoman(int value) {

		switch (value) {
		case 1:
			return "";
		case 2:
			return " II";
		case 3:
			return " III";
		case 4:
			return " IV";
		case 5:
			return " V";
		case 6:
			return " VI";
		case 7:
			return " VII";
		case 8:
			return " VIII";
		case 9:
			return " IX";
		case 10:
			return " X";
		default:
			return "";
		}
	}

}
