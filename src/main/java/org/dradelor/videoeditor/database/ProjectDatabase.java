/*
 * Holds one editing project's settings in a serializable SerializeProj (mProjdata) and offers
 * getters and setters over it. The constructor derives the output, picture and temp file paths
 * from its three arguments, then the setters record filter, mute, trim, size, logo and music
 * choices. Text overlays and sounds live in lists that are created on first add, with ids handed
 * out by per-instance counters. The text list is re-sorted by start time after each add or update,
 * and getBlankRegion and findText depend on that order. checkEditResultType sums up whether any
 * edit beyond a trim was asked for.
 */
package org.dradelor.videoeditor.database;

import com.xvideostudio.videoeditor.activity.Tools;
import com.xvideostudio.videoeditor.tool.EdLog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import ljh.opengl.command.GLFont;

public class ProjectDatabase implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The text list's order, which getBlankRegion and findText rely on.
	 */
	private static final Comparator<TextEntity> START_TIME_ORDER = new Comparator<TextEntity>() {

		@Override
		public int compare(TextEntity n1, TextEntity n2)
		{
			// Subtracting start times gives ascending order. Collections.sort is stable, so texts
			// with equal start times keep the order they were added in.
			return n1.start_time - n2.start_time;
		}

	};
	/**
	 * Next TextId that AddText hands out. Only AddText changes it, and only upward, so ids stay
	 * distinct within this instance even after deletes.
	 */
	private int mTextCount = 0;
	private int mSoundCount = 0;
	/**
	 * Public and holding every persisted setting. The getters below read straight from it, so a
	 * change made through this field is seen by them.
	 */
	public SerializeProj mProjdata;

	private final String TAG = "ProjectDatabase";

	private String transparency_png = null;

	public ProjectDatabase(String input_path, String output_path,
					String tmpdir)
	{
		mProjdata = new SerializeProj();
		mProjdata.projectId = 0;
		mProjdata.name = "test";
		mProjdata.Fx_mode = 0;
		mProjdata.videoStartTime = 0;
		mProjdata.videoEndTime = 0;
		mProjdata.inputFilePath = input_path;
		mProjdata.tempDir = tmpdir;

		//设置时间
		
		  SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		  // The timestamp to the second becomes the stem of every generated name, for example
		  // "Vid_<stamp>_0.mp4". Paths are joined without a separator, so output_path and tmpdir
		  // must end with one.
		  String datestr = sDateFormat.format(new Date());
		  String extname = Tools.getExtNameFromPath(input_path);
		  // Either branch yields output_path + "Vid_" + stamp + ".jpg", so the processed picture
		  // is always named .jpg whatever the input extension.
		  if(
				"jpg".equals(extname) ||
				"png".equals(extname) ||
				"jpeg".equals(extname)
				)
		  {
			  mProjdata.ProcessedPicFilePath = output_path + "Vid_"+datestr+".jpg";
		  }
		  else
		  {
			 mProjdata.ProcessedPicFilePath = output_path + "Vid_"+datestr+".jpg";
		  }

		  // pick an output file name that does not exist yet
		  int i=0;
		  mProjdata.outputFilePath = output_path +  "Vid_"+datestr+"_"+i+".mp4";
		  // Stops at the first checked name that is not on disk. If no name checked in the twenty
		  // passes is free, it keeps the last name it built.
		  for(i = 0; i<20;i++)
		  {
			  File file = new File(mProjdata.outputFilePath);
			  if(!file.exists())
			  {
				  break;
			  }
			  mProjdata.outputFilePath = output_path +  "Vid_"+datestr+"_"+i+".mp4";
		  }
		
		  // logo path
		mProjdata.logoPath = tmpdir + "logo.png";

		  // blank image path
		mProjdata.blankPngPath = tmpdir + "blank.png";

		  // blank image path for text
		mProjdata.blank0PngPath = tmpdir + "blank0.png";

		  // background music paths initialization
		mProjdata.backgroundMusicTrimInputPath =
			tmpdir + "trim_input.mp3";
		// These start as .mp3. updateTrimMusicInfo later swaps in the extension of the chosen
		// music file.
		mProjdata.backgroundMusicTrimOutputPath =
			tmpdir + "trim_output.mp3";
		mProjdata.tmpBackgroundMusicInputFilePath =
			tmpdir + "trim_inputs.txt";
	}

	public String getLogoPath()
	{
		return mProjdata.logoPath;
	}

	public String getInputFilePath()
	{
		return mProjdata.inputFilePath;
	}

	public String getOutputFilePath()
	{
		return mProjdata.outputFilePath;
	}

	public String getProcessedPicFilePath()
	{
		return mProjdata.ProcessedPicFilePath;
	}

	public ArrayList<TextEntity> getTextList()
	{
		return mProjdata.textList;
	}

	public String getOutDir()
	{
		return mProjdata.tempDir;
	}

	public void setFilterMode(int mode)
	{
		mProjdata.Fx_mode = mode;
	}

	public int getFilterMode()
	{
		return mProjdata.Fx_mode;
	}

	public void setMuteMode(int mode)
	{
		// Stored inverted: mute mode 1 stores isAudioMixing 0 and mode 0 stores 1, and getMuteMode
		// inverts it back. Any other value also round-trips, for example 2 is stored as -1.
		mProjdata.isAudioMixing = 1 - mode;
	}

	public int getMuteMode()
	{
		return (1 - mProjdata.isAudioMixing);
	}

	public void setVideoWHForLogo(int width, int height)
	{
		mProjdata.video_w = width;
		mProjdata.video_h = height;
	}

	public void setVideoRotation(int rotate)
	{
		mProjdata.video_rotate = rotate;
	}

	public int getVideoRotation()
	{
		return mProjdata.video_rotate;
	}

	public int[] getVideoWH()
	{
		// A fresh array on each call, so a caller writing into it leaves the project unchanged.
		return new int[]
		{
			mProjdata.video_w, mProjdata.video_h
		};
	}

	public void setLogoPosition(int x, int y)
	{
		mProjdata.logoPositionX = x;
		mProjdata.logoPositionY = y;
	}

	public void setOutputDuration(int duration)
	{
		mProjdata.videoDuration = duration;
	}

	public void disableWatermark()
	{
		// Nothing in this class sets it back to 1, the default in SerializeProj.
		mProjdata.isOutputWithLogo = 0;
	}

	public void setBackgroundMusicParam(int trim, int ZeroOut)
	{
		mProjdata.backgroundMusicTrimorNot = trim;
		mProjdata.backgroundMusicZeroFill = ZeroOut;
	}

	/**
	 * Uses the last added sound as the background music, so call it after addBGM or updateBGM. It
	 * is a no-op when there is no sound or Tools.getExtNameFromPath returns null, leaving the
	 * earlier paths in place.
	 */
	public void updateTrimMusicInfo()
	{
		SoundEntity bgmusic = getBGM();
		if (bgmusic == null)
			return;
		String extname = Tools.getExtNameFromPath(bgmusic.path);
		if (extname == null)//不能成功则会为空值
		{
			return;
		}

		mProjdata.backgroundMusicTrimInputPath =
			mProjdata.tempDir + "trim_input." + extname;
		mProjdata.backgroundMusicTrimOutputPath =
			mProjdata.tempDir + "trim_output." + extname;
		mProjdata.tmpBackgroundMusicInputFilePath =
			mProjdata.tempDir + "trim_inputs.txt";
	}

	/**
	 * Stores a new entity rather than item: every field but TextId is copied, and TextId comes
	 * from mTextCount. Callers must keep the returned copy, because updateText and deleteText find
	 * entries by its TextId.
	 */
	public TextEntity AddText(TextEntity item)
	{

		if (mProjdata.textList == null)
		{
			mProjdata.textList = new ArrayList<TextEntity>();
		}

		TextEntity mText = new TextEntity();
		mText.TextId = mTextCount;
		mText.title = item.title;
		mText.size = item.size;
		mText.text_width = item.text_width;
		mText.text_height = item.text_height;
		mText.color = item.color;
		mText.offset_x = item.offset_x;
		mText.offset_y = item.offset_y;
		mText.rotate = item.rotate;
		mText.display_width = item.display_width;
		mText.displaye_height = item.displaye_height;
		mText.screen_width = item.screen_width;
		mText.screen_height = item.screen_height;
		mText.video_width = item.video_width;
		mText.video_height = item.video_height;
		mText.start_time = item.start_time;
		mText.end_time = item.end_time;
		mText.png_path = item.png_path;
		mText.ratio_x = item.ratio_x;
		mText.ratio_y = item.ratio_y;
		mText.offset_topleft_x = item.offset_topleft_x;
		mText.offset_topleft_y = item.offset_topleft_y;
		mProjdata.textList.add(mText);

		// Re-sorting after each add keeps the start-time order that getBlankRegion and findText
		// rely on.
		Collections.sort(mProjdata.textList, START_TIME_ORDER);
		mTextCount++;
		EdLog.e("EDITOR", "addText ok");
		printTextStatus();
		return mText;
	}

	public String getBlank0Image()
	{
		return mProjdata.blank0PngPath;
	}

	public String getBlankImage()
	{
		return mProjdata.blankPngPath;
	}

	public void setBlackImage(String path)
	{
		transparency_png = path;
	}

	public void updateTrimDuration(int trimStart, int trimEnd) {
		mProjdata.videoStartTime = trimStart;
		mProjdata.videoEndTime = trimEnd;
	}
	
	public int getTrimStartTime()
	{
		return mProjdata.videoStartTime;
		
	}
	
	public int getTrimEndTime()
	{
		return mProjdata.videoEndTime;
	}

	public void setOutputWidthHeight(int width, int height)
	{
		// round both sides down to a multiple of 8
		mProjdata.outputVideoWidth = width - (width % 8);
		mProjdata.outputVideoHeight = height - (height % 8);
	}

	public int getOutputWidth()
	{
		return mProjdata.outputVideoWidth;
	}

	public int getOutputHeight()
	{
		return mProjdata.outputVideoHeight;
	}

	/**
	 * Returns 2 when there are no texts, no sounds, filter 0 and both trim times 0, and 1 when
	 * only a trim is set. It returns 0 when anything else is set; an empty list counts the same as
	 * a null one.
	 */
	public int checkEditResultType()
	{
		if ((mProjdata.textList == null || mProjdata.textList.size() == 0) && 
		(mProjdata.soundList == null || mProjdata.soundList.size() == 0) &&
		mProjdata.Fx_mode == 0 )
		{
			if(mProjdata.videoStartTime == 0 && mProjdata.videoEndTime == 0)
				return 2;
			return 1;
		}

		return 0;
	}

	/**
	 * Walks the texts in start order, tracking the one that reaches furthest. Each gap before the
	 * next start becomes a {"start","end"} map of decimal strings, and a tail gap runs to
	 * videoDuration. With duration 10000 and texts [1000,3000], [2000,2500] and [4000,5000], it
	 * gives 0-1000, 3000-4000 and 5000-10000.
	 */
	public ArrayList<HashMap<String, String>> getBlankRegion()
	{
		printTextStatus();
		ArrayList<HashMap<String, String>> blankRegionList = new ArrayList<HashMap<String, String>>();
		if (mProjdata.textList == null || 
		mProjdata.textList.size() == 0)
		{
			// With no texts it returns an empty list, not the whole video as one region.
			return blankRegionList;
		}

		// A placeholder ending at 0 makes the first gap start at time 0. A text starting at 0
		// yields no gap.
		TextEntity preItem = new TextEntity();
		preItem.start_time = 0;
		preItem.end_time = 0;
		for (TextEntity item : mProjdata.textList)
		{
			if (item.start_time > preItem.end_time)
			{
				HashMap<String, String> region =
					new HashMap<String, String>();
				region.put("start",
					Integer.toString(preItem.end_time));
				region.put("end", Integer.toString(item.start_time));
				blankRegionList.add(region);
			}
			// A text inside an earlier, longer one leaves the covered time ending where it was.
			if (item.end_time > preItem.end_time)
				preItem = item;
		}

		// No tail region when the furthest text reaches or passes videoDuration.
		if (preItem.end_time < mProjdata.videoDuration)
		{
			HashMap<String, String> region = new HashMap<String, String>();
			region.put("start", Integer.toString(preItem.end_time));
			region.put("end",
				Integer.toString(mProjdata.videoDuration));
			blankRegionList.add(region);
		}

		for (HashMap<String, String> tmp : blankRegionList)
		{
			EdLog.e("cxs", "start = " + tmp.get("start"));
			EdLog.e("cxs", "end = " + tmp.get("end"));
		}

		return blankRegionList;
	}

	/**
	 * Returns the first text in start order whose range holds time, with both ends inclusive. So
	 * among overlapping texts the earliest start wins: time 2200 with [1000,3000] and [2000,2500]
	 * gives the first. Returns null when nothing matches.
	 */
	public TextEntity findText(int time)
	{
		if (mProjdata.textList != null)
		{
			for (TextEntity item : mProjdata.textList)
			{
				if (time >= item.start_time && time <= item.end_time)
				{
					return item;
				}
			}
		}
		return null;
	}

	private void printTextStatus()
	{
		if (mProjdata.textList != null)
		{
			for (TextEntity item : mProjdata.textList)
			{
				EdLog.e("EDITOR",
					"printTextStatus text ,size:" + item.size
						+ item.title + ",starttime:"
						+ item.start_time + "," + item.end_time);
				EdLog.e("EDITOR", "printTextStatus text pngpath:"
					+ item.png_path);
			}
		}
	}

	/**
	 * Finds the entry by TextId and copies the listed fields from textItem. text_width and
	 * text_height are measured again with GLFont from the new title and size, so the caller's
	 * values are not used. Display, screen, video, ratio and top-left fields stay as they were.
	 */
	public void updateText(TextEntity textItem)
	{
		if (mProjdata.textList != null)
		{
			EdLog.e("VIDEOEDIT","$$$ updateText title:"+textItem.title+"size:"+textItem.size);
			for (TextEntity item : mProjdata.textList)
			{
				if (item.TextId == textItem.TextId)
				{
					item.title = textItem.title;
					item.size = textItem.size;
					{
						int [] wh = GLFont.getTextWidthHeight(item.title, item.size);
						item.text_width = wh[0];
						item.text_height =wh[1];
					}
					item.color = textItem.color;
					item.offset_x = textItem.offset_x;
					item.offset_y = textItem.offset_y;
					item.rotate = textItem.rotate;
					item.start_time = textItem.start_time;
					item.end_time = textItem.end_time;
					item.png_path = textItem.png_path;
					// A new start_time can change the list's order.
					Collections.sort(mProjdata.textList, START_TIME_ORDER);
					EdLog.e("EDITOR","updateText ok");
					printTextStatus();
					// Returning at once matters. ArrayList.sort changes the list's modification
					// count, so another step of the for-each would throw
					// ConcurrentModificationException.
					return;
				}
			}
			EdLog.e(TAG, "updateText cant find Text, id="
				+ textItem.TextId);
		}
		else
			EdLog.e(TAG, "updateText textList is NULL");
	}

	public void deleteText(TextEntity textItem)
	{
		if (mProjdata.textList != null)
		{
			for (TextEntity item : mProjdata.textList)
			{
				if (item.TextId == textItem.TextId)
				{
					EdLog.e(TAG,
						"delete text,name:" + textItem.title);
					mProjdata.textList.remove(item);
					EdLog.e("EDITOR","deleteText ok");
					printTextStatus();
					// Same reason as in updateText: the removal changes the list under the
					// for-each, so the loop must stop here.
					return;
				}
			}
			EdLog.e(TAG, "updateText cant find Text, id="
				+ textItem.TextId);
		}
		else
			EdLog.e(TAG, "deleteText textList is NULL");
	}

	public void updateFXMode(int mode)
	{
		mProjdata.Fx_mode = mode;
	}

	/**
	 * Appends a new sound every call, with no check for duplicates. getBGM then returns the one
	 * added last.
	 */
	public SoundEntity addBGM(String path, int start_time, int end_time,
					int duration, boolean isLoop)
	{

		if (mProjdata.soundList == null)
		{
			mProjdata.soundList = new ArrayList<SoundEntity>();
		}

		SoundEntity mSound = new SoundEntity();
		mSound.soundId = mSoundCount;
		mSound.path = path;
		mSound.start_time = start_time;
		mSound.end_time = end_time;
		mSound.duration = duration;
		mSound.isLoop = isLoop;
		mProjdata.soundList.add(mSound);
		mSoundCount++;
		return mSound;
	}

	public SoundEntity getBGM()
	{
		// The loop leaves the last element, or null when the list is null or empty.
		SoundEntity bgsound = null;
		if (mProjdata.soundList != null)
		{
			for (SoundEntity item : mProjdata.soundList)
			{
				bgsound = item;
			}
		}
		return bgsound;
	}

	/**
	 * Matches by soundId and copies path, times and isLoop. duration is left as it was.
	 */
	public void updateBGM(SoundEntity soundItem)
	{
		if (mProjdata.soundList != null)
		{
			for (SoundEntity item : mProjdata.soundList)
			{
				if (item.soundId == soundItem.soundId)
				{
					item.path = soundItem.path;
					item.start_time = soundItem.start_time;
					item.end_time = soundItem.end_time;
					item.isLoop = soundItem.isLoop;
					return;
				}
			}
			EdLog.e(TAG, "updateBGM can't find Text, id="
				+ soundItem.soundId);
		}
		else
			EdLog.e(TAG, "updateBGM textList is NULL");
	}

	public void deleteBGM(SoundEntity soundItem)
	{
		if (mProjdata.soundList != null)
		{
			for (SoundEntity item : mProjdata.soundList)
			{
				if (item.soundId == soundItem.soundId)
				{
					EdLog.e(TAG, "delete text,path:"
						+ soundItem.path);
					mProjdata.soundList.remove(item);
					// Returning right after remove keeps the for-each from stepping past a changed
					// list.
					return;
				}
			}
			EdLog.e(TAG, "deleteBGM cant find Sound, id="
				+ soundItem.soundId);
		}

		else
			EdLog.e(TAG, "deleteText textList is NULL");
	}
}
