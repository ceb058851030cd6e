/*
 * Describes one split point: an output name built from a source file name plus a running index,
 * and a time in minutes, seconds and hundredths that Mp3Editor sends as a single count of
 * hundredths.
 */
package com.velnovo.mp3editor.core;

public class SplitPoint {
	
	private String fileName;
	private String fullFileName;
	private String timeString;
	private String fileMime;
	/**
	 * Shared by all instances: each constructor call uses the current value as the suffix and then
	 * adds one, and setPointCount resets it.
	 */
	private static Integer pointCount = 0;
	private Integer timeMinutes;
	private Integer timeSeconds;
	private Integer timeHundredths;
	private long pointOfTime;
		
	public static void setPointCount(Integer pointCount) {
		SplitPoint.pointCount = pointCount;
	}

	public SplitPoint(String FileName, Integer TimeM, Integer TimeS, Integer TimeHundredths){
		// FileName needs a '.', or substring(-1) throws; with "song.mp3" and pointCount 2,
		// fileMime is ".mp3", fileName "song_2" and fullFileName "song_2.mp3".
		int lastindex = FileName.lastIndexOf('.');
		fileMime = FileName.substring(lastindex);
		String filePrefix = FileName.substring(0, lastindex);
		fullFileName = filePrefix + "_" + pointCount.toString()	+ fileMime;
		fileName = filePrefix + "_" + pointCount.toString();
		timeMinutes = TimeM;
		timeSeconds = TimeS;
		timeHundredths = TimeHundredths;
		pointCount = pointCount+1;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * Takes a name without an extension; the extension kept by the constructor is added back for
	 * fullFileName.
	 */
	public void setFileName(String fileName){
		this.fileName = fileName;
		this.fullFileName = fileName + fileMime;
	}
	
	public Integer getTimeMinutes(){
		return timeMinutes;
	}
	
	public Integer getTimeSeconds(){
		return timeSeconds;
	}
	
	public Integer getTimeHundredths(){
		return timeHundredths;
	}
	
	public String getTimeString(){
		timeString = timeMinutes.toString() + ":" + timeSeconds.toString() + ":" + timeHundredths.toString();
		return timeString;
	}
	
	public long getPointOfTime(){
		// Computed in int and then widened to long; 1:30:50 gives 50 + 3000 + 6000 = 9050.
		pointOfTime = timeHundredths + timeSeconds*100 + timeMinutes*6000;
		return pointOfTime;
	}
	
	public String getFullFileName(){
		return fullFileName;
	}

}
