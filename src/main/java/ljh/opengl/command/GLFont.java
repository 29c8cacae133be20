/*
 * Measures text with a fresh default Paint, so only the text size affects the result.
 */
package ljh.opengl.command;

import android.graphics.Paint;

public class GLFont
{
	/**
	 * Returns {width, height} in pixels of text drawn at the given text size.
	 */
	public static int[] getTextWidthHeight(String text, int size)
	{
		Paint paint = new Paint();
		paint.setTextSize(size);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Both values round up, so a 10.2 px width gives 11. The height runs from ascent to
		// descent.
		int[] wh =
		{
			(int) Math.ceil(paint.measureText(text)),
			(int) Math.ceil(metrics.descent - metrics.ascent)
		};
		return wh;
	}
}
