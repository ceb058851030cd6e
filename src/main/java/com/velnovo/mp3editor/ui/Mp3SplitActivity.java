/*
 * Lets the user pick an MP3 file, play it, mark split points at the playback position and cut the
 * file in one of four modes: marked points, equal parts, fixed time or silence detection. The
 * chosen mode is kept in spOptions. It selects both the visible ViewFlipper page and which control
 * values the split button copies into spOptions before an Mp3Editor is built. The split runs on a
 * worker thread, and progress reports travel through putProgressBar as messages to
 * progressBarHandler, which updates a ProgressDialog on the UI thread and shows the returned text
 * at the end. A file must be picked through the browser before splitting is allowed, and a point
 * can only be taken once a player has been created by play.
 */
package com.velnovo.mp3editor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.novak.picker.NumberPicker;
import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.Mp3Editor;
import com.velnovo.mp3editor.core.SplitOptions;
import com.velnovo.mp3editor.core.SplitPoint;

import java.io.File;
import java.util.ArrayList;

public class Mp3SplitActivity extends ListActivity {
	
    private TextView textviewSplitMode;
    private ViewFlipper viewFlipperChooseMode;
    
    private TextView textviewTimeStamp;
    private TextView textviewTotalTime;
    private SeekBar seekbarProgress;
    private Button buttonPlayStop;
    private Button buttonPauseResume;
    
	private Button buttonAddPoint;
	private Button buttonClearPoints;
	
	private ListView listviewSplitPoints;

	private Button buttonSplitButton;

	private Button buttonBrowse;
    
	/**
	 * Values of the equal and silence mode controls. They change only through their plus and minus
	 * buttons and are copied into spOptions when the split button is pressed; the labels that show
	 * them are set separately.
	 */
	private Integer equalCount = 1;
	private Float autoThreshold = -48.0f;
	private Float autoCutOffset = 0.0f;
	private Integer autoNumTracks = 0;
	private Float autoMinLength = 0.0f;
	
	/**
	 * Built anew on each split press, then used by the worker thread that runs the split.
	 */
	private Mp3Editor mp3Edit;
	
	private final Handler handler = new Handler();
	
	/**
	 * Request code for the file browser, matched in onActivityResult.
	 */
	static final private int START_FILE_BROWSER = 0;
	/**
	 * Dialog id for the filename editor. SPLIT_MESG below is 0, like START_FILE_BROWSER, which
	 * does not clash because request codes and dialog ids are matched in different callbacks.
	 */
	static final private int SPLIT_FILENAME = 2; 
	
    /**
     * Indexed by mode number in the same order as the ViewFlipper's children, so one index picks
     * both the label and the page.
     */
    private static final String splitModes[] = new String[] 
    	{ "Multi Split", "Equal Split", "Time Split", "Silent Split" };

    
    /**
     * Bundle keys that carry one progress report from putProgressBar to progressBarHandler.
     */
    private static final String PROG_TYPE = "progType";
    private static final String FILE_NAME = "fileName";
    private static final String PROG_PERCENT = "progPercent";
    private static final String CURR_SPLIT = "currSplit";
    private static final String MAX_SPLIT = "maxSplit";
    
    ProgressDialog progressBar;
    /**
     * Message codes: DATA updates the dialog text and bar, END dismisses the dialog and shows the
     * result.
     */
    private static final int PROGRESS_DATA_MSG = 0;
    private static final int PROGRESS_END_MSG = 1;
    static private final int SPLIT_MESG = 0; 

    /**
     * Playback state. The buttons, seek bar, refresh loop and lifecycle methods all branch on it,
     * and mediaPlayer holds a live player only while the state is not STOPPED.
     */
    static final private int PLAYING = 1; 
    static final private int PAUSED = 2; 
    static final private int STOPPED = 0; 
    private int playStatus = STOPPED;
    private MediaPlayer mediaPlayer;    
    
    /**
     * Progress phases sent with each report. The first two are reported per output file; the last
     * two cover the whole input.
     */
    private static final int SPLT_PROGRESS_PREPARE = 0;
    private static final int SPLT_PROGRESS_CREATE = 1;
    private static final int SPLT_PROGRESS_SEARCH_SYNC = 2;
    private static final int SPLT_PROGRESS_SCAN_SILENCE = 3;
	
    public static final String SPLT_MODE = "SpltMode"; 

