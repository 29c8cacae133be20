/*
 * Serializable store behind ProjectDatabase: file paths, trim times, filter, logo, music and
 * output-size settings, with public fields that ProjectDatabase reads and writes directly.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializeProj implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int projectId = 0;

	public String name = null;

	public int videoStartTime = 0;

	public int videoEndTime = 0;

	public int Fx_mode = 0;

	/**
	 * Null until the first AddText. ProjectDatabase keeps it sorted by start_time.
	 */
	public ArrayList<TextEntity> textList;

	public ArrayList<SoundEntity> soundList;

	public String inputFilePath = null;

	public String outputFilePath = null;
	
	public String ProcessedPicFilePath = null;

	public String logoPath = null;

	public int logoPositionX = 0;

	public int logoPositionY = 0;

	public int video_w = 0;

	public int video_h = 0;

	public int video_rotate = 0;

	public String tempDir = null;

	public int videoDuration = 0;

	/**
	 * Starting at 1 means a new project reports mute mode 0.
	 */
	public int isAudioMixing = 1;

	/**
	 * Stays 1 until ProjectDatabase.disableWatermark sets 0.
	 */
	public int isOutputWithLogo = 1;

	public String blankPngPath = null;

	public String blank0PngPath = null;

	public int backgroundMusicTrimorNot = 0;

	public int backgroundMusicZeroFill = 1;

	public String backgroundMusicTrimInputPath = null;

	public String backgroundMusicTrimOutputPath = null;

	public String tmpBackgroundMusicInputFilePath = null;

	public float BackgroundMusicVolume = 1.0f;

	public int outputVideoWidth = 0;

	public int outputVideoHeight = 0;

	public int OuputDuration = 0;

	public String emptyAudioPath = null;

	public int VideoRotateToZero = 0;
	
	public int MaintainAspectRatio = 0;//0,crop; 1,keep
}
