/*
 * Shows one still image as timed media on a SurfaceHolder. setDataSource reads EXIF orientation
 * and size, decodes a subsampled Bitmap, and reports its size and a rotation level to the
 * image-size listener. Drawing stays idle until setDisplay and setSurfaceSize supply a surface and
 * a nonzero width. start schedules a Timer task that, every mLoopDuration ms, redraws the image,
 * reports tick count times tick length as progress, and signals completion once that reaches the
 * length given to setDuration. The progress, completion and image-size listeners are called
 * directly, so they must be registered first. Most video, audio and track methods return zero or
 * do nothing.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.xvideostudio.videoeditor.tool.EdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PicMediaPlayer extends AbsMediaPlayer {

	private static final String LOGTAG = "PICMediaPlayer";

	/**
	 * Created on the first start and reused afterwards. Only release cancels it, and after that a
	 * new instance is needed.
	 */
	private Timer mTimer = null;
	
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Decoded source image in file orientation. drawPicture reads it on the timer thread while
	 * setDataSource and releaseBitmap replace it, which is why all three are synchronized.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Rotated, scaled copy built on the first draw and reused on each later tick. Only
	 * setDataSource and releaseBitmap clear it, so it is built once per source.
	 */
	private Bitmap mScaleBitmap = null;
	
	private boolean mIsPlaying = false; // 播放状态标志
	private int mImageDuration = 0; // 设定的时长,毫秒
	private int mPlayLoopCount = 0; // 定时器已经循环次数
	private int mDisplayWidth = 0; // 显示区域的宽度
	private int mDisplayHeight = 0; // 显示区域的高度
	/**
	 * Always 0, 90, 180 or 270: set from EXIF in setDataSource or from a level by
	 * setImageRotation.
	 */
	private int mRotateDegree = 0;
	/**
	 * Tick length in ms, used both as the timer period and to turn the tick count into a position.
	 */
	private int mLoopDuration = 200;
	
	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private OnCompletionListener mOnCompletionListener  = null;
	private OnErrorListener mOnErrorListener = null;
	private OnInfoListener mOnInfoListener = null;
	private OnPreparedListener mOnPreparedListener = null;
	private OnProgressUpdateListener mOnProgressUpdateListener = null;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
	private OnImageSizeChangedListener  mOnImageSizeChangedListener = null;
	private OnOutOfMemoryErrorListener mOnOutOfMemoryErrorListener = null;
	
	// 定时器任务，播放图片
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			EdLog.e(LOGTAG, "PicMedisPlayer continue");
			try
			{
				if (mIsPlaying) {
					try{
						drawPicture();
						// The position is taken before the count is bumped, so the first tick
						// reports 0. With a 1000 ms duration and 200 ms ticks, ticks report 0,
						// 200, 400, 600, 800 and 1000, and the sixth signals completion.
						final int pos=mPlayLoopCount * mLoopDuration;
						mPlayLoopCount++;
						final int duration = mImageDuration;
						
						// Progress goes out before the completion check, so listeners see the
						// final position before onCompletion.
						mOnProgressUpdateListener.onProgressUpdate(PicMediaPlayer.this, pos, duration);

						if (pos >= mImageDuration) {
							mOnCompletionListener.onCompletion(PicMediaPlayer.this);
							mIsPlaying = false;
						}
					}catch (Exception e) {
						// Any failure, including a listener that was never set, is logged and ends
						// only this tick; the next tick runs as usual.
						e.printStackTrace();
						System.out.println("My exeption"+ e);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("My exeption222" + e);
			}
		}
	};

	protected static PicMediaPlayer sInstance = null;

	/**
	 * Returns the shared instance, creating one on first use or after release has cleared it.
	 */
	public static PicMediaPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new PicMediaPlayer();
		}
		return sInstance;
	}

	/**
	 * Fits the image inside mDisplayWidth by mDisplayHeight with its aspect ratio kept, and
	 * centres it on the locked canvas. The canvas's own size only sets the centring offsets.
	 */
	private synchronized void drawPicture() {
		EdLog.e("VIDEOEDIT", "$$$ drawPicture entry");
		if (mSurfaceHolder == null || mDisplayWidth == 0 || mBitmap == null) {
			return;
		}
		Canvas canvas = null;
		try {
			canvas = mSurfaceHolder.lockCanvas(null);
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			int org_width = width;
			int org_height = height;
			width = mDisplayWidth;
			height = mDisplayHeight;
	
			int bmpWidth = mBitmap.getWidth();
			int bmpHeight = mBitmap.getHeight();
			// For a quarter turn the drawn image is the source with its sides swapped, so the fit
			// uses the swapped dimensions.
			if (mRotateDegree == 90 || mRotateDegree == 270) {
				bmpWidth = mBitmap.getHeight();
				bmpHeight = mBitmap.getWidth();
			}
			float scale_x;
			float scale_y;
			float canvas_ratio;
			float bitmap_ratio;
			int drawWidth;
			int drawHeight;
	
			canvas_ratio = (float) height / width;
			bitmap_ratio = (float) bmpHeight / bmpWidth;
			
			int pos_x;
			int pos_y;
			
			// The display is taller than the image, so width limits. Example: a 1080x1920 display
			// gives ratio 1.78 and a 1000x500 image gives 0.5, so drawWidth is 1080 and drawHeight
			// 540; on a 1080x1920 canvas pos_x is 0 and pos_y 690.
			if (canvas_ratio >= bitmap_ratio) {
				drawWidth = width;
				drawHeight = (int)(width * bitmap_ratio);
				pos_x = (org_width - width) / 2;
				pos_y = (org_height - drawHeight) / 2;
			} else {
				// The display is wider than the image, so height limits. A 500x1000 image (ratio
				// 2) on a 1920x1080 display (ratio 0.5625) draws at 540x1080.
				drawHeight = height;
				drawWidth = (int)(height / bitmap_ratio);
				pos_x = (org_width - drawWidth) / 2;
				pos_y = (org_height - drawHeight) / 2;
			}
	
			scale_x = (float) drawWidth / bmpWidth;
			// One factor for both axes keeps the aspect ratio. It is computed from the rotated
			// width.
			scale_y = scale_x;
			if(mScaleBitmap==null)
			{
				if(mBitmap==null)
				{
					return;
				}
				Matrix m = new Matrix();
				// Rotation comes before scaling. createBitmap sizes its result to the transformed
				// bounds, so the copy comes out about drawWidth by drawHeight in either
				// orientation.
				m.postRotate(mRotateDegree);
				m.postScale(scale_x, scale_y);
				if(mBitmap.getWidth()>0&&mBitmap.getHeight()>0)
				{
					mScaleBitmap = Bitmap.createBitmap(mBitmap,0,0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
				}
			}
			synchronized (mSurfaceHolder) {
				// Black fills the bars around the image.
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(mScaleBitmap, pos_x, pos_y, new Paint());
				EdLog.e("VIDEOEDIT", "drawPicture ok");
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// A failed allocation is passed to the out-of-memory listener, and the finally block
			// still posts the canvas.
			mOnOutOfMemoryErrorListener.onOutOfMemoryError(this);
		} finally {
			// canvas is null if locking failed, and then there is nothing to post.
			if (mSurfaceHolder != null && canvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	
	/**
	 * Position, duration and size are not tracked through these getters; progress reaches callers
	 * only through the progress listener.
	 */
	@Override
	public int getCurrentPosition() {
		return 0;
	}


	@Override
	public int getDuration() {
		return 0;
	}


	@Override
	public int getVideoHeight() {
		return 0;
	}


	@Override
	public int getVideoWidth() {
		return 0;
	}


	@Override
	public boolean isLooping() {
		return false;
	}


	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}


	@Override
	public void pause() {
		mIsPlaying = false;
	}
	

	@Override
	public void prepare() {
	}


	@Override
	public void prepareAsync() {
	}
	
	/**
	 * Synchronized with drawPicture, so a draw in progress finishes before its bitmaps are
	 * recycled.
	 */
	private synchronized void releaseBitmap() {
		EdLog.e("VIDEOEDIT", "releaseBitmap entry");
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		EdLog.e("VIDEOEDIT", "release mBitmap done");
		if (mScaleBitmap != null) {
			mScaleBitmap.recycle();
			mScaleBitmap = null;
		}
		EdLog.e("VIDEOEDIT", "release mScaleBitmap done");
		EdLog.e("VIDEOEDIT", "System.gc call done");
	}


	@Override
	public void release() {
		EdLog.e(LOGTAG, "PicMediaplayer release()");
		try
		{	
			if(mTimer!=null)
			{
				EdLog.e(LOGTAG, "timer cancel");
				mTimerTask.cancel();
				mTimer.cancel();
				EdLog.e(LOGTAG, "timer cancel ok");
			}
			releaseBitmap();
		}catch(Exception e)
		{
			EdLog.e(LOGTAG,"release()");
		}
		sInstance = null;
	}

	@Override
	public void reset() {
	}
    
	

	@Override
	public void seekTo(int msec) {
	}
	
	@Override
	public void seekToExtra(int msec) {
		// One tick is mLoopDuration ms. Integer division truncates: 2500 gives a loop count of 12.
		mPlayLoopCount = msec / mLoopDuration;
	}
	
	/**
	 * Mirrored and transposed orientations, and any unknown value, give 0.
	 */
	private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation ==  ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if (exifOrientation ==  ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
        return 0;
 
    } 

	@Override
	public synchronized boolean setDataSource(String path) {
		int imageWidth = 0;
		int imageHeight = 0;
		EdLog.e("VIDEOEDIT", "setDataSource path" + path);
		mRotateDegree = 0;
		mPlayLoopCount = 0;
		// Dropping the cached copy makes the next draw rebuild it for the new image.
		mScaleBitmap = null;
		mBitmap = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientation defaults to ORIENTATION_NORMAL, which maps to 0 degrees. Missing EXIF size
			// tags give 0, so imageSize is 0 and no subsampling is used.
			int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
			mRotateDegree = exifToDegrees(orientation);
		} catch (IOException e1) {
			e1.printStackTrace();
			mRotateDegree = 0;
		}
		// mBitmap was cleared above, so this branch always runs.
		if (mBitmap == null) {
			File originFile = new File(path);
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(originFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// Example: a 4000x3000 image has 12,000,000 pixels, over 1920*1080 = 2,073,600, so
				// inSampleSize is 4. An 800x600 image has 480,000 pixels, over 307,200, so it gets
				// 3.
				int imageSize = imageWidth * imageHeight;
				// 按图片像素数选择采样率
				if(imageSize > 1920*1080)
				{
					opts.inSampleSize = 4;
				}
				else if(imageSize>640*480){
					opts.inSampleSize = 3;
				}
				else if(imageSize>320*320)
				{
					opts.inSampleSize = 2;
				}
				else
				{
					opts.inSampleSize = 1;
				}
				mBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			}catch(OutOfMemoryError error) {
				// The finally block below still closes the stream before this returns.
				return false;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (mBitmap == null) {
				EdLog.e("VIDEOEDIT", "Image setDataSource decodeBitmap failed!");
				return false;
			}
			EdLog.e("VIDEOEDIT", "onImageSizeChangedListener call?");
			// Turns degrees back into a level from 0 to 3, the inverse of setImageRotation.
			int rLevel = 0;
			if(mRotateDegree == 0)
			{
				rLevel = 0;
			}
			else if(mRotateDegree== 90)
			{
				rLevel = 1;
			}
			else if(mRotateDegree == 180)
			{
				rLevel = 2;
			}
			else 
			{
				rLevel = 3;
			}
			mOnImageSizeChangedListener.onImageSizeChangedListener(this, mBitmap.getWidth(), mBitmap.getHeight(),rLevel);
			EdLog.e("VIDEOEDIT", "onImageSizeChangedListener call ok!");
		}

		return true;
	}


	@Override
	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
	}

	@Override
	public void setDisplaySurface(Surface surface) {
		
	}
	
	@Override
	public void setLooping(boolean looping) {
		// NOOP
	}
	
	@Override
	public void setTimerStop(boolean ret) {
		
	}


	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

	}

	
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}


	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		
	}


	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		
	}


	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}
	
	@Override
	public void setOnProgressUpdateListener(
			AbsMediaPlayer.OnProgressUpdateListener listener) {
		mOnProgressUpdateListener = listener;
	}
	
	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
	}

	@Override
	public void setOnOutOfMemoryErrorListener(OnOutOfMemoryErrorListener listener)
	{
		this.mOnOutOfMemoryErrorListener=listener;
	}
	@Override
	public void start() {
		try
		{
			if (mTimer!=null) 
				mTimer.purge();
			else 
				mTimer=new Timer();
			mIsPlaying = true;
			mTimer.schedule(mTimerTask, 100, mLoopDuration);
		}catch(Exception e)
		{
			EdLog.e(LOGTAG,"start()");
		}
	}

	@Override
	public void stop() {
		EdLog.e(LOGTAG, "stop()");
		try	{
			if (mTimer!=null)
			{
				// purge() only removes cancelled tasks. The task stays scheduled and idles because
				// mIsPlaying is false, and release() cancels the timer.
				mTimer.purge();
			}
			// mPlayLoopCount is kept, so playing again continues from the same position.
			mIsPlaying = false;
		}catch(Exception e) {
			EdLog.e(LOGTAG,"stop()");
		}
	}
	
	@Override
	public int getAudioTrackCount() {
		return 0;
	}


	@Override
	public int getAudioTrack() {
		return 0;
	}


	@Override
	public void setAudioTrack(int trackNumber) {
		
	}


	@Override
	public int getSubtitleTrackCount() {
		return 0;
	}


	@Override
	public int getSubtitleTrack() {
		return 0;
	}


	@Override
	public void setSubtitleTrack(int trackNumber) {
		
	}


	@Override
	public void setFilterPreview(int flag) {
		
	}


	@Override
	public void FilterGetPreviewFrame(Bitmap bp) {
		
	}


	@Override
	public void setMute(int flag, int tmpflag) {
		
	}
	
	@Override
	public void setFrameGrabMode(int flag) {}

	@Override
	public void DoFrameGrab(String new_image_name) {}
	@Override
	public void setOnImageSizeChangedListener(
			OnImageSizeChangedListener listener) {
		this.mOnImageSizeChangedListener = listener;
	}

	@Override
	public void setDuration(int itemDuration)
	{
		mImageDuration = itemDuration;
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		this.mDisplayWidth = width;
		this.mDisplayHeight = height;		
	}

	@Override
	public void setVolume(float a, float b) {
		
	}

	@Override
	public void setAudioStreamType(int streammusic) {
		
	}

	@Override
	public void setImageRotation(int value) {

		if(value == 0)
		{
			mRotateDegree = 0;
		} 
		else if(value == 1)
		{
			mRotateDegree = 90;

		}
		else if(value == 2)
		{
			mRotateDegree = 180;
		}
		else 
		{
			mRotateDegree = 270;		
		}
	}	
}
