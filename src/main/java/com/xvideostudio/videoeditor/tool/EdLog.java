/*
 * Offers only the error level and passes tag and message through unchanged.
 */
package com.xvideostudio.videoeditor.tool;

import android.util.Log;

/**
 * The editor's log: writes to Android's log.
 */
public class EdLog
{
	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