    /**
     * Split points shown in the list. Entries are added at the playback position, renamed or
     * removed from the context menu, and passed to Mp3Editor in multi split mode.
     */
    private ArrayList<SplitPoint> spList;
    
	private String filePath;
	private String fileName;

	private SharedPreferences prefs;

	/**
	 * Output folder from the settings; the split button reads it again before every split.
	 */
	private String outDir;
	
	NumberPicker numpicTimeMinutes;
	NumberPicker numpicTimeSeconds;
	
	private SplitOptions spOptions;
	
	private CheckBox checkboxRemoveSilence;
	
	private EditText edittextFileName;

	/**
	 * List position picked in the context menu, read later by the filename dialog's OK handler.
	 */
	private int currEditFileNumber;
	
	/**
	 * Text returned by the split. The worker thread writes it before sending the end message, and
	 * the result dialog shows it.
	 */
	private String splitError;
	
	private Button buttonEqualPlus;
	private Button buttonEqualMinus;
	private TextView textviewSplitCount;

	private Button buttonCutOffsetPlus;
	private Button buttonCutOffsetMinus;
	private TextView textviewAutoCutOffset;
	
	private Button buttonMinLengthPlus;
	private Button buttonMinLengthMinus;
	private TextView textviewAutoMinLength;
	
	private Button buttonNumTracksPlus;
	private Button buttonNumTracksMinus;
	private TextView textviewAutoNumTracks;
	
	private Button buttonThresholdPlus;
	private Button buttonThresholdMinus;
	private TextView textviewAutoThreshold;
	
	/**
	 * Created with the activity, so its messages are handled on the UI thread even when the worker
	 * thread sends them.
	 */
	private final Handler progressBarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PROGRESS_DATA_MSG :
					int progType;
					String progFile;
					float progPercent;
					int currSplit;
					int maxSplit;
					Bundle bundle = msg.getData();
					progType = bundle.getInt(PROG_TYPE);
					progFile = bundle.getString(FILE_NAME);
					progPercent = bundle.getFloat(PROG_PERCENT);
					currSplit = bundle.getInt(CURR_SPLIT);
					maxSplit = bundle.getInt(MAX_SPLIT);
	
					String progressMsg;
					int percentage;
					switch(progType) {
						case SPLT_PROGRESS_PREPARE :
							progressMsg = "Preparing " + progFile + " (" + currSplit + "/" + maxSplit + ")";  
							// Per-file phases add the files already done to the current file's
							// share. For example, currSplit 2 of maxSplit 4 with progPercent 0.5
							// gives (1/4)·100 = 25 plus 50/4 = 12.5, so 37.5, which is cast down
							// to 37.
							percentage = (int)((((float)(currSplit - 1) / (float)maxSplit) * 100)
									+ (progPercent * 100) / (float)maxSplit);
							break;
						case SPLT_PROGRESS_CREATE :
							progressMsg = "Creating " + progFile + " (" + currSplit + "/" + maxSplit + ")";			
							percentage = (int)((((float)(currSplit - 1) / (float)maxSplit) * 100)
									+ (progPercent * 100) / (float)maxSplit);
							break;
						case SPLT_PROGRESS_SEARCH_SYNC :
							progressMsg = "Searching for sync errors...";			
							// Whole-input phases use progPercent times 100 directly, with no file
							// counts.
							percentage = (int)(progPercent * 100);
							break;
						case SPLT_PROGRESS_SCAN_SILENCE :
							progressMsg = "Scanning for silence...";			
							percentage = (int)(progPercent * 100);
							break;
						default:
							progressMsg = "Spliting mp3...";			
							percentage = (int)(progPercent * 100);
					}

