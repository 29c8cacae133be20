/*
 * Gives a path's extension, looking for it only after the last slash.
 */
package com.xvideostudio.videoeditor.activity;

public class Tools
{
	/**
	 * Returns the text after the last dot of the file name, or null when the name has no dot.
	 */
	public static String getExtNameFromPath(String path)
	{
		// Cutting at the last slash first means /a.b/c gives null, not b/c.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0)
		{
			return null;
		}
		return name.substring(dot + 1);
	}
}
