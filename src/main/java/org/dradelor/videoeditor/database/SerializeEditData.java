/*
 * Serializable holder for a multi-file job of trim, split and merge steps with their paths. It has
 * only public fields and no logic, so the code filling it decides which arrays and lists are set
 * and how long they are.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializeEditData  implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public int editType = 0;
	
	public int[] trimStartTime = null;//开始时间,-ss
	public int[] trimDuration = null;	//持续时间,-t
	public int inputFileTotalNum = 0;//输入生总文件数
	
	public int splitTotalNum = 0;//要进行分割的文件的个数
	
	public int trimTotalNum = 0;//进行剪切的文件的个数
	public int trimOnlyAudioOrNot = 0; // 0 video and audio, 1 - audio only
	
	public int mergeTotalNum = 0;

	/**
	 * Split start and duration arrays are paired by index, like trimStartTime and trimDuration
	 * above.
	 */
	public int[] splitStartTime = null;//开始时间
	public int[] splitDuration = null;//持续时间
	
	public ArrayList<String> inputFilePath = null; 	//输入成员
	public ArrayList<String> trimFilePath = null;

	public ArrayList<String> splitOutputFilePath = null;
	public  ArrayList<String> mergeOutputFilePath = null;
	
	public ArrayList<String> mergeTmpFilePath = null;
	
	public int trimMode = 0;//剪切完成后的模式

	public ArrayList<String> trimTmpFilePath = null;
	public ArrayList<String> trimTsFilePath = null;
	public ArrayList<String> trimTmpInputListFilePath = null;

	public int MergeVideoWidth = 0;
	public int MergeVideoHeight = 0;
	public int MergeVideoSizePreset = 0;	//0:用户自定义大小，1：有初始文件，取初始文件，2:用中间分辨率值
	
	/**
	 * No initializer, so it starts at 0, the integer mode.
	 */
	public int MergeForceAccuracy;//0:integer value, 1:floating point value
	
}
