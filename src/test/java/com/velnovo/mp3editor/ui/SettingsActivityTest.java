/*
 * Tests that the settings screen saves its choices in the "settings" preferences and that other
 * screens then use them. Each test starts a fresh SettingsActivity under Robolectric, drives it
 * through the shared Screens helpers and checks the widgets, the stored preferences, toasts or
 * started intents. Two tests go on to split or join real mp3 files, so they rely on the tone and
 * file helpers writing to the device's storage.
 */
package com.velnovo.mp3editor.ui;

import static com.velnovo.mp3editor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.SplitOptions;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private SettingsActivity settings;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// setupActivity takes the activity through create, start and resume, so its views exist
		// and their listeners are attached before any click.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		// Mode 0 is private mode, so this is the same "settings" file the activity writes to;
		// every preference assertion reads from it.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	/**
	 * Robolectric removes each intent as it hands it back, so every call gets the next one in
	 * launch order and a click must come before each call.
	 */
	private Intent next() {
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Each pass clicks the picker's increment button once, so times is how many steps the picker
	 * moves up.
	 */
	private void stepUp(int picker, int times) {
		for (int i = 0; i < times; i++) {
			settings.findViewById(picker).findViewById(R.id.increment).performClick();
		}
	}

	@Test
	public void theChosenFolderIsWhereSplitAndJoinWrite() throws Exception {
		File folder = new File(storage(), "music");
		folder.mkdirs();
		// Once the explorer steps in the next lines are done, the chosen path must appear both in
		// the text view and under output_dir.
		click(settings, R.id.preferences_button_selectdir);
		FileExplore explore = explore(settings);
		tap(explore, "music/");
		tap(explore, "[ Choose this folder ]");
		answer(settings, explore);
		assertEquals(folder.getPath(), text(settings, R.id.preferences_textview_outdir));
		assertEquals(folder.getPath(), prefs.getString("output_dir", null));

		// Two 2 s sine tones at different pitches, one for the split and both for the join.
		mp3("a.mp3", "synth", "2", "sine", "440");
		mp3("b.mp3", "synth", "2", "sine", "660");
		Mp3SplitActivity split = Mp3SplitActivityTest.open(SplitOptions.EQUAL_MODE);
		pick(split, R.id.mp3split_button_browse, "a.mp3");
		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		Mp3WrapActivity join = Robolectric.setupActivity(Mp3WrapActivity.class);
		pick(join, R.id.mp3join_button_addfile, "a.mp3", "b.mp3");
		((EditText) join.findViewById(R.id.mp3join_edittext_outfile)).setText("ab");
		click(join, R.id.mp3join_button_joinfiles);
		awaitResult();
		// The two entries counted come from the split and the join together, and one must be the
		// join's ab_MP3WRAP.mp3; this shows both screens wrote to the chosen folder.
		assertEquals(2, folder.list().length);
		assertTrue(new File(folder, "ab_MP3WRAP.mp3").exists());
	}

	@Test
	public void theRingtoneMp3IsStoredShownAndSet() throws Exception {
		MediaStoreStandIn.install();
		mp3("ring.mp3", "synth", "1", "sine", "440");
		pick(settings, R.id.preferences_button_setring, "ring.mp3");
		assertEquals("ring.mp3 set as Ringtone", toast());
		assertEquals("ring.mp3", text(settings, R.id.preferences_textview_ringmp3));
		assertEquals("ring.mp3", prefs.getString("mp3_ring", null));
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(settings, RingtoneManager.TYPE_RINGTONE) != null);
	}

	@Test
	public void theOverlapIsStoredInSecondsAndCarriedIntoTheSplit() throws Exception {
		File out = outputFolder("pieces");
		((CheckBox) settings.findViewById(R.id.preferences_checkbox_overlap)).setChecked(true);
		// The overlap is stored as minutes × 60 + seconds: 1 × 60 + 2 = 62.
		stepUp(R.id.preferences_numberpicker_olpminutes, 1);
		stepUp(R.id.preferences_numberpicker_olpseconds, 2);
		assertTrue(prefs.getBoolean("enable_olp", false));
		assertEquals(62, prefs.getInt("olp_time", 0));
		// One step down on minutes leaves 0 × 60 + 2 = 2, so both pickers feed the stored total.
		settings.findViewById(R.id.preferences_numberpicker_olpminutes).findViewById(R.id.decrement).performClick();
		assertEquals(2, prefs.getInt("olp_time", 0));

		mp3("song.mp3", "synth", "12", "sine", "440");
		Mp3SplitActivity split = Mp3SplitActivityTest.open(SplitOptions.TIME_MODE);
		pick(split, R.id.mp3split_button_browse, "song.mp3");
		// Four steps set the split length to 4 s.
		for (int i = 0; i < 4; i++) {
			split.numpicTimeSeconds.findViewById(R.id.increment).performClick();
		}
		click(split, R.id.mp3split_button_splitfiles);
		awaitResult();
		String[] names = out.list();
		Arrays.sort(names);
		// 12 s cut into 4 s pieces gives three files; sorting by name puts the first piece in
		// names[0], expected to last 4 + 2 = 6 s within 0.4 s.
		assertEquals(3, names.length);
		// 4 s pieces that each run 2 s into the next
		assertEquals(6.0, seconds(new File(out, names[0])), 0.4);

		((CheckBox) settings.findViewById(R.id.preferences_checkbox_overlap)).setChecked(false);
		assertFalse(prefs.getBoolean("enable_olp", true));
		stepUp(R.id.preferences_numberpicker_olpseconds, 3);
		// With overlap unchecked, three more steps must leave the stored 2 unchanged.
		assertEquals(2, prefs.getInt("olp_time", 0));
	}

	@Test
	public void restorePutsTheDefaultsBack() {
		click(settings, R.id.preferences_button_selectdir);
		FileExplore explore = explore(settings);
		tap(explore, "[ Choose this folder ]");
		answer(settings, explore);
		((CheckBox) settings.findViewById(R.id.preferences_checkbox_overlap)).setChecked(true);
		stepUp(R.id.preferences_numberpicker_olpseconds, 5);

		click(settings, R.id.preferences_button_restore);
		// Restore must bring back the default folder even though a folder was chosen in the
		// explorer just before.
		assertEquals("/sdcard/Mp3Editor", text(settings, R.id.preferences_textview_outdir));
		assertEquals("/sdcard/Mp3Editor", prefs.getString("output_dir", null));
		assertFalse(prefs.getBoolean("enable_olp", true));
		assertEquals(0, prefs.getInt("olp_time", -1));
		assertFalse(((CheckBox) settings.findViewById(R.id.preferences_checkbox_overlap)).isChecked());

		// the pickers show 0 again, and the next step counts from there
		((CheckBox) settings.findViewById(R.id.preferences_checkbox_overlap)).setChecked(true);
		stepUp(R.id.preferences_numberpicker_olpseconds, 1);
		assertEquals("1", text(settings.findViewById(R.id.preferences_numberpicker_olpseconds), R.id.timepicker_input));
		// Had restore left the picker at its old 5, this step would show and store 6, not 1.
		assertEquals(1, prefs.getInt("olp_time", -1));
	}

	/**
	 * Joins the text of every TextView under the view, depth first, with a newline after each one;
	 * Buttons and EditTexts count because they extend TextView. A view that is neither a TextView
	 * nor a ViewGroup adds nothing.
	 */
	private static String shownText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		// The instanceof test is checked first, so the cast only runs on a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(shownText(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void helpAndAboutShowTheirText() {
		click(settings, R.id.preferences_button_help);
		Intent help = next();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The activity is built with the intent the button sent, so the screen that is checked is
		// the one the button launched.
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		String shown = shownText(helpScreen.findViewById(android.R.id.content));
		// All six help strings must appear somewhere in the screen's text.
		for (int id : new int[] { R.string.multisplt_help, R.string.equalsplt_help, R.string.timesplt_help,
				R.string.silentsplt_help, R.string.multiwrap_help, R.string.overlap_help }) {
			assertTrue(shown.contains(helpScreen.getString(id)));
		}

		click(settings, R.id.preferences_button_about);
		Intent about = next();
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", text(aboutScreen, R.id.about_textview_version));
		assertTrue(shownText(aboutScreen.findViewById(android.R.id.content)).contains(aboutScreen.getString(R.string.about_authors)));
	}

	@Test
	public void emailAndRateStartTheirIntents() {
		click(settings, R.id.preferences_button_email);
		Intent email = next();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(settings, R.id.preferences_button_rate);
		assertEquals("market://details?id=com.velnovo.mp3editor", next().getDataString());
		// After this call Robolectric throws ActivityNotFoundException for any intent that no
		// activity resolves, so pressing the same two buttons again goes down their error paths
		// and shows toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(settings, R.id.preferences_button_email);
		assertEquals("ERROR: Couldn't launch the email app", toast());
		click(settings, R.id.preferences_button_rate);
		assertEquals("ERROR: Couldn't launch the market", toast());
	}
}
