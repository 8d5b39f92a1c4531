/*
 * Stroke paint for grid lines: 12 wide, colour RGB 255/186/0, round caps and mitered joins.
 */
package se.galvolin.rumble.util;

import android.graphics.Color;
import android.graphics.Paint;

public class GameViewGridLinePaint extends Paint {

	public GameViewGridLinePaint()
	{
		setColor(Color.rgb(255, 186, 0));
		setStyle(Style.STROKE);
		setStrokeJoin(Join.MITER);
		setStrokeCap(Cap.ROUND);
		setStrokeWidth(12f);
	}
}