					progressBar.setMessage(progressMsg);    
					progressBar.setProgress(percentage);    
					break;
				// The worker has finished, and splitError was set before this message was sent.
				case PROGRESS_END_MSG:
					progressBar.dismiss();
					showDialog(SPLIT_MESG);
					break;
			}
	
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3split);
        
        // The ListActivity's own list holds the split points. Registering it makes a long press
        // open the menu built in onCreateContextMenu.
        listviewSplitPoints = getListView();
        
        registerForContextMenu(listviewSplitPoints);

        Intent intent = getIntent();
        // Mode index from the caller, defaulting to 0. It indexes splitModes and the flipper, so a
        // value outside 0 to 3 makes the array lookup below throw.
        int spltMode = intent.getIntExtra(SPLT_MODE, 0);

        Log.i(SPLT_MODE, "Split Mode = " + spltMode);
        
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        
        outDir = prefs.getString("output_dir", getResources().getString(R.string.outdefault_str)); 
        
        // The output folder is created only when external storage is mounted; otherwise only a log
        // line is written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {
        	Log.d("Mp3Split","No SDCARD");
        } else{
        	File directory = new File(outDir);
    		directory.mkdirs();
    	}
        
    	spOptions = new SplitOptions();
        
    	numpicTimeSeconds = (NumberPicker) findViewById(R.id.timemode_numberpicker_seconds); 
    	numpicTimeMinutes = (NumberPicker) findViewById(R.id.timemode_numberpicker_minutes); 
    	
    	buttonEqualMinus = (Button) findViewById(R.id.equalmode_button_countminus); 
    	buttonEqualPlus = (Button) findViewById(R.id.equalmode_button_countplus); 
    	textviewSplitCount = (TextView) findViewById(R.id.equalmode_textview_splitcount); 

    	buttonThresholdPlus = (Button) findViewById(R.id.automode_button_thresholdplus); 
    	buttonThresholdMinus = (Button) findViewById(R.id.automode_button_thresholdminus); 
    	textviewAutoThreshold = (TextView) findViewById(R.id.automode_textview_threshold); 
    	buttonCutOffsetPlus = (Button) findViewById(R.id.automode_button_cutoffsetplus); 
    	buttonCutOffsetMinus = (Button) findViewById(R.id.automode_button_cutoffsetminus); 
    	textviewAutoCutOffset = (TextView) findViewById(R.id.automode_textview_cutoffset);
    	buttonNumTracksPlus = (Button) findViewById(R.id.automode_button_numtracksplus); 
    	buttonNumTracksMinus = (Button) findViewById(R.id.automode_button_numtracksminus); 
    	textviewAutoNumTracks = (TextView) findViewById(R.id.automode_textview_numtracks); 
    	buttonMinLengthPlus = (Button) findViewById(R.id.automode_button_minlengthplus); 
    	buttonMinLengthMinus = (Button) findViewById(R.id.automode_button_minlengthminus); 
    	textviewAutoMinLength = (TextView) findViewById(R.id.automode_textview_minlength);
    	checkboxRemoveSilence = (CheckBox) findViewById(R.id.automode_checkbox_remsilence);
    	
        textviewSplitMode = (TextView) findViewById(R.id.mp3split_textview_splitmode);
        textviewSplitMode.setText(splitModes[spltMode]);
        
        viewFlipperChooseMode = (ViewFlipper) findViewById(R.id.mp3split_viewflipper_choosemode);
        viewFlipperChooseMode.setDisplayedChild(spltMode);
        
        // The intent index is stored directly as the split mode, while the options menu sets named
        // SplitOptions constants for the same positions.
        spOptions.SpltOpt_SplitMode = spltMode;
		
    	buttonEqualPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // The equal split count stays within 1 to 30, and the label is refreshed even when
			  // the limit stops the step.
			  if ( equalCount < 30 ) equalCount ++;
			  textviewSplitCount.setText(equalCount.toString());
			}
    		
    	});
    	
    	buttonEqualMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if ( equalCount > 1 ) equalCount --;
			  textviewSplitCount.setText(equalCount.toString());
			}
    		
    	});
    	
    	buttonThresholdPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // The threshold moves in steps of 1 within -96 to 0; the bound is checked before
			  // each step.
			  if ( autoThreshold < 0 ) autoThreshold = autoThreshold + 1;
			  textviewAutoThreshold.setText(autoThreshold.toString());
			}
    		
    	});
    	
    	buttonThresholdMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if ( autoThreshold > -96.0f) autoThreshold = autoThreshold - 1;
			  textviewAutoThreshold.setText(autoThreshold.toString());
			}
    		
    	});
		
    	buttonCutOffsetPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // The offset moves in float steps of 0.1 between about -2 and 2. Float sums can
			  // carry rounding digits, such as 1.0000001 after ten steps from zero, and the label
			  // shows them as they are.
			  if ( autoCutOffset < 2 ) autoCutOffset = autoCutOffset + 0.1f;
			  textviewAutoCutOffset.setText(autoCutOffset.toString());
			}
    		
    	});
    	
    	buttonCutOffsetMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if ( autoCutOffset > -2 ) autoCutOffset = autoCutOffset - 0.1f;
			  textviewAutoCutOffset.setText(autoCutOffset.toString());
			}
    		
    	});
    	
    	buttonMinLengthPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // The minimum length moves in the same 0.1 float steps, from 0 up to about 5.
			  if ( autoMinLength < 5 ) autoMinLength = autoMinLength + 0.1f;
			  textviewAutoMinLength.setText(autoMinLength.toString());
			}
    		
    	});
    	
    	buttonMinLengthMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if ( autoMinLength > 0 ) autoMinLength = autoMinLength - 0.1f;
			  textviewAutoMinLength.setText(autoMinLength.toString());
			}
    		
    	});
    	
    	buttonNumTracksPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // The track count stays within 0 to 5.
			  if ( autoNumTracks < 5 ) autoNumTracks ++;
			  textviewAutoNumTracks.setText(autoNumTracks.toString());
			}
    		
    	});
    	
    	buttonNumTracksMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if ( autoNumTracks > 0 ) autoNumTracks --;
			  textviewAutoNumTracks.setText(autoNumTracks.toString());
			}
    		
    	});

        buttonBrowse = (Button) findViewById(R.id.mp3split_button_browse);
        buttonBrowse.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Intent browseIntent = new Intent(getApplicationContext(), 
	    				FileExplore.class);

				// The result comes back in onActivityResult with FILE_PATH and FILE_NAME extras.
				startActivityForResult(browseIntent, START_FILE_BROWSER);
			}
        });
        
        textviewTotalTime = (TextView) findViewById(R.id.mp3split_textview_totaltime);
        textviewTimeStamp = (TextView) findViewById(R.id.mp3split_textview_timestamp);
        
        seekbarProgress = (SeekBar) findViewById(R.id.mp3split_seekbar_playprogress);
        seekbarProgress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While stopped the touch is consumed so the bar cannot be moved
				boolean isConsumed = true;
				// seekChange moves the player only while it is actually playing. A touch while
				// paused is passed on to the bar but does not seek.
				if (playStatus != STOPPED) {
					seekChange(v);
					isConsumed = false;
				}
				return isConsumed;
			} 
        });
        
		buttonPlayStop = (Button) findViewById(R.id.mp3split_button_playstop);
		buttonPauseResume = (Button) findViewById(R.id.mp3split_button_pauseresume);
		
        buttonPlayStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each play from STOPPED builds a new player for filePath, because stopping
				// releases the old one.
				if ( playStatus == STOPPED ) {
					try {
						// MediaPlayer.create returns null when it fails. A file it cannot open
						// therefore surfaces as an exception here, ends in the toast and leaves
						// the state STOPPED.
						mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(filePath));
						int timeInMillis;
						String totTime;
						timeInMillis = mediaPlayer.getDuration();
						// The label shows whole minutes, a dot, then seconds without padding. For
						// example, 125000 ms gives "2.5", meaning 2 min 5 s.
						totTime = String.valueOf(timeInMillis / (60 * 1000)) + "." 
									+ String.valueOf((timeInMillis / 1000) % 60);
						// The bar runs in milliseconds, so its progress can be passed straight to
						// seekTo.
						seekbarProgress.setMax(timeInMillis);
	    				textviewTotalTime.setText(totTime);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Cannot parse the specified file", 
			   				     Toast.LENGTH_SHORT).show();
						return;
					}
					mediaPlayer.start();
					playStatus = PLAYING;
					buttonPlayStop.setBackgroundResource(R.drawable.button_stop);
					startPlayProgressUpdater();
				} else {
					// Either playing or paused leads here. The pause button image is reset because
					// a paused player can be stopped too. The next pending refresh tick sees
					// STOPPED and zeroes the bar and the timestamp.
					mediaPlayer.stop();
					mediaPlayer.release();
					playStatus = STOPPED;
					buttonPlayStop.setBackgroundResource(R.drawable.button_play);
					buttonPauseResume.setBackgroundResource(R.drawable.button_pause);
				}
			}
        });
        
        buttonPauseResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( playStatus == PLAYING ) {
					mediaPlayer.pause();
					playStatus = PAUSED;
					buttonPauseResume.setBackgroundResource(R.drawable.button_play);
				} else if ( playStatus == PAUSED ) {
					mediaPlayer.start();
					playStatus = PLAYING;
					buttonPauseResume.setBackgroundResource(R.drawable.button_pause);
					// The refresh loop ended when the state left PLAYING, so resuming has to start
					// it again.
					startPlayProgressUpdater();
				} else {
					Toast.makeText(getApplicationContext(), "Media not playing", 
	   				     Toast.LENGTH_SHORT).show();
				}
			}
        });
        // The list must exist before the first adapter is set just below.
        spList = new ArrayList<SplitPoint>(); 

        updateSplitPoints();
        
        buttonAddPoint = (Button) findViewById(R.id.mp3split_button_addpoint);
        buttonAddPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
				  // The position in ms is split into minutes, seconds and hundredths: 125340 ms
				  // gives 2, 5 and 34. Before the first play mediaPlayer is null, so the exception
				  // lands in the catch and shows the toast.
				  int position = mediaPlayer.getCurrentPosition();
				  Integer mins=position/(60*1000);
				  Integer secs=(position/1000)%60;
				  Integer hundrs=(position/10)%100;
				  // Each point records the file name current at the time it is added.
				  SplitPoint sp = new SplitPoint(fileName, mins, secs, hundrs);
				  spList.add(sp);
				  updateSplitPoints();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Cannot parse the specified file", 
		   				     Toast.LENGTH_SHORT).show();
					return;
				}
			}
        });
        
        buttonClearPoints = (Button) findViewById(R.id.mp3split_button_reset);
        buttonClearPoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the points, empties the browse label, stops any playback and forgets the
				// input file, so the split button refuses to run until a file is picked again.
				resetPoints();
				buttonBrowse.setText("");
				textviewSplitCount.setText("2");
				textviewAutoCutOffset.setText("0");
				textviewAutoMinLength.setText("0");
				textviewAutoNumTracks.setText("1");
				textviewAutoThreshold.setText("-48");
				numpicTimeMinutes.setCurrent(0);
				numpicTimeSeconds.setCurrent(0);
				// The fields the split reads take the values shown above.
				equalCount = 2;
				autoCutOffset = 0.0f;
				autoMinLength = 0.0f;
				autoNumTracks = 1;
				autoThreshold = -48.0f;
				if ( playStatus != STOPPED ) {
					mediaPlayer.stop();
					mediaPlayer.release();
					playStatus = STOPPED;
					buttonPlayStop.setBackgroundResource(R.drawable.button_play);
					buttonPauseResume.setBackgroundResource(R.drawable.button_pause);
				}
				fileName = null;
				filePath = null;
			}
        });
        
        // A plain click on a point does nothing; renaming and deleting go through the long-press
        // menu.
        listviewSplitPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
        	
        });
        
        buttonSplitButton = (Button) findViewById(R.id.mp3split_button_splitfiles);
        buttonSplitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing path stops here with a toast, before any editor or dialog is created.
				if ( filePath == null || filePath.isEmpty() ) {
					Toast.makeText(getApplicationContext(), "Please select an input file !!!", 
	   				     Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Each mode copies only its own controls into spOptions before the editor is
				// built. Multi split and any other mode value also pass spList.
				if ( spOptions.SpltOpt_SplitMode == SplitOptions.NORMAL_MODE ) {
					mp3Edit = new Mp3Editor(filePath, spOptions, spList);
				} else if ( spOptions.SpltOpt_SplitMode == SplitOptions.TIME_MODE ) {
					int timeMinutes = numpicTimeMinutes.getCurrent(); 
					int timeSeconds = numpicTimeSeconds.getCurrent();
					// The time is stored in seconds, so 3 minutes 20 seconds becomes 200.
					int timeCount = timeMinutes * 60 + timeSeconds;
					spOptions.SpltOpt_SplitTime = timeCount;
					mp3Edit = new Mp3Editor(filePath, spOptions);
					} else if ( spOptions.SpltOpt_SplitMode == SplitOptions.AUTO_MODE ) {
					spOptions.SpltOpt_ParamThreshold = autoThreshold;
					spOptions.SpltOpt_ParamOffset = autoCutOffset;
					spOptions.SpltOpt_ParamNubmerTracks = autoNumTracks;
					spOptions.SpltOpt_ParamMinLength = autoMinLength;
					// The checkbox is stored as 1 or 0.
					if ( checkboxRemoveSilence.isChecked() ) {
						spOptions.SpltOpt_ParamRemoveSilence = 1;
					} else {
						spOptions.SpltOpt_ParamRemoveSilence = 0;
					}
					mp3Edit = new Mp3Editor(filePath, spOptions);
				} else if ( spOptions.SpltOpt_SplitMode == SplitOptions.EQUAL_MODE ) {
					spOptions.SpltOpt_LengthSplitFileNumber = equalCount;
					mp3Edit = new Mp3Editor(filePath, spOptions);
				} else {
				    mp3Edit = new Mp3Editor(filePath, spOptions, spList);
				}
				
				// The overlap time comes from the settings and is 0 when overlap is disabled. It
				// is written into spOptions after the editor has been constructed with that
				// object.
				boolean isOlpEnabled = prefs.getBoolean("enable_olp", false);
				if ( isOlpEnabled ) {
					spOptions.SpltOpt_OverlapTime = prefs.getInt("olp_time", 0);
				} else {
					spOptions.SpltOpt_OverlapTime = 0;
				}
				// Read again here, so a folder changed in settings meanwhile is used.
				outDir = prefs.getString("output_dir", getResources().getString(R.string.outdefault_str));
				mp3Edit.setOutputDirectory(outDir);
			    progressBar = new ProgressDialog(v.getContext());
			    // The dialog cannot be cancelled, so it stays up until the END message dismisses
			    // it.
			    progressBar.setCancelable(false);
			    progressBar.setMessage("Spliting file ...");
			    progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    progressBar.setProgress(0);
			    progressBar.setMax(100);
			    progressBar.show();
			    
			    // SplitFile runs off the UI thread and receives this activity, so it can reach
			    // putProgressBar. The END message is sent whatever text comes back.
			    Runnable runner = new Runnable() {
			    	public void run() {
			    		splitError = mp3Edit.SplitFile(Mp3SplitActivity.this);
			   			Message msg = progressBarHandler.obtainMessage();
					    msg.what = PROGRESS_END_MSG;
					    progressBarHandler.sendMessage(msg);
					}
				};
		    	
			    Thread myThread = new Thread(runner);
				myThread.start();
        	}
        });

    }
    
    /**
     * Each case builds and shows its AlertDialog itself, then returns the superclass result for
     * the id.
     */
    protected Dialog onCreateDialog(int id) {
		AlertDialog messageDialog;
		AlertDialog.Builder builder;

		switch(id) {
			case SPLIT_MESG:
				builder = new AlertDialog.Builder(this);
				// Shows the text the worker thread stored in splitError.
				builder.setMessage(splitError);
				builder.setCancelable(false);
				builder.setPositiveButton("Ok",
					null
				);
				messageDialog = builder.create();
				messageDialog.show();
				break;
			case SPLIT_FILENAME:
				builder = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflates the filename layout. Its EditText is kept in a field so the OK handler
	            // can read it later.
	            View layout = inflater.inflate(R.layout.filediag,
                        (ViewGroup) findViewById(R.id.filediag_linearlayout_root));
	            builder.setTitle(getResources().getString(R.string.setfilename_str));
				builder.setCancelable(false);
	            edittextFileName = (EditText) layout.findViewById(R.id.filediag_edittext_filename);
				builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a non-empty name replaces the file name of the point at
							// currEditFileNumber; an empty one just shows a toast.
							String newFileName = edittextFileName.getText().toString();
							if ( newFileName != null && !newFileName.isEmpty() ) {
							    SplitPoint sp;
							    sp = spList.get(currEditFileNumber);
							    sp.setFileName(newFileName);
							    spList.set(currEditFileNumber, sp);
							    Toast.makeText(getApplicationContext(), "Filename modified successfully !!", 
				   				     Toast.LENGTH_SHORT).show();
							    setResult(RESULT_OK);
							} else {
								Toast.makeText(getApplicationContext(), "Please input a valid filename", 
					   				     Toast.LENGTH_SHORT).show();
							}
						}
					}
				);
				builder.setNegativeButton("Cancel",
				    new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	Toast.makeText(getApplicationContext(), "Filename not modified", 
		   				     Toast.LENGTH_SHORT).show();
					    	setResult(RESULT_CANCELED);
					    }
				    }
			    );
				builder.setView(layout);
				AlertDialog alertDialog = builder.create();
				// Closing the dialog with either button redraws the list, so a new name appears.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						updateSplitPoints();
					}
				});
				alertDialog.show();
    			break;
		}
		return super.onCreateDialog(id);
    }
    
    /**
     * Seeks to the bar's progress in ms, and does nothing unless the player is playing.
     */
    protected void seekChange(View v) {
    	if ( mediaPlayer.isPlaying() ) {
    		SeekBar sb = (SeekBar) v;
    		mediaPlayer.seekTo(sb.getProgress());
    	}
    }
    
	/**
	 * Shows the position and moves the bar, then schedules itself again on handler after 1000 ms.
	 * The loop continues only while PLAYING. Paused leaves the display as it is, and STOPPED
	 * resets the bar and label to zero.
	 */
	protected void startPlayProgressUpdater() {
		if ( playStatus == PLAYING ) {
		    int timeInMillis;
		    String curTime;
		    timeInMillis = mediaPlayer.getCurrentPosition();
		    curTime = String.valueOf(timeInMillis / (60 * 1000)) + "." 
								+ String.valueOf((timeInMillis / 1000) % 60);
		    textviewTimeStamp.setText(curTime);
		    seekbarProgress.setProgress(timeInMillis);
		    Runnable notification = new Runnable() {
			   public void run() {
				   startPlayProgressUpdater();
			   }
		    };
		    handler.postDelayed(notification, 1000);
		} else if ( playStatus != PAUSED ) {
			seekbarProgress.setProgress(0);
			textviewTimeStamp.setText("0");
		}
	}
    
	/**
	 * Only the file browser request is handled; other codes fall through to the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case START_FILE_BROWSER:
				if (resultCode == RESULT_OK) {
					filePath = data.getStringExtra("FILE_PATH");
					buttonBrowse.setText(filePath);
					fileName = data.getStringExtra("FILE_NAME");
					// A new file clears the old points, which carry the previous file's name.
					resetPoints();
				} else {
					Toast.makeText(getApplicationContext(), "No files selected.", 
		   			     Toast.LENGTH_SHORT).show();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}			
		
	/**
	 * Builds a new adapter over spList each time, so every change to the list needs this call
	 * before it shows.
	 */
	void updateSplitPoints() {
	  SplitPointsAdapter spAdapter = new SplitPointsAdapter(getApplicationContext(), R.layout.splitpoint, spList);
	  listviewSplitPoints.setAdapter(spAdapter);
	}
	
	/**
	 * Can be called from the worker thread. It logs the values, packs all five into a Bundle and
	 * sends a DATA message, so the dialog is changed only on the handler's thread.
	 */
	void putProgressBar(int progType, String progFile, float progPercent, int currSplit, int maxSplit) {
		Log.i("PROGRESS",	" progType = " + progType + 
				            " progFile = " + progFile + 
				            " progPercent = " + progPercent + 
				            " currSplit = " + currSplit + 
				            " maxSplit = " + maxSplit);
		Message msg = progressBarHandler.obtainMessage();
	    msg.what = PROGRESS_DATA_MSG;
		Bundle bundle = new Bundle();
	    bundle.putInt(PROG_TYPE, progType);
	    bundle.putString(FILE_NAME, progFile);
	    bundle.putFloat(PROG_PERCENT, progPercent);
	    bundle.putInt(CURR_SPLIT, currSplit);
	    bundle.putInt(MAX_SPLIT, maxSplit);
	    msg.setData(bundle);
	    progressBarHandler.sendMessage(msg);
	}

	/**
	 * Pauses audio that is playing when the screen is left. The refresh loop ends at its next tick
	 * because the state is no longer PLAYING.
	 */
	protected void onPause() {
		super.onPause();
		if ( playStatus == PLAYING ) {
			mediaPlayer.pause();
			playStatus = PAUSED;
			buttonPauseResume.setBackgroundResource(R.drawable.button_play);
		}
	}
	/**
	 * Stops and releases the player when the screen is no longer visible, so coming back needs a
	 * new press of play.
	 */
	protected void onStop() {
		super.onStop();
		if ( playStatus != STOPPED ) {
			mediaPlayer.stop();
			mediaPlayer.release();
			playStatus = STOPPED;
			buttonPlayStop.setBackgroundResource(R.drawable.button_play);
			buttonPauseResume.setBackgroundResource(R.drawable.button_pause);
		}
	}

	/**
	 * Menu shown on a long press on a split point.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Menu").setHeaderIcon(R.drawable.options);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.splitfiles_contextmenu, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = true;
		// info.position is the pressed row and is used as the index into spList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
		  case R.id.splitfiles_contextmenu_editfile:
			  // Stored before the dialog is shown, because the dialog's OK handler reads it later.
			  currEditFileNumber = info.position;
			  showDialog(SPLIT_FILENAME);
			  break;
		  case R.id.splitfiles_contextmenu_delete:
			  spList.remove(info.position);
			  updateSplitPoints();
			  break;
		  case R.id.splitfiles_contextmenu_ringtone:
			  // The piece becomes the ringtone only once a split has written it. Its bare file
			  // name is then saved under "mp3_ring" in the settings.
			  SplitPoint sp = spList.get(info.position);
			  String mp3FileName = sp.getFullFileName();
			  // The piece is written to outDir, so the path takes a separator as on the join screen.
			  String ringPath = outDir + "/" + mp3FileName; 
			  File file = new File(ringPath);
			  if ( file.exists() ) {
				  setAsRingtone(ringPath);
				  SharedPreferences.Editor prefsEditor = prefs.edit();
				  prefsEditor.putString("mp3_ring", mp3FileName);
				  prefsEditor.apply();
			  } else
				  Toast.makeText(getApplicationContext(), "File " + ringPath + " not created yet !!!", 
		   				     Toast.LENGTH_SHORT).show();
			  break;
		  default:
			  isHandled = super.onContextItemSelected(item);
        }
        return isHandled;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.splitfiles_optionsmenu, menu);
    	return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Each mode item sets the label, the flipper page and the spOptions mode together, using the
	 * same index for all three. The settings item opens the settings screen instead.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
        switch (item.getItemId()) {
          case R.id.splitfiles_optionsmenu_multisplit:
        	  textviewSplitMode.setText(splitModes[0]);
        	  viewFlipperChooseMode.setDisplayedChild(0);
        	  spOptions.SpltOpt_SplitMode = SplitOptions.NORMAL_MODE;
        	  break;
          case R.id.splitfiles_optionsmenu_equalsplit:
        	  textviewSplitMode.setText(splitModes[1]);
        	  viewFlipperChooseMode.setDisplayedChild(1);
        	  spOptions.SpltOpt_SplitMode = SplitOptions.EQUAL_MODE;
        	  break;
          case R.id.splitfiles_optionsmenu_timesplit:
        	  textviewSplitMode.setText(splitModes[2]);
        	  viewFlipperChooseMode.setDisplayedChild(2);
        	  spOptions.SpltOpt_SplitMode = SplitOptions.TIME_MODE;
        	  break;
          case R.id.splitfiles_optionsmenu_silentsplit:
        	  textviewSplitMode.setText(splitModes[3]);
        	  viewFlipperChooseMode.setDisplayedChild(3);
        	  spOptions.SpltOpt_SplitMode = SplitOptions.AUTO_MODE;
        	  break;
          case R.id.splitfiles_optionsmenu_settings:
    		  Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
              startActivity(settingsIntent);
              break;
          default:
              isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

	/**
	 * Empties the list, sets SplitPoint's shared point count back to zero and redraws the list.
	 */
	private void resetPoints() {
    	spList.clear();
    	SplitPoint.setPointCount(0);
    	updateSplitPoints();
	}
	
	/**
	 * Registers the path in MediaStore as a ringtone titled "Mp3Editor", makes that entry the
	 * default ringtone and shows a toast.
	 */
	private void setAsRingtone(String path) {
		String artist = "Mp3Editor"; 
        ContentValues values = new ContentValues();
        // DATA holds the file path; the flags mark the entry as a ringtone only, not as a
        // notification, alarm or music.
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, artist);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //this gets the actual object we want to change -- it's a row in the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

        //delete the previous entry with this title before inserting the new one
        String where = MediaStore.MediaColumns.TITLE + "=\"" + artist + "\"";
        getApplication().getContentResolver().delete(uri, where, null);

        // The Uri of the newly inserted row is what becomes the default ringtone.
        Uri ringtoneUri = getApplication().getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(
        		Mp3SplitActivity.this, 
                RingtoneManager.TYPE_RINGTONE, 
                ringtoneUri);
		Toast.makeText(getApplicationContext(), "The file " + path + " set as your mobile ringtone !!!", 
	   				     Toast.LENGTH_SHORT).show();
	}
    
}
