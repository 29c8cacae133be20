/*
 * Serializable holder for a single file path with no other state.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class VoiceEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String path = null;
}
