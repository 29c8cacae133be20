/*
 * Checks how ProjectDatabase derives file paths, keeps captions and background music, finds
 * uncovered time, maps edit settings to a result type, and survives Java serialization. Each test
 * gets a fresh project whose output and temporary folders are separate TemporaryFolder children,
 * so every assertion shows which folder a path was put in. The helper text builds captions of size
 * 30, and regions turns the blank-region maps into a string that can be compared in one assertion.
 */
package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String out;
	private String tmp;
	private ProjectDatabase project;

	@Before
	public void setUp() throws Exception {
		// The trailing slash matters because the expected paths below are formed by plain
		// concatenation with these folders.
		out = folder.newFolder("out").getPath() + "/";
		tmp = folder.newFolder("tmp").getPath() + "/";
		project = new ProjectDatabase("/sdcard/in.mp4", out, tmp);
	}

	private static TextEntity text(String title, int start, int end) {
		TextEntity item = new TextEntity();
		item.title = title;
		item.size = 30;
		item.start_time = start;
		item.end_time = end;
		return item;
	}

	private static String regions(ArrayList<HashMap<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, String> region : list) {
			// Turns, for example, two maps into "[0,1000][3000,5000]"; an empty list gives "".
			sb.append('[').append(region.get("start")).append(',').append(region.get("end")).append(']');
		}
		return sb.toString();
	}

	@Test
	public void startsProjectWithItsPaths() {
		// The output name is Vid_, a 14-digit timestamp, and a number that starts at 0. The
		// picture path has no number at all.
		assertTrue(project.getOutputFilePath(), project.getOutputFilePath().matches(out + "Vid_\\d{14}_0\\.mp4"));
		assertTrue(project.getProcessedPicFilePath().matches(out + "Vid_\\d{14}\\.jpg"));
		assertEquals(tmp + "logo.png", project.getLogoPath());
		assertEquals(tmp + "blank.png", project.getBlankImage());
		assertEquals(tmp + "blank0.png", project.getBlank0Image());
		assertEquals(tmp + "trim_input.mp3", project.mProjdata.backgroundMusicTrimInputPath);
		assertEquals(tmp + "trim_output.mp3", project.mProjdata.backgroundMusicTrimOutputPath);
		assertEquals(tmp + "trim_inputs.txt", project.mProjdata.tmpBackgroundMusicInputFilePath);
		// An input with no extension still gets a .jpg picture path.
		ProjectDatabase noExtension = new ProjectDatabase("/sdcard/in", out, tmp);
		assertTrue(noExtension.getProcessedPicFilePath().matches(out + "Vid_\\d{14}\\.jpg"));
	}

	@Test
	public void outputNameTakesFirstFreeNumber() throws Exception {
		// Fills numbers 0 and 1 for this second and the next two, so the test still holds if the
		// clock ticks before the constructor runs. The project then has to take number 2.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		for (int s = 0; s < 3; s++) {
			String stamp = format.format(new Date(now + s * 1000L));
			new File(out + "Vid_" + stamp + "_0.mp4").createNewFile();
			new File(out + "Vid_" + stamp + "_1.mp4").createNewFile();
		}
		// A .jpg input still gets an .mp4 output.
		ProjectDatabase next = new ProjectDatabase("/sdcard/in.jpg", out, tmp);
		assertTrue(next.getOutputFilePath(), next.getOutputFilePath().endsWith("_2.mp4"));
	}

	@Test
	public void editsTexts() {
		TextEntity late = text("late", 5000, 6000);
		TextEntity added = project.AddText(late);
		TextEntity early = project.AddText(text("early", 1000, 3000));
		// AddText stores a copy and numbers captions from 0. Changing late afterwards leaves the
		// stored title alone, and the list stays sorted by start time.
		assertNotSame(late, added);
		assertEquals(0, added.TextId);
		assertEquals(1, early.TextId);
		late.title = "changed";
		assertEquals("early", project.getTextList().get(0).title);
		assertEquals("late", project.getTextList().get(1).title);

		TextEntity change = text("a longer title", 0, 500);
		// updateText finds the stored caption by TextId and copies times and title into it. It
		// also recomputes text_width and text_height, so a shorter title measures narrower.
		change.TextId = early.TextId;
		project.updateText(change);
		int wide = early.text_width;
		change.title = "a";
		project.updateText(change);
		assertTrue(early.text_width > 0 && early.text_width < wide);
		assertTrue(early.text_height > 0);
		assertEquals(500, early.end_time);

		// Both ends are inclusive: 0 and 500 hit the caption at 0-500, 501 misses, and 6000 hits
		// the one that ends at 6000.
		assertSame(early, project.findText(0));
		assertSame(early, project.findText(500));
		assertNull(project.findText(501));
		assertSame(added, project.findText(6000));
		change.start_time = 7000;
		change.end_time = 7500;
		project.updateText(change);
		// Moving early to 7000 puts the list back in order by start time.
		assertSame(added, project.getTextList().get(0));
		project.deleteText(added);
		assertNull(project.findText(5500));
		assertEquals(1, project.getTextList().size());
		// Ids are not reused after a delete, so the next caption gets 2.
		assertEquals(2, project.AddText(text("new", 0, 1)).TextId);
	}

	@Test
	public void findsBlankRegions() {
		project.setOutputDuration(8000);
		// With no captions the list is empty rather than one span covering everything.
		assertEquals("", regions(project.getBlankRegion()));
		project.AddText(text("b", 5000, 6000));
		project.AddText(text("a", 1000, 3000));
		// Gaps are traced between sorted captions and to the output end. Captions at 1000-3000 and
		// 5000-6000 in 8000 ms leave three gaps.
		assertEquals("[0,1000][3000,5000][6000,8000]", regions(project.getBlankRegion()));
		project.AddText(text("c", 0, 1000));
		project.AddText(text("d", 6000, 8000));
		// Captions that touch at 1000 and 6000 leave no gap between them.
		assertEquals("[3000,5000]", regions(project.getBlankRegion()));
	}

	@Test
	public void editsBackgroundMusic() {
		SoundEntity first = project.addBGM("/music/one.mp3", 0, 1000, 5000, false);
		SoundEntity last = project.addBGM("/music/two.m4a", 0, 2000, 6000, true);
		// getBGM gives the music added last.
		assertSame(last, project.getBGM());
		project.updateTrimMusicInfo();
		// The trim file names follow the extension of the current music.
		assertEquals(tmp + "trim_input.m4a", project.mProjdata.backgroundMusicTrimInputPath);
		assertEquals(tmp + "trim_output.m4a", project.mProjdata.backgroundMusicTrimOutputPath);

		SoundEntity change = new SoundEntity();
		change.soundId = last.soundId;
		change.path = "/music/no_extension";
		// The change is matched by soundId. It replaces path but leaves duration at 6000, even
		// though change never set one.
		project.updateBGM(change);
		assertEquals("/music/no_extension", last.path);
		assertEquals(6000, last.duration);
		project.updateTrimMusicInfo();
		// A path without an extension keeps the earlier .m4a names.
		assertEquals(tmp + "trim_input.m4a", project.mProjdata.backgroundMusicTrimInputPath);

		project.deleteBGM(last);
		// Deleting the last music makes the earlier one current again, and deleting all of them
		// gives null.
		assertSame(first, project.getBGM());
		project.deleteBGM(first);
		assertNull(project.getBGM());
	}

	@Test
	public void keepsEditSettingsAndResultType() {
		// An untouched project gives 2 and a trim alone gives 1. A filter or background music on
		// top of the trim gives 0.
		assertEquals(2, project.checkEditResultType());
		project.updateTrimDuration(1000, 4000);
		assertEquals(1, project.checkEditResultType());
		project.setFilterMode(3);
		assertEquals(0, project.checkEditResultType());
		project.setFilterMode(0);
		project.addBGM("/music/one.mp3", 0, 1000, 5000, false);
		assertEquals(0, project.checkEditResultType());

		project.setMuteMode(1);
		// Muting also sets isAudioMixing to 0.
		assertEquals(0, project.mProjdata.isAudioMixing);
		assertEquals(1, project.getMuteMode());
		project.setOutputWidthHeight(722, 405);
		// 722x405 comes out as 720x400.
		assertEquals(720, project.getOutputWidth());
		assertEquals(400, project.getOutputHeight());
		project.disableWatermark();
		assertEquals(0, project.mProjdata.isOutputWithLogo);
	}

	@Test
	public void readsBackThroughSerialization() throws Exception {
		project.AddText(text("title", 100, 900));
		project.addBGM("/music/one.mp3", 0, 1000, 5000, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream stream = new ObjectOutputStream(bytes)) {
			stream.writeObject(project);
		}
		ProjectDatabase copy;
		try (ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (ProjectDatabase) stream.readObject();
		}
		assertEquals(project.getOutputFilePath(), copy.getOutputFilePath());
		assertEquals("title", copy.findText(500).title);
		assertTrue(copy.getBGM().isLoop);
		assertEquals(1, copy.AddText(text("next", 0, 10)).TextId);
	}
}
