/*
 * Runs the editor's project and media code end to end from system properties and prints each
 * result instead of asserting it. run builds a ProjectDatabase whose output and temporary folders
 * are both outputDir, then adds two captions and looping background music. It prints the paths and
 * sizes derived from them, then can play a picture through the shared PicMediaPlayer and measure
 * and trim a video through VideoTools. Each step reads state that the step before it set, so the
 * calls must stay in this order.
 */
package org.dradelor.videoeditor.example;

import android.graphics.Bitmap;

import com.xvideostudio.videoeditor.activity.VedioItem;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dradelor.videoeditor.database.ProjectDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvetor.danmaku.player.BitmapSurfaceHolder;
import org.melvetor.danmaku.player.PicMediaPlayer;
import org.melvetor.danmaku.player.VideoTools;
import org.melvetor.danmaku.player.VideoToolsv6;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host app's part under Robolectric. Inputs: -Dinput (the project's input file),
 * -DoutputDir (a folder), and optionally -Dpicture (a JPEG or PNG) and -Dvideo (a video file).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorExample {

	@Test
	public void run() throws Exception {
		String out = System.getProperty("outputDir") + "/";
		ProjectDatabase project = new ProjectDatabase(System.getProperty("input"), out, out);
		TextEntity text = new TextEntity();
		text.title = "Hello";
		text.size = 40;
		text.start_time = 4000;
		text.end_time = 6000;
		project.AddText(text);
		// Reusing one TextEntity works because AddText stores a copy, as ProjectDatabaseTest
		// shows. This second caption gets TextId 1, yet it sorts first because of its earlier
		// start time.
		text.title = "World";
		text.start_time = 1000;
		text.end_time = 2000;
		project.AddText(text);
		// The fourth argument is the music's duration and the last one makes it loop.
		// updateTrimMusicInfo then names the trim files after the music's extension, which here
		// gives trim_input.m4a in outputDir.
		project.addBGM("/sdcard/Music/theme.m4a", 0, 8000, 8000, true);
		project.setOutputDuration(8000);
		project.updateTrimMusicInfo();
		// Gives 720x400, which ProjectDatabaseTest checks for these same numbers.
		project.setOutputWidthHeight(722, 405);
		System.out.println("output path: " + project.getOutputFilePath());
		// With 8000 ms of output and captions at 1000-2000 and 4000-6000, the uncovered spans are
		// 0-1000, 2000-4000 and 6000-8000.
		System.out.println("blank regions: " + project.getBlankRegion());
		System.out.println("trim music: " + project.mProjdata.backgroundMusicTrimInputPath + " -> "
				+ project.mProjdata.backgroundMusicTrimOutputPath);
		System.out.println("output size: " + project.getOutputWidth() + "x" + project.getOutputHeight());
		System.out.println("result type: " + project.checkEditResultType());

		if (System.getProperty("picture") != null) {
			playPicture(System.getProperty("picture"), out + "frame.png");
		}
		if (System.getProperty("video") != null) {
			readAndTrimVideo(System.getProperty("video"), project.getOutputFilePath());
		}
	}

	/**
	 * Plays one picture for 1000 ms onto a 640x360 bitmap surface and saves the last frame drawn
	 * as a PNG. The listeners go on before setDataSource because the size report is made while the
	 * picture is decoded, before start.
	 */
	private static void playPicture(String picture, String framePath) throws Exception {
		PicMediaPlayer player = PicMediaPlayer.getInstance();
		CountDownLatch completed = new CountDownLatch(1);
		player.setOnImageSizeChangedListener((mp, width, height, rotation) ->
				System.out.println("image size: " + width + "x" + height + ", quarter turns: " + rotation));
		player.setOnProgressUpdateListener((mp, time, duration) ->
				System.out.println("progress: " + time + " of " + duration + " ms"));
		player.setOnCompletionListener(mp -> {
			System.out.println("completed");
			completed.countDown();
		});
		System.out.println("picture decoded: " + player.setDataSource(picture));
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(640, 360);
		// Kept equal to the holder's bitmap size, as the tests also do.
		player.setSurfaceSize(640, 360);
		player.setDisplay(holder);
		player.setDuration(1000);
		player.start();
		// Waits up to 10 s, while progress is reported every 200 ms from 0 to 1000.
		completed.await(10, TimeUnit.SECONDS);
		try (FileOutputStream png = new FileOutputStream(framePath)) {
			holder.getLastFrame().compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("last frame: " + framePath);
		// The player is a shared instance, and release after playback ends its timer thread.
		player.release();
	}

	private static void readAndTrimVideo(String video, String trimPath) throws Exception {
		VideoTools.testLibraryLoaded();
		// Gives {width, height}, or null for a file that has no video stream.
		int[] size = VideoTools.getVideoRealWidthHeightApi(video);
		System.out.println("video size: " + size[0] + "x" + size[1]);
		int thumbWidth = size[0] / 2;
		int thumbHeight = size[1] / 2;
		VedioItem item = new VedioItem();
		item.path = video;
		item.thumbnail = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
		// Draws a frame into item.thumbnail and returns the duration in ms. It also sets the
		// values that the width, height, bit-rate and frame-rate getters below report.
		System.out.println("duration: " + VideoTools.getThumbnailExtReal(thumbWidth, thumbHeight, item) + " ms");
		System.out.println("width " + VideoTools.getVideoWidthReal() + ", height " + VideoTools.getVideoHeightReal()
				+ ", bit rate " + VideoTools.getBitrateReal() + " bit/s, frame rate "
				+ VideoTools.getFramerateReal() + " frames/s");

		int[] result = new int[1];
		// 1000 and 2000 are the start and end in ms, which gives about 1000 ms of output. The call
		// returns 0 on success and a negative value for a file that is not video. It runs on its
		// own thread so this one can poll the progress.
		Thread trim = new Thread(() -> result[0] =
				VideoTools.startVideoTrimReal(video, null, trimPath, null, 1000, 2000, 0, 0, 0));
		trim.start();
		// running is read before progress, so the pass that finds the thread ended still prints
		// the final progress, 100 on success. Seeing isAlive return false also makes the thread's
		// write to result[0] visible here.
		for (int shown = -1; ; Thread.sleep(10)) {
			boolean running = trim.isAlive();
			int progress = VideoTools.getTrimProgressReal();
			if (progress != shown) {
				shown = progress;
				System.out.println("trim progress: " + shown + "%");
			}
			if (!running) {
				break;
			}
		}
		// Reusing item this way measures the duration of the trimmed file.
		item.path = trimPath;
		System.out.println("trim result: " + result[0] + ", " + trimPath + " lasts "
				+ VideoTools.getThumbnailExtReal(thumbWidth, thumbHeight, item) + " ms");
		// Prints an FFmpeg codec id, which is 86018 for AAC, or -1 for a file that is not media.
		System.out.println("audio format: " + VideoTools.getAudioFormatReal(video));
		System.out.println("trial count: " + VideoTools.getProTrialCountReal());
		// VideoToolsTest expects the same size from this engine as from VideoTools.
		int[] v6Size = VideoToolsv6.getVideoRealWidthHeightApi(video);
		System.out.println("v6 video size: " + v6Size[0] + "x" + v6Size[1]);
	}
}
