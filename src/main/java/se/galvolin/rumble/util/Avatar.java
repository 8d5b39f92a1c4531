/*
 * Turns numeric avatar ids into bitmaps cut from sprite sheets, and maps dictionary language ids
 * to flag drawables. An id is zero-padded to four digits: the first digit selects the sheet and
 * the last three give a 1-based tile in a 5x7 grid. Multiples of 1000 use the default avatar.
 * Results are kept in a static per-id cache that is emptied in one step once it holds more than
 * 100 entries.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;

public class Avatar {

	private static Hashtable<Integer, Bitmap> rumbleCache = new Hashtable<Integer, Bitmap>();

	private static Bitmap defaultAvatar = null;

	private static Bitmap getAvatar(int avatarId, Context mContext) {
		Bitmap result = null;
		Resources res = mContext.getResources();

		// Ids of five or more digits are not padded, so 12345 gives sheet "1" and tile "234".
		String avatarIdStr = String.format("%04d", avatarId);

		if ((avatarId % 1000) == 0) { // Avatar is a default
			result = BitmapFactory.decodeResource(res, R.drawable.default_avatar);
		} else {

			// Only "1" and "2" select their own sheets; any other leading digit falls back to the
			// 0000 sheet.
			String setNumberString = avatarIdStr.substring(0, 1);

			Bitmap imageSet = imageSet(setNumberString, res);

			// imageSet is null only when the sheet fails to decode.
			if (imageSet == null)
				result = getDefaultAvatar(mContext);

			else {

				int maxXTile = 5;
				int maxYTile = 7;

				int avatarSizeX = imageSet.getWidth() / maxXTile;

				int avatarSizeY = imageSet.getHeight() / maxYTile;

				// For example, id 1012 gives tile index 11, which is column 1 and row 2 (second
				// column, third row).
				int avatarNumber = Integer.parseInt(avatarIdStr.substring(1, 4)) - 1;
				int tileX = avatarNumber % maxXTile;
				int tileY = (int) Math.floor((float) avatarNumber / (float) maxXTile);

				int xPosition = tileX * avatarSizeX;
				int yPosition = tileY * avatarSizeY;

				// A three-digit part above 35 puts the tile outside the 5x7 grid, so createBitmap
				// throws and the default image is used.
				try {
					result = Bitmap.createBitmap(imageSet, xPosition, yPosition, avatarSizeX, avatarSizeY);

				} catch (Exception e) {

					result = BitmapFactory.decodeResource(res, R.drawable.default_avatar);
				}
			}

		}

		return result;
	}

	public static Bitmap imageSet(String setNumberString, Resources res) {

		Bitmap imageSet;
		if (setNumberString.equals("1"))
			imageSet = BitmapFactory.decodeResource(res, R.drawable.avatar_set_1000);
		else if (setNumberString.equals("2"))
			imageSet = BitmapFactory.decodeResource(res, R.drawable.avatar_set_2000);
		else
			imageSet = BitmapFactory.decodeResource(res, R.drawable.avatar_set_0000);

		return imageSet;
	}

	/**
	 * Decoded once, then kept in a static field shared by all callers.
	 */
	public static Bitmap getDefaultAvatar(Context mContext) {

		if (defaultAvatar == null) {
			defaultAvatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar);
		}
		return defaultAvatar;
	}

	/**
	 * Whatever getAvatar returns is cached, including the default image.
	 */
	public static Bitmap userSpecificAvatar(int avatarId, Context context) {

		if (!rumbleCache.containsKey(avatarId)) {

			checkCacheSize();
			rumbleCache.put(avatarId, getAvatar(avatarId, context));

		}

		return rumbleCache.get(avatarId);
	}

	/**
	 * The check runs before each insert, so the cache can reach 101 entries before the next new id
	 * empties it.
	 */
	public static void checkCacheSize() {
		if (rumbleCache.size() > 100)
			rumbleCache.clear();
	}

	/**
	 * Looks up "flag_<country>" by name; unknown languages use america, and getIdentifier returns
	 * 0 when no such drawable exists.
	 */
	public static int flagId(int languageId, Context mContext) {
		String name = "";
		switch (languageId) {
		case RumbleDataSource.DICT_EN:
			name = "america";
			break;
		case RumbleDataSource.DICT_NO:
			name = "norway";
			break;
		case RumbleDataSource.DICT_NL:
			name = "netherlands";
			break;
		case RumbleDataSource.DICT_DA:
			name = "denmark";
			break;
		case RumbleDataSource.DICT_SE:
			name = "sweden";
			break;
		case RumbleDataSource.DICT_DE:
			name = "germany";
			break;
		case RumbleDataSource.DICT_ES:
			name = "spain";
			break;
		case RumbleDataSource.DICT_FR:
			name = "france";
			break;
		case RumbleDataSource.DICT_BR:
			name = "brazil";
			break;
		case RumbleDataSource.DICT_IT:
			name = "italy";
			break;
		default:
			name = "america";
			break;
		}
		
		return mContext.getResources().getIdentifier("flag_"+name, "drawable", mContext.getPackageName());
	}

}
