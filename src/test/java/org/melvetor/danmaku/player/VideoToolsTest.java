/*
 * Runs VideoTools and VideoToolsv6 on the bundled clip.mp4 and on a text file named .mp4. The
 * tests check the sizes, durations, thumbnail pixels, stream info, trimming, audio-only output,
 * codec id and pixel copy, and the failure values each call gives. getThumbnailExtReal has to come
 * before the width, height, frame-rate and bit-rate getters because those report the file that it
 * last read.
 */
package org.melvetor.danmaku.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.xvideostudio.videoeditor.activity.VedioItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On clip.mp4: 3 s of plain red 160x120 video at 25 frames/s, with AAC sound. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

	/** FFmpeg's codec id of AAC. */
	private static final int AAC = 86018;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String clip;

	@Before
	public void setUp() throws Exception {
		// The clip comes from the test resources, so it is read from its path on disk.
		clip = new File(getClass().getResource("/clip.mp4").toURI()).getPath();
	}

	private static VedioItem item(String path) {
		VedioItem item = new VedioItem();
		item.path = path;
		// An 80x60 thumbnail is a quarter of the clip's 160x120 frame.
		item.thumbnail = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		return item;
	}

	@Test
	public void readsVideo() {
		VideoTools.testLibraryLoaded();
		assertArrayEquals(new int[] {160, 120}, VideoTools.getVideoRealWidthHeightApi(clip));
		VedioItem item = item(clip);
		assertEquals(3000, VideoTools.getThumbnailExtReal(80, 60, item), 50);
		assertEquals(160, VideoTools.getVideoWidthReal());
		assertEquals(120, VideoTools.getVideoHeightReal());
		assertEquals(25, VideoTools.getFramerateReal());
		assertEquals(39000, VideoTools.getBitrateReal(), 10000);
		// The corners and the centre must be opaque red, which shows that the whole scaled frame
		// is drawn.
		for (int[] xy : new int[][] {{0, 0}, {40, 30}, {79, 59}}) {
			int pixel = item.thumbnail.getPixel(xy[0], xy[1]);
			assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) == 255 && Color.red(pixel) > 200
					&& Color.green(pixel) < 50 && Color.blue(pixel) < 50);
		}
	}

	@Test
	public void trimsVideo() throws Exception {
		String out = folder.getRoot() + "/trim.mp4";
		// Trimming returns only when it is done, so progress is already 100. 1000-2000 ms gives
		// about 1000 ms of output.
		assertEquals(0, VideoTools.startVideoTrimReal(clip, null, out, null, 1000, 2000, 0, 0, 0));
		assertEquals(100, VideoTools.getTrimProgressReal());
		assertEquals(0, VideoTools.getFileIndex());
		assertEquals(1000, VideoTools.getThumbnailExtReal(80, 60, item(out)), 100);
		assertArrayEquals(new int[] {160, 120}, VideoTools.getVideoRealWidthHeightApi(out));

		String audio = folder.getRoot() + "/audio.mp4";
		// With 1 as the eighth argument the output has no video stream, so the size is null, while
		// the AAC audio stays.
		assertEquals(0, VideoTools.startVideoTrimReal(clip, null, audio, null, 0, 1500, 0, 1, 0));
		assertNull(VideoTools.getVideoRealWidthHeightApi(audio));
		assertEquals(AAC, VideoTools.getAudioFormatReal(audio));
	}

	@Test
	public void answersOtherEngineCalls() {
		assertEquals(1, VideoTools.isMergeSupportedReal());
		assertEquals(AAC, VideoTools.getAudioFormatReal(clip));
		VideoTools.setFXModeApi(2);
		int[] pixels = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW};
		Bitmap out = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		// With FX mode 2 and a last argument of 0, the 3x2 pixels are copied unchanged.
		VideoTools.convertBitmapApi(pixels, out, 3, 2, 0);
		int[] copied = new int[6];
		out.getPixels(copied, 0, 3, 0, 0, 3, 2);
		assertArrayEquals(pixels, copied);
		assertEquals(0, VideoTools.getProTrialCountReal());
	}

	@Test
	public void refusesWhatIsNotVideo() throws Exception {
		File text = folder.newFile("notes.mp4");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not a video".getBytes());
		}
		// A file that is not video gives a negative duration, a null size, -1 for the codec and a
		// negative trim result.
		assertTrue(VideoTools.getThumbnailExtReal(80, 60, item(text.getPath())) < 0);
		assertNull(VideoTools.getVideoRealWidthHeightApi(text.getPath()));
		assertEquals(-1, VideoTools.getAudioFormatReal(text.getPath()));
		assertTrue(VideoTools.startVideoTrimReal(text.getPath(), null, folder.getRoot() + "/x.mp4", null, 0, 1000, 0, 0, 0) < 0);
	}

	@Test
	public void runsThroughV6Engine() {
		VideoToolsv6.testLibraryLoaded();
		// The v6 engine answers the same calls with the same values.
		assertArrayEquals(new int[] {160, 120}, VideoToolsv6.getVideoRealWidthHeightApi(clip));
		assertEquals(3000, VideoToolsv6.getThumbnailExtReal(80, 60, item(clip)), 50);
		assertEquals(25, VideoToolsv6.getFramerateReal());
		String out = folder.getRoot() + "/trim.mp4";
		assertEquals(0, VideoToolsv6.startVideoTrimReal(clip, null, out, null, 500, 1500, 0, 0, 0));
		assertEquals(1, VideoToolsv6.isMergeSupportedReal());
		assertEquals(0, VideoToolsv6.getProTrialCountReal());
	}
}
