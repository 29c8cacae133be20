/*
 * Sets out the player contract that the editor codes against: abstract calls for loading, playback
 * control, tracks, filters, frame grabbing and picture timing, plus the listener interfaces a
 * player reports through. Callers register listeners through the setOn methods, load a source with
 * setDataSource, attach a display and call start, in the order that PicMediaPlayerTest and
 * EditorExample follow. Several listener interfaces declare no callback, so setting them passes no
 * events.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * What every player of the editor offers, and the listeners it reports to.
 */
public abstract class AbsMediaPlayer {

	public interface OnBufferingUpdateListener {
	}

	/**
	 * The picture player's tests expect exactly one call per playback, and it comes after the last
	 * progress report.
	 */
	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
	}

	public interface OnInfoListener {
	}

	public interface OnPreparedListener {
	}

	public interface OnProgressUpdateListener {
		/**
		 * time and duration are in ms. The picture player reports every 200 ms from the start
		 * position up to the duration, both ends included, so 0 to 1000 gives six calls.
		 */
		void onProgressUpdate(AbsMediaPlayer mp, int time, int duration);
	}

	public interface OnVideoSizeChangedListener {
	}

	public interface OnImageSizeChangedListener {
		/** rotation is in quarter turns, 0 to 3. */
		void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotation);
	}

	public interface OnOutOfMemoryErrorListener {
		void onOutOfMemoryError(AbsMediaPlayer mp);
	}

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract int getVideoHeight();

	public abstract int getVideoWidth();

	public abstract boolean isLooping();

	public abstract boolean isPlaying();

	public abstract void pause();

	public abstract void prepare();

	public abstract void prepareAsync();

	public abstract void release();

	public abstract void reset();

	public abstract void seekTo(int msec);

	/**
	 * In the picture player's tests, a call made before start sets where progress begins, so 2000
	 * followed by a duration of 2400 reports 2000, 2200 and 2400.
	 */
	public abstract void seekToExtra(int msec);

	/**
	 * Returns false when the file cannot be decoded, as the picture player does for a file that is
	 * not a picture.
	 */
	public abstract boolean setDataSource(String path);

	public abstract void setDisplay(SurfaceHolder sh);

	public abstract void setDisplaySurface(Surface surface);

	public abstract void setLooping(boolean looping);

	public abstract void setTimerStop(boolean ret);

	public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public abstract void setOnCompletionListener(OnCompletionListener listener);

	public abstract void setOnErrorListener(OnErrorListener listener);

	public abstract void setOnInfoListener(OnInfoListener listener);

	public abstract void setOnPreparedListener(OnPreparedListener listener);

	public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

	public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	public abstract void setOnOutOfMemoryErrorListener(OnOutOfMemoryErrorListener listener);

	public abstract void setOnImageSizeChangedListener(OnImageSizeChangedListener listener);

	public abstract void start();

	public abstract void stop();

	public abstract int getAudioTrackCount();

	public abstract int getAudioTrack();

	public abstract void setAudioTrack(int trackNumber);

	public abstract int getSubtitleTrackCount();

	public abstract int getSubtitleTrack();

	public abstract void setSubtitleTrack(int trackNumber);

	public abstract void setFilterPreview(int flag);

	public abstract void FilterGetPreviewFrame(Bitmap bp);

	public abstract void setMute(int flag, int tmpflag);

	public abstract void setFrameGrabMode(int flag);

	public abstract void DoFrameGrab(String new_image_name);

	/**
	 * For a picture, sets how long playback lasts in ms. A value of 0 still ends with a completion
	 * call.
	 */
	public abstract void setDuration(int itemDuration);

	public abstract void setSurfaceSize(int width, int height);

	public abstract void setVolume(float a, float b);

	public abstract void setAudioStreamType(int streammusic);

	public abstract void setImageRotation(int value);
}
