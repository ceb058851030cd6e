/*
 * Exercises FileExplore against real folders made under external storage. Each test builds the
 * picker with Robolectric, reads its rows from the list adapter, taps rows by their text through
 * Screens.tap, and checks the result code and extras recorded on the shadow. The last test starts
 * the picker from each calling screen, backs out without a choice, hands the empty result back,
 * and reads the toast that screen shows.
 */
package com.velnovo.mp3editor.ui;

import static com.velnovo.mp3editor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.velnovo.mp3editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileExploreTest {

	/**
	 * The adapter's items are the row strings themselves, so they compare directly with expected
	 * lists.
	 */
	private static List<Object> rows(FileExplore explore) {
		ListAdapter adapter = explore.getListView().getAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	@Test
	public void aTappedAudioFileComesBackWithItsPathAndName() throws Exception {
		File music = new File(storage(), "music");
		new File(music, "live").mkdirs();
		for (String name : new String[] { "b.ogg", "a.MP3", "notes.txt" }) {
			new File(music, name).createNewFile();
		}
		FileExplore explore = Robolectric.buildActivity(FileExplore.class, new Intent()).setup().get();
		assertEquals("Choose a file", explore.getTitle().toString());
		// Storage has a parent, so ".." is listed; there is no choose row because Is_Directory is
		// absent.
		assertEquals(Arrays.asList("..", "music/"), rows(explore));
		tap(explore, "music/");
		// Traced: the sorted files are a.MP3, b.ogg, live and notes.txt. "live/" moves ahead as a
		// folder, the two audio files follow, and notes.txt is dropped.
		assertEquals(Arrays.asList("..", "live/", "a.MP3", "b.ogg"), rows(explore));
		// Going up and back in rebuilds the listing before the file is tapped.
		tap(explore, "..");
		tap(explore, "music/");
		tap(explore, "a.MP3");
		assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
		assertEquals(new File(music, "a.MP3").getPath(), shadowOf(explore).getResultIntent().getStringExtra("FILE_PATH"));
		assertEquals("a.MP3", shadowOf(explore).getResultIntent().getStringExtra("FILE_NAME"));
	}

	@Test
	public void forAFolderItListsFoldersAndReturnsTheChosenOne() throws Exception {
		File music = new File(storage(), "music");
		music.mkdirs();
		new File(storage(), "a.mp3").createNewFile();
		FileExplore explore = Robolectric.buildActivity(FileExplore.class,
				new Intent().putExtra("Is_Directory", true)).setup().get();
		// In folder mode a.mp3 is hidden, and the choose row comes before "..".
		assertEquals(Arrays.asList("[ Choose this folder ]", "..", "music/"), rows(explore));
		tap(explore, "music/");
		tap(explore, "[ Choose this folder ]");
		assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
		assertEquals(music.getPath(), shadowOf(explore).getResultIntent().getStringExtra("FILE_PATH"));
	}

	/**
	 * Backing out finishes the picker without setResult, so the caller gets RESULT_CANCELED with
	 * no data, and its toast is returned.
	 */
	private static String backOut(Activity caller, int button) {
		click(caller, button);
		FileExplore explore = explore(caller);
		explore.onBackPressed();
		answer(caller, explore);
		return toast();
	}

	@Test
	public void leavingWithoutAChoiceGivesEachCallersToast() {
		Activity split = Robolectric.setupActivity(Mp3SplitActivity.class);
		assertEquals("No files selected.", backOut(split, R.id.mp3split_button_browse));
		Activity join = Robolectric.setupActivity(Mp3WrapActivity.class);
		assertEquals("No files selected.", backOut(join, R.id.mp3join_button_addfile));
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("No directories selected.", backOut(settings, R.id.preferences_button_selectdir));
		// The settings screen has two pickers, and each gives its own message when nothing is
		// chosen.
		assertEquals("No mp3 selected.", backOut(settings, R.id.preferences_button_setring));
	}
}
