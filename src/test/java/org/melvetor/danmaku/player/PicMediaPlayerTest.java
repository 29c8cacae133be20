/*
 * Drives the shared PicMediaPlayer over small generated JPEGs drawn onto a 200x200
 * BitmapSurfaceHolder and checks its reports and frames. setUp registers listeners that record
 * progress times, count completions and remember the timer thread, and every test releases the
 * player afterwards. The checks cover the fit on black, EXIF rotation, subsampling, leaked file
 * descriptors, pause and resume, the end of the timer thread and seeking.
 */
package org.melvetor.danmaku.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicMediaPlayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * These are written from the player's timer thread and read by the test thread, hence the
	 * concurrent list, atomic counter, latch and volatile field.
	 */
	private final List<Integer> progress = new CopyOnWriteArrayList<>();
	private final AtomicInteger completions = new AtomicInteger();
	private final CountDownLatch completed = new CountDownLatch(1);
	private int[] imageSize;
	private volatile Thread ticker;
	private PicMediaPlayer player;

	@Before
	public void setUp() {
		player = PicMediaPlayer.getInstance();
		player.setOnProgressUpdateListener((mp, time, duration) -> {
			progress.add(time);
			ticker = Thread.currentThread();
		});
		player.setOnCompletionListener(mp -> {
			completions.incrementAndGet();
			completed.countDown();
		});
		player.setOnImageSizeChangedListener((mp, w, h, rotation) -> imageSize = new int[] {w, h, rotation});
	}

	@After
	public void tearDown() {
		player.release();
	}

	/** A JPEG whose left half is red and right half blue. */
	private String picture(int width, int height, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the right half turns only x from width/2 onward blue.
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.BLUE);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The EXIF tag is written after compress because compress saves no orientation.
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		}
		return file.getPath();
	}

	private BitmapSurfaceHolder play(String path, int duration) {
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(200, 200);
		assertTrue(player.setDataSource(path));
		player.setSurfaceSize(200, 200);
		player.setDisplay(holder);
		player.setDuration(duration);
		player.start();
		return holder;
	}

	private void awaitCompletion() throws InterruptedException {
		assertTrue(completed.await(10, TimeUnit.SECONDS));
		// The extra 500 ms lets any late progress or completion call arrive, so the exact list and
		// count checks below would catch it.
		Thread.sleep(500);
	}

	private static void assertColor(Bitmap frame, int x, int y, int color) {
		int pixel = frame.getPixel(x, y);
		String at = x + "," + y + ": " + Integer.toHexString(pixel);
		// The tolerance of 40 per channel allows for JPEG loss and scaling.
		assertEquals(at, Color.red(color), Color.red(pixel), 40);
		assertEquals(at, Color.green(color), Color.green(pixel), 40);
		assertEquals(at, Color.blue(color), Color.blue(pixel), 40);
	}

	private static int openDescriptors(String path) throws Exception {
		String file = new File(path).getCanonicalPath();
		int count = 0;
		// Counts this process's open descriptors that resolve to the file. This relies on Linux
		// /proc.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.exists() && fd.getCanonicalPath().equals(file)) {
				count++;
			}
		}
		return count;
	}

	private static List<Integer> steps(int from, int to) {
		List<Integer> list = new ArrayList<>();
		// Builds the expected progress times, for example steps(0, 1000) = 0, 200, 400, 600, 800,
		// 1000.
		for (int t = from; t <= to; t += 200) {
			list.add(t);
		}
		return list;
	}

	@Test
	public void playsPictureFittedOnBlack() throws Exception {
		BitmapSurfaceHolder holder = play(picture(100, 50, ExifInterface.ORIENTATION_NORMAL), 1000);
		awaitCompletion();
		assertArrayEquals(new int[] {100, 50, 0}, imageSize);
		assertEquals(steps(0, 1000), progress);
		assertEquals(1, completions.get());
		Bitmap frame = holder.getLastFrame();
		// 100x50 scales by 2 to 200x100, centred in rows 50 to 150, so the pixels at rows 46 and
		// 154 are black bars.
		assertColor(frame, 50, 46, Color.BLACK);
		assertColor(frame, 4, 54, Color.RED);
		assertColor(frame, 196, 146, Color.BLUE);
		assertColor(frame, 150, 154, Color.BLACK);
	}

	@Test
	public void turnsPictureByExifOrientation() throws Exception {
		BitmapSurfaceHolder holder = play(picture(100, 50, ExifInterface.ORIENTATION_ROTATE_90), 0);
		awaitCompletion();
		// The reported size stays unrotated, 100x50 with one quarter turn. A duration of 0 still
		// completes.
		assertArrayEquals(new int[] {100, 50, 1}, imageSize);
		Bitmap frame = holder.getLastFrame();
		// Turned 90 degrees, the picture is 50x100 and scales to 100x200 in columns 50 to 150,
		// with the red left half now on top.
		assertColor(frame, 100, 4, Color.RED);
		assertColor(frame, 100, 196, Color.BLUE);
		assertColor(frame, 46, 150, Color.BLACK);
		assertColor(frame, 54, 150, Color.BLUE);
		assertColor(frame, 146, 50, Color.RED);
		assertColor(frame, 154, 50, Color.BLACK);
	}

	@Test
	public void subsamplesByExifSize() throws Exception {
		String path = picture(400, 300, ExifInterface.ORIENTATION_NORMAL);
		for (int i = 0; i < 20; i++) {
			// Twenty loads must leave no descriptor open, and a 400x300 picture is reported halved
			// to 200x150.
			assertTrue(player.setDataSource(path));
		}
		assertEquals(0, openDescriptors(path));
		assertArrayEquals(new int[] {200, 150, 0}, imageSize);
		File notPicture = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(notPicture)) {
			out.write("not a picture".getBytes());
		}
		assertFalse(player.setDataSource(notPicture.getPath()));
	}

	@Test
	public void resumesAfterPauseAndEndsTimerAfterStop() throws Exception {
		play(picture(100, 50, ExifInterface.ORIENTATION_NORMAL), 1400);
		while (progress.size() < 3) {
			Thread.sleep(20);
		}
		player.pause();
		Thread.sleep(300);
		int paused = progress.size();
		Thread.sleep(500);
		// No progress arrives while paused. Resuming continues with no repeat or skip, so the list
		// is exactly steps(0, 1400).
		assertEquals(paused, progress.size());
		player.start();
		awaitCompletion();
		assertEquals(steps(0, 1400), progress);
		player.stop();
		player.release();
		// After stop and release, the timer thread that sent progress has to end within 2 s.
		ticker.join(2000);
		assertFalse(ticker.isAlive());
	}

	@Test
	public void seeksToPosition() throws Exception {
		assertTrue(player.setDataSource(picture(100, 50, ExifInterface.ORIENTATION_NORMAL)));
		// A position set before start makes progress begin at 2000.
		player.seekToExtra(2000);
		player.setDuration(2400);
		player.start();
		awaitCompletion();
		assertEquals(steps(2000, 2400), progress);
	}
}
