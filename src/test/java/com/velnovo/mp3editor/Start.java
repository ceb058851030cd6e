/*
 * Runs this class's single test under JUnitCore from main, prints the failure traces to standard
 * error, and exits with 0 on success or 1 otherwise. The test creates HomeActivity under
 * Robolectric, then prints the title and one line per table row of buttons.
 */
package com.velnovo.mp3editor;

import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velnovo.mp3editor.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: HomeActivity under Robolectric, which stands in for the phone, and
 * prints the home screen that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status lets a script tell whether the home screen came up.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void home() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		System.out.println(home.getTitle());
		TableLayout table = (TableLayout) home.findViewById(R.id.home_tablelayout_buttontable);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				// Each label is left-justified to 14 characters, so columns line up; "Join Files"
				// (10 characters) prints as "[ Join Files    ]".
				line.append(String.format("[ %-14s]", ((Button) row.getChildAt(j)).getText()));
			}
			System.out.println(line);
		}
	}
}
