/*
 * Drives the split screen end to end. Screens.mp3 makes real MP3 files with sox, the picker
 * chooses them, and awaitResult waits for the dialog that reports the outcome. Durations of the
 * written pieces are measured with soxi. Before each test, setUp stores the output folder in
 * settings and makes the media player report 12 s for every file. playFor advances the main looper
 * so playback updates behave as if that much time passed.
 */
package com.velnovo.mp3editor.ui;

import static com.velnovo.mp3editor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.SplitOptions;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Mp3SplitActivityTest {

	/**
	 * Folder the pieces are written to, named in settings by setUp.
	 */
	private File out;

	@Before
	public void setUp() {
		// Stored before any test opens a screen.
		out = outputFolder("pieces");
		// Robolectric's media player stands in for the phone's: every file plays for 12 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
	}

	/**
	 * setup carries the activity through create, start and resume with the chosen mode in the
	 * intent.
	 */
	static Mp3SplitActivity open(int mode) {
		return Robolectric.buildActivity(Mp3SplitActivity.class,
				new Intent().putExtra(Mp3SplitActivity.SPLT_MODE, mode)).setup().get();
	}

	/**
	 * idleFor moves the main looper's clock forward and runs the tasks that fall due in that time.
	 */
	private static void playFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * File.list gives no set order, so the names are sorted before they are compared.
	 */
	private static String[] pieces(File folder) {
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	/**
	 * Types the name into the latest dialog, confirms it, and idles so the screen reacts before
	 * the next step.
	 */
	private static void rename(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.filediag_edittext_filename)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Plays song.mp3 (12 s) on a Multi split screen and adds points at 2 s, 5 s and 9 s. */
	private static Mp3SplitActivity threePoints() throws Exception {
		// sox makes a 12 s tone at 440 Hz.
		mp3("song.mp3", "synth", "12", "sine", "440");
		Mp3SplitActivity split = open(SplitOptions.NORMAL_MODE);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		assertEquals(storage() + "/song.mp3", text(split, R.id.mp3split_button_browse));
		click(split, R.id.mp3split_button_playstop);
		// The waits add up, so the points fall at 2, 2+3 = 5 and 5+4 = 9 s.
		for (int wait : new int[] { 2000, 3000, 4000 }) {
			playFor(wait);
			click(split, R.id.mp3split_button_addpoint);
		}
		return split;
	}

	@Test
	public void multiSplitWritesTheNamedPiecesWithProgress() throws Exception {
		Mp3SplitActivity split = threePoints();
		ListView list = split.getListView();
		// One list row per added point.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("song_0", text(row, R.id.splitpoint_textview_filename));
		assertEquals("2", text(row, R.id.splitpoint_textview_seconds));
		// The first row runs from 2 s to the next point at 5 s; those 3 s read as about 300, with
		// 2 allowed either way.
		int length = Integer.parseInt(text(row, R.id.splitpoint_textview_length));
		assertEquals(300, length, 2);

		contextItem(split, 2, R.id.splitfiles_contextmenu_editfile);
		// An empty name is refused with a toast and leaves the row unchanged.
		rename("");
		assertEquals("Please input a valid filename", toast());
		contextItem(split, 2, R.id.splitfiles_contextmenu_editfile);
		rename("finale");
		assertEquals("Filename modified successfully !!", toast());
		// Row 1 holds the point at 5 s; deleting it leaves the points at 2 and 9 s.
		contextItem(split, 1, R.id.splitfiles_contextmenu_delete);
		assertEquals(2, list.getAdapter().getCount());

		click(split, R.id.mp3split_button_splitfiles);
		assertEquals(" file split", awaitResult());
		assertTrue(split.progressBar.getProgress() > 0);
		assertEquals(Arrays.asList("finale.mp3", "song_0.mp3"), Arrays.asList(pieces(out)));
		// Each piece runs to the next point and the last one to the end: 9 − 2 = 7 s for song_0
		// and 12 − 9 = 3 s for the renamed piece.
		assertEquals(7.0, seconds(new File(out, "song_0.mp3")), 0.1);
		assertEquals(3.0, seconds(new File(out, "finale.mp3")), 0.1);
	}

	@Test
	public void equalSplitCutsTheSetNumberOfParts() throws Exception {
		mp3("song.mp3", "synth", "12", "sine", "440");
		Mp3SplitActivity split = open(SplitOptions.EQUAL_MODE);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		// Two presses of plus give three parts, and 12 s / 3 = 4 s each.
		click(split, R.id.equalmode_button_countplus);
		click(split, R.id.equalmode_button_countplus);
		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		String[] names = pieces(out);
		assertEquals(3, names.length);
		for (String name : names) {
			assertEquals(4.0, seconds(new File(out, name)), 0.3);
		}
	}

	@Test
	public void timeSplitCutsPiecesOfTheSetLength() throws Exception {
		mp3("song.mp3", "synth", "12", "sine", "440");
		Mp3SplitActivity split = open(SplitOptions.TIME_MODE);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		// Five presses set 5 s pieces, so 12 s cuts into 5, 5 and 2 s; the first and last are
		// checked.
		for (int i = 0; i < 5; i++) {
			split.numpicTimeSeconds.findViewById(R.id.increment).performClick();
		}
		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		String[] names = pieces(out);
		assertEquals(3, names.length);
		assertEquals(5.0, seconds(new File(out, names[0])), 0.4);
		assertEquals(2.0, seconds(new File(out, names[2])), 0.4);
	}

	@Test
	public void silentSplitCutsAtTheSilences() throws Exception {
		// A 2 s tone followed by 2 s of silence, repeated twice more by sox, gives three tones in
		// 12 s.
		mp3("talk.mp3", "synth", "2", "sine", "440", "pad", "0", "2", "repeat", "2");
		Mp3SplitActivity split = open(SplitOptions.AUTO_MODE);
		pick(split, R.id.mp3split_button_browse, "talk.mp3");
		((CheckBox) split.findViewById(R.id.automode_checkbox_remsilence)).setChecked(true);
		click(split, R.id.mp3split_button_splitfiles);
		assertEquals(" silence split ok", awaitResult());
		String[] names = pieces(out);
		assertEquals(3, names.length);
		// cut at the start of each silence, which is left out of the next piece
		assertEquals(2.0, seconds(new File(out, names[1])), 0.3);
	}

	@Test
	public void panelsKeepTheirValuesWithinBounds() {
		Mp3SplitActivity split = open(SplitOptions.AUTO_MODE);
		// Silent split opens on the fourth child of the flipper.
		assertEquals(3, ((ViewFlipper) split.findViewById(R.id.mp3split_viewflipper_choosemode)).getDisplayedChild());
		// Fifty rounds of every plus drive each value to its upper bound.
		press(split, 50, R.id.equalmode_button_countplus, R.id.automode_button_thresholdplus,
				R.id.automode_button_numtracksplus, R.id.automode_button_minlengthplus,
				R.id.automode_button_cutoffsetplus);
		// Upper bounds: 30 parts, 0.0 threshold and 5 tracks; the two float values stay below 5.1
		// and 2.1.
		assertEquals("30", text(split, R.id.equalmode_textview_splitcount));
		assertEquals("0.0", text(split, R.id.automode_textview_threshold));
		assertEquals("5", text(split, R.id.automode_textview_numtracks));
		assertTrue(Float.parseFloat(text(split, R.id.automode_textview_minlength)) < 5.1f);
		assertTrue(Float.parseFloat(text(split, R.id.automode_textview_cutoffset)) < 2.1f);
		// A hundred and twenty rounds of every minus drive each value to its lower bound.
		press(split, 120, R.id.equalmode_button_countminus, R.id.automode_button_thresholdminus,
				R.id.automode_button_numtracksminus, R.id.automode_button_minlengthminus,
				R.id.automode_button_cutoffsetminus);
		// Lower bounds: 1 part, −96.0 threshold and 0 tracks; min length stays at or above 0 and
		// offset above −2.1.
		assertEquals("1", text(split, R.id.equalmode_textview_splitcount));
		assertEquals("-96.0", text(split, R.id.automode_textview_threshold));
		assertEquals("0", text(split, R.id.automode_textview_numtracks));
		assertTrue(Float.parseFloat(text(split, R.id.automode_textview_minlength)) > -0.1f);
		assertTrue(Float.parseFloat(text(split, R.id.automode_textview_cutoffset)) > -2.1f);
	}

	@Test
	public void previewPlaysPausesAndSeeks() throws Exception {
		mp3("song.mp3", "synth", "12", "sine", "440");
		Mp3SplitActivity split = open(SplitOptions.NORMAL_MODE);
		// With no file chosen, pause reports that nothing plays and play reports that the file
		// cannot be parsed.
		click(split, R.id.mp3split_button_pauseresume);
		assertEquals("Media not playing", toast());
		click(split, R.id.mp3split_button_playstop);
		assertEquals("Cannot parse the specified file", toast());

		pick(split, R.id.mp3split_button_browse, "song.mp3");
		click(split, R.id.mp3split_button_playstop);
		// The 12000 ms total shows as minutes.seconds, "0.12", and 3 s in shows as "0.3" with no
		// zero padding.
		assertEquals("0.12", text(split, R.id.mp3split_textview_totaltime));
		playFor(3000);
		assertEquals("0.3", text(split, R.id.mp3split_textview_timestamp));

		SeekBar seekBar = (SeekBar) split.findViewById(R.id.mp3split_seekbar_playprogress);
		assertEquals(12000, seekBar.getMax());
		seekBar.setProgress(8000);
		// The ACTION_UP touch makes the screen seek to the bar's 8000 ms; one second later the
		// time reads 0.9.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		playFor(1000);
		assertEquals("0.9", text(split, R.id.mp3split_textview_timestamp));

		// A paused player keeps 0.9 through 2 s; after resuming, 1 s more gives 0.10.
		click(split, R.id.mp3split_button_pauseresume);
		playFor(2000);
		assertEquals("0.9", text(split, R.id.mp3split_textview_timestamp));
		click(split, R.id.mp3split_button_pauseresume);
		playFor(1000);
		assertEquals("0.10", text(split, R.id.mp3split_textview_timestamp));
		// Stop returns the shown time to "0".
		click(split, R.id.mp3split_button_playstop);
		playFor(1000);
		assertEquals("0", text(split, R.id.mp3split_textview_timestamp));
	}

	@Test
	public void optionsMenuSwitchesTheModeAndOpensSettings() {
		Mp3SplitActivity split = open(SplitOptions.NORMAL_MODE);
		ViewFlipper flipper = (ViewFlipper) split.findViewById(R.id.mp3split_viewflipper_choosemode);
		int[] items = { R.id.splitfiles_optionsmenu_equalsplit, R.id.splitfiles_optionsmenu_timesplit,
				R.id.splitfiles_optionsmenu_silentsplit, R.id.splitfiles_optionsmenu_multisplit };
		String[] names = { "Equal Split", "Time Split", "Silent Split", "Multi Split" };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(split).clickMenuItem(items[i]));
			assertEquals(names[i], text(split, R.id.mp3split_textview_splitmode));
			// The flipper children follow the menu: equal 1, time 2, silent 3 and multi 0, which
			// is (i + 1) % 4.
			assertEquals((i + 1) % 4, flipper.getDisplayedChild());
		}
		shadowOf(split).clickMenuItem(R.id.splitfiles_optionsmenu_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(split).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetClearsThePointsAndTheFile() throws Exception {
		Mp3SplitActivity split = threePoints();
		// Three presses of plus come before the reset so that the reset has a count to put back.
		press(split, 3, R.id.equalmode_button_countplus);
		click(split, R.id.mp3split_button_reset);
		assertEquals(0, split.getListView().getAdapter().getCount());
		assertEquals("", text(split, R.id.mp3split_button_browse));
		click(split, R.id.mp3split_button_splitfiles);
		assertEquals("Please select an input file !!!", toast());
		// A refused split creates no output folder.
		assertFalse(out.exists());

		// the equal split cuts as many parts as reset shows
		assertEquals("2", text(split, R.id.equalmode_textview_splitcount));
		// song.mp3 from threePoints is still in storage, so it can be picked again here.
		shadowOf(split).clickMenuItem(R.id.splitfiles_optionsmenu_equalsplit);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		assertEquals(2, out.list().length);
	}

	@Test
	public void ringtoneIsSetOnlyFromAWrittenPiece() throws Exception {
		// The media content is queried at the end for the audio rows it holds.
		MediaStoreStandIn media = MediaStoreStandIn.install();
		Mp3SplitActivity split = threePoints();
		// Before any split the piece does not exist yet, so no ringtone is set.
		contextItem(split, 0, R.id.splitfiles_contextmenu_ringtone);
		assertEquals("File " + out + "/song_0.mp3 not created yet !!!", toast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(split, RingtoneManager.TYPE_RINGTONE));

		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		contextItem(split, 0, R.id.splitfiles_contextmenu_ringtone);
		assertEquals("The file " + out + "/song_0.mp3 set as your mobile ringtone !!!", toast());
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(split, RingtoneManager.TYPE_RINGTONE) != null);
		// The file name of the piece set as ringtone is also stored under "mp3_ring".
		assertEquals("song_0.mp3", split.getSharedPreferences("settings", 0).getString("mp3_ring", null));
		// After the second piece is set, the query finds one row, and it holds song_1's path.
		contextItem(split, 1, R.id.splitfiles_contextmenu_ringtone);
		try (android.database.Cursor rows = media.query(null, new String[] { "_data" }, null, null, null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals(out + "/song_1.mp3", rows.getString(0));
		}
	}

	@Test
	public void libmp3spltErrorsReachTheResultDialog() throws Exception {
		// A text file with an .mp3 name makes libmp3splt fail, and its message reaches the dialog.
		Files.write(new File(storage(), "notes.mp3").toPath(), "not audio".getBytes());
		Mp3SplitActivity split = open(SplitOptions.EQUAL_MODE);
		pick(split, R.id.mp3split_button_browse, "notes.mp3");
		click(split, R.id.mp3split_button_splitfiles);
		assertEquals(" error: no plugin matches the file '" + storage() + "/notes.mp3'", awaitResult());

		mp3("song.mp3", "synth", "12", "sine", "440");
		split = open(SplitOptions.NORMAL_MODE);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		// Multi split with no points added reports too few split points.
		click(split, R.id.mp3split_button_splitfiles);
		assertEquals(" error: not enough splitpoints (<2)", awaitResult());
	}
}
