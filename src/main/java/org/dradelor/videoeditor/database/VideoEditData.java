/*
 * Static constants and limits for the editor: quality levels, label arrays, output sizes per
 * quality, media type codes and clip and merge caps.
 */
package org.dradelor.videoeditor.database;

public class VideoEditData
{

	public static final int HIGH_VIDEO_QUALITY = 2;
	public static final int MEDIUM_VIDEO_QUALITY = 1;
	public static final int LOW_VIDEO_QUALITY = 0;

	public static final String[] colors =
	{ "白色", "红色", "绿色", "黄色", "黑色" };
	public static final String[] FXMode =
	{ "无", "黑白", "Georgia", "怀旧", "复古", "撒哈拉沙漠" };
	public static final String[] muteMode =
	{ "保留视频声音", "视频静音" };

	/**
	 * Row order lines up with the quality constants, so row index HIGH_VIDEO_QUALITY (2) gives
	 * {720, 1080}.
	 */
	public final static int[][] outputSizeByQuality =
	{
			{ 360, 480 },
			{ 480, 640 },
			{ 720, 1080 } };

	/**
	 * Not final, so any code can change these values at run time.
	 */
	public static int VIDEO_TYPE = 0;
	public static int IMAGE_TYPE = 1;

	public static int MAX_MERGE_VIDEO_NUM = 10;
	public static int IMAGE_SAMPLE_SIZE = 3;	//图片加载的压缩系数
	public static int IMAGE_SAMPLE_SIZE_PREVIEW = 4;
	
	public static int MAX_CLIP_NUMBER = 500;	//单段分割时分割的最大段数
	

}
