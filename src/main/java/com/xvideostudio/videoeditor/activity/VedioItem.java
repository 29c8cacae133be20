/*
 * VideoTools reads path and draws into thumbnail, which the caller creates beforehand.
 */
package com.xvideostudio.videoeditor.activity;

import android.graphics.Bitmap;

/**
 * One video of the editor's list: its file and the Bitmap its thumbnail is drawn into.
 */
public class VedioItem
{
	public String path = null;

	public Bitmap thumbnail = null;
}
