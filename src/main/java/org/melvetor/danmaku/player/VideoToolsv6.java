/*
 * Static JNI bindings with the same Java methods as VideoTools, but bound to the native library
 * "ffmpegv6", which the static initializer loads when the class is first used. The native methods
 * cover video size, bitrate and frame rate, thumbnails, trimming, audio format, merge support and
 * pixel-to-Bitmap conversion. Each *Real or *Api method forwards its arguments unchanged to one
 * native method. getFileIndex forwards to getSplitFileIndex, getProTrialCountReal to
 * getTrialCount, and getThumbnailExtReal to getVideoInfo.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;

import com.xvideostudio.videoeditor.activity.VedioItem;
import com.xvideostudio.videoeditor.tool.EdLog;

/**
 * 视频处理工具类
 */
public class VideoToolsv6 {
	public native static int getVideoWidth();

	public native static int getVideoHeight();

	public native static int getBitrate();

	public native static int getFramerate();

	public native static int getVideoInfo(int thumbwidth, int thumbheight,
			String pathSrc, Bitmap bitmapNew);

	public native static int[] getVideoRealWidthHeight(String path);

	public native static int startVideoTrim(String in_file_path,
				String thumbnail_path, String out_file_path,
				String out_file_path2, int start_time, int end_time,
				int trim_mode, int audio_only, int outExsdcard);

	public native static void stopVideoTrim();

	public native static int getTrimProgress();

	public native static int getSplitFileIndex();

	public native static int isMergeSupported();

	public native static int getAudioFormat(String audioPath);

	public native static void setFXMode(int mode);

	public native static int getTrialCount();

	public native static void convertBitmap(int[] in, Bitmap out, int w, int h,
			int type);

	public static int getBitrateReal() {
		return getBitrate();
	}

	public static int getFramerateReal() {
		return getFramerate();
	}

	public static void convertBitmapApi(int[] in, Bitmap out, int w, int h,
			int type) {
		convertBitmap(in, out, w, h, type);
	}

	public static void setFXModeApi(int mode) {

		setFXMode(mode);

	}

	public static int[] getVideoRealWidthHeightApi(String path) {
		return getVideoRealWidthHeight(path);
	}

	/**
	 * Only logs. Calling it forces class initialization, so "ffmpegv6" has been loaded by the time
	 * the message appears.
	 */
	public static void testLibraryLoaded() {
		EdLog.e("VIDEOEDITOR", "library load success!");
	}

	public static int startVideoTrimReal(String in_file_path, String thumbnail_path,
			String out_file_path, String out_file_path2, int start_time,
			int end_time, int trim_mode, int audio_only, int outExsdcard) {

		return startVideoTrim(in_file_path, thumbnail_path, out_file_path,
				out_file_path2, start_time, end_time, trim_mode, audio_only, outExsdcard);
	}

	public static void stopVideoTrimReal() {
		stopVideoTrim();
	}

	public static int getTrimProgressReal() {
		return getTrimProgress();
	}

	public static int getFileIndex() {
		return getSplitFileIndex();
	}

	public static int isMergeSupportedReal() {
		return isMergeSupported();
	}

	public static int getAudioFormatReal(String audioPath) {
		return getAudioFormat(audioPath);
	}

	public static int getProTrialCountReal() {
		return getTrialCount();
	}

	public static int getVideoWidthReal() {
		return getVideoWidth();
	}

	public static int getVideoHeightReal() {
		return getVideoHeight();
	}

	/**
	 * Reads path and thumbnail from the item, so mVedioItem must be non-null. The item's thumbnail
	 * Bitmap is passed as the bitmapNew argument.
	 */
	public static int getThumbnailExtReal(int thumbwidth, int thumbheight,
			VedioItem mVedioItem) {

		return getVideoInfo(thumbwidth, thumbheight, mVedioItem.path,
				mVedioItem.thumbnail);
	}

	static {
		// Runs once, at class initialization. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("ffmpegv6");
	}
}
