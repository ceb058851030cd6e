/*
 * Drives the join screen through the picker and the list's context menu. Each test picks files
 * from external storage, names the output, and reads the outcome from the result dialog or a
 * toast. soxi measures the joined length. setUp stores the output folder in settings, creates it,
 * and opens a new join screen for every test.
 */
package com.velnovo.mp3editor.ui;

import static com.velnovo.mp3editor.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;

import com.velnovo.mp3editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mp3WrapActivityTest {

	private File out;
	private Mp3WrapActivity join;

	@Before
	public void setUp() {
		out = outputFolder("joined");
		// Created up front so that out.list() returns an empty array rather than null when nothing
		// is written.
		out.mkdirs();
		join = Robolectric.setupActivity(Mp3WrapActivity.class);
	}

	/**
	 * Reads the path text shown in each row's view, which is what the user sees.
	 */
	private List<String> files() {
		ListAdapter adapter = join.getListView().getAdapter();
		List<String> files = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			files.add(text(adapter.getView(i, null, join.getListView()), R.id.browsefile_textview_filepath));
		}
		return files;
	}

	private void name(String name) {
		((EditText) join.findViewById(R.id.mp3join_edittext_outfile)).setText(name);
	}

	@Test
	public void joinWritesOneFileFromTheChosenOnes() throws Exception {
		// The three tones last 3, 2 and 1 s, so the joined file should be 3 + 2 + 1 = 6 s.
		mp3("a.mp3", "synth", "3", "sine", "440");
		mp3("b.mp3", "synth", "2", "sine", "660");
		mp3("c.mp3", "synth", "1", "sine", "880");
		pick(join, R.id.mp3join_button_addfile, "a.mp3", "b.mp3", "c.mp3");
		name("all");
		click(join, R.id.mp3join_button_joinfiles);
		// The output name "all" gains the "_MP3WRAP.mp3" suffix.
		File joined = new File(out, "all_MP3WRAP.mp3");
		assertEquals(joined + " has been created successfully!", awaitResult());
		// The progress dialog's title starts with "Wrapping" while the join runs.
		assertTrue(join.progressBar.toString(), shadowOf(join.progressBar).getTitle().toString().startsWith("Wrapping"));
		assertEquals(6.0, seconds(joined), 0.2);

		// mp3wrap asks before it overwrites; no one answers, so the wrap fails with its question
		click(join, R.id.mp3join_button_joinfiles);
		String failure = awaitResult();
		assertTrue(failure, failure.startsWith("Wrap failed: ") && failure.contains("exists, overwrite"));
	}

	@Test
	public void joinIsRefusedWithoutANameOrTwoFiles() throws Exception {
		mp3("a.mp3", "synth", "1", "sine", "440");
		pick(join, R.id.mp3join_button_addfile, "a.mp3");
		// The name is checked first, so a missing name is reported even when only one file is
		// listed.
		click(join, R.id.mp3join_button_joinfiles);
		assertEquals("Please enter output file name", toast());
		name("one");
		click(join, R.id.mp3join_button_joinfiles);
		assertEquals("Please select minimum 2 input files to wrap", toast());
		// Neither refused join writes anything.
		assertEquals(0, out.list().length);
	}

	@Test
	public void filesAreChangedDeletedAndCleared() throws Exception {
		// Empty files are enough, since this test only lists and reorders them.
		for (String name : new String[] { "a.mp3", "b.mp3", "c.mp3" }) {
			new File(storage(), name).createNewFile();
		}
		pick(join, R.id.mp3join_button_addfile, "a.mp3", "b.mp3");
		assertEquals(Arrays.asList(storage() + "/a.mp3", storage() + "/b.mp3"), files());

		// Changing row 0 replaces that path in place, so c.mp3 takes a.mp3's spot ahead of b.mp3.
		contextItem(join, 0, R.id.wrapfiles_contextmenu_change);
		FileExplore explore = explore(join);
		tap(explore, "c.mp3");
		answer(join, explore);
		assertEquals(Arrays.asList(storage() + "/c.mp3", storage() + "/b.mp3"), files());
		contextItem(join, 1, R.id.wrapfiles_contextmenu_change);
		explore = explore(join);
		// Backing out of the picker leaves row 1 as it was and shows a toast.
		explore.onBackPressed();
		answer(join, explore);
		assertEquals("File not changed", toast());

		contextItem(join, 0, R.id.wrapfiles_contextmenu_delete);
		assertEquals(Arrays.asList(storage() + "/b.mp3"), files());
		name("x");
		// Clear empties both the file list and the output name.
		click(join, R.id.mp3join_button_clearfiles);
		assertEquals(0, files().size());
		assertEquals("", ((EditText) join.findViewById(R.id.mp3join_edittext_outfile)).getText().toString());
	}

	@Test
	public void optionsMenuOpensSettings() {
		// clickMenuItem returns true only when the screen handled the item.
		assertTrue(shadowOf(join).clickMenuItem(R.id.wrapfiles_optionsmenu_settings));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(join).getNextStartedActivity().getComponent().getClassName());
	}
}
