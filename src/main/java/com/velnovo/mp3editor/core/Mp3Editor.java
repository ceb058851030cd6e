/*
 * Bridges Java callers to native split and join routines from the shared libraries loaded in the
 * static block. SplitFile pushes the input path, output directory, options and, in normal mode,
 * each split point into native state in that order, then runs the native split with the activity
 * for progress. Joining registers its files in the list constructor and runs later in WrapFile.
 * setOutputDirectory has to be called before either run, since both read outputDirectory.
 */
package com.velnovo.mp3editor.core;

import android.util.Log;

import com.velnovo.mp3editor.ui.Mp3SplitActivity;
import com.velnovo.mp3editor.ui.Mp3WrapActivity;

import java.util.ArrayList;

public class Mp3Editor {
	
	private String filePath;
	private String outputDirectory;
	private SplitOptions spOptions = null;
	private ArrayList<SplitPoint> spPoints = null;
	
	public Mp3Editor(String filePath, SplitOptions spOptions){
		this.filePath = filePath;
		this.spOptions = spOptions;
	}
	
	public Mp3Editor(String filePath, SplitOptions spOptions, ArrayList<SplitPoint> spPoints){
		this.filePath = filePath;
		this.spOptions = spOptions;
		this.spPoints = spPoints;
	}
	
	public Mp3Editor(ArrayList<String> filesToWrap){
		// The count handed over is two more than the number of files the loop below adds; three
		// files give 5.
		int wrapFileCount = filesToWrap.size()+2;
		native_SetWrapFileCount( wrapFileCount );

		for(int i=0; i < filesToWrap.size(); i++){
			native_SetWrapFile( filesToWrap.get(i) );			
		}
	}
	
	public void setOutputDirectory(String outputDir){
		this.outputDirectory = outputDir;
	}
		
	public String SplitFile(Mp3SplitActivity splitProgress){
		native_Initialize();
		native_SetInputFile(filePath);
		native_SetOutputDir(outputDirectory);
		native_SetSplitOptions(spOptions);
		// Only normal mode reads spPoints, so in that mode the three-argument constructor must be
		// used; other modes can leave it null.
		if(spOptions.SpltOpt_SplitMode == SplitOptions.NORMAL_MODE){
			int pointCount = spPoints.size();
			// The native side gets the point count before any point is added.
			native_SetPointsCount(pointCount);
			for(int i=0; i<pointCount; i++){
				SplitPoint sp = spPoints.get(i);
				native_AddSplitPoint(sp.getFileName(), sp.getPointOfTime());
			}
		}
		return native_SplitFile(splitProgress);
	}	
	
	public String WrapFile(String wrapFileName, Mp3WrapActivity wrapProgress){
		// No separator is inserted here, so outputDirectory must already end with one.
		return native_WrapFile(outputDirectory+wrapFileName, wrapProgress);
	}
	
	static{
		// Loading stops at the first library that fails, the error is only logged, and a later
		// call to a native method then throws UnsatisfiedLinkError.
		try{
			System.loadLibrary("pcre");
			System.loadLibrary("mp3splt");
			System.loadLibrary("mad");
			System.loadLibrary("ogg");
			System.loadLibrary("vorbis");
			System.loadLibrary("id3tag");
		}
		catch(UnsatisfiedLinkError e){
			Log.e("JNI", "WARNING: Could not load libmp3splt.so");
		}
	}

	private native String native_WrapFile(String wrapFileName, Mp3WrapActivity wrapProgress);

	private native void native_SetWrapFileCount(int fileCount);

	private native void native_SetWrapFile(String filePath);

	private native void native_Initialize();

	private native void native_SetOutputDir(String outputDir);

	private native void native_SetSplitOptions(SplitOptions spOptions);

	private native void native_AddSplitPoint(String fileName, long pointOfTime);
	
	private native void native_SetPointsCount(int pointCount);

	private native void native_SetInputFile(String FileName);

	private native String native_SplitFile(Mp3SplitActivity splitProgress);
}
