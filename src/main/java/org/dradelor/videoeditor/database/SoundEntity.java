/*
 * One audio track in the project's sound list. ProjectDatabase assigns soundId and uses it to find
 * the track to update or delete.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class SoundEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int soundId = 0;

	public String path = null;

	public int start_time = 0;
	
	public int end_time = 0;

	public int duration = 0;
	
	public boolean isLoop = false;
}
