/*
 * Converts dp values to pixels and writes debug or error logs split into pieces of at most 4000
 * characters, with both log methods controlled by one static switch.
 */
package se.galvolin.rumble.util;

import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

public class UALibHelper
{

	/**
	 * Scales by the display metrics' density, e.g. 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpToPixels(float p, Resources res)
	{
		
		float pix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p, res
		                .getDisplayMetrics());
		
		return pix;
	}
	
	/**
	 * Public and mutable; false silences both logD and logE.
	 */
	public static boolean loggingEnabled = true;
	
	/**
	 * A 9000-character message logs three entries tagged "tag: 1" to "tag: 3" with 4000, 4000 and
	 * 1000 characters; a null or empty message logs nothing.
	 */
	public static void logD(String pTag, String pMessage)
	{
		if(loggingEnabled)
		{
			if (pMessage != null)
			{
				int maxLogSize = 4000;
				int length = pMessage.length();
				int numberOfLogLines = 0;
				for(int i = 0; i < length; i += maxLogSize)
				{
					numberOfLogLines++;
					if (i + maxLogSize < length)
					{
						Log.d(pTag + ": " + numberOfLogLines, pMessage.substring(i, i + maxLogSize));
					}
					else
					{
						Log.d(pTag + ": " + numberOfLogLines, pMessage.substring(i, length));
					}
				}
			}
		}
	}
	
	/**
	 * Same chunking and tagging as logD, written at error level.
	 */
	public static void logE(String pTag, String pMessage)
	{
		if(loggingEnabled)
		{
			if (pMessage != null)
			{
				int maxLogSize = 4000;
				int length = pMessage.length();
				int numberOfLogLines = 0;
				for(int i = 0; i < length; i += maxLogSize)
				{
					numberOfLogLines++;
					if (i + maxLogSize < length)
					{
						Log.e(pTag + ": " + numberOfLogLines, pMessage.substring(i, i + maxLogSize));
					}
					else
					{
						Log.e(pTag + ": " + numberOfLogLines, pMessage.substring(i, length));
					}
				}
			}
		}
	}

}
