/*
 * Each lockCanvas gives a Canvas over a fresh Bitmap, and posting keeps that Bitmap. getSurface
 * gives null and callbacks are dropped, unlike a SurfaceView's holder.
 */
package org.melvetor.danmaku.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the screen, for the tests and the example only: Robolectric's SurfaceView holder
 * hands out no canvas. This holder locks a Canvas over a Bitmap of the surface's size and keeps
 * the last posted frame.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {

	private final int mWidth;
	private final int mHeight;
	private Bitmap mLocked = null;
	private volatile Bitmap mLastFrame = null;

	public BitmapSurfaceHolder(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** The last frame posted with unlockCanvasAndPost, or null before the first. */
	public Bitmap getLastFrame() {
		return mLastFrame;
	}

	@Override
	public Canvas lockCanvas() {
		mLocked = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		return new Canvas(mLocked);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		mLastFrame = mLocked;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, mWidth, mHeight);
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
