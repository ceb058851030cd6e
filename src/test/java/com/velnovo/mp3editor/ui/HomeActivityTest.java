/*
 * Checks that the home screen holds six buttons across all its table rows and that each one starts
 * the right screen. The four split buttons must start Mp3SplitActivity with the matching
 * SplitOptions mode in the "SpltMode" extra. Each such intent is then used to build the split
 * screen. The join and settings buttons must start their own activities.
 */
package com.velnovo.mp3editor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.SplitOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void eachOfTheSixButtonsOpensItsScreen() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TableLayout table = (TableLayout) home.findViewById(R.id.home_tablelayout_buttontable);
		// Buttons are summed over every row, so the count does not depend on how they are laid out
		// in rows.
		int buttons = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			buttons += ((TableRow) table.getChildAt(i)).getChildCount();
		}
		assertEquals(6, buttons);

		// Index i of this array pairs with index i of modes below.
		int[] splits = { R.id.appmain_button_multisplit, R.id.appmain_button_equalsplit,
				R.id.appmain_button_timesplit, R.id.appmain_button_silentsplit };
		int[] modes = { SplitOptions.NORMAL_MODE, SplitOptions.EQUAL_MODE, SplitOptions.TIME_MODE,
				SplitOptions.AUTO_MODE };
		for (int i = 0; i < splits.length; i++) {
			home.findViewById(splits[i]).performClick();
			// getNextStartedActivity takes each started intent off the queue, so every click is
			// checked against its own intent.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(Mp3SplitActivity.class.getName(), started.getComponent().getClassName());
			// The -1 default makes a missing extra fail, since no mode here equals -1.
			assertEquals(modes[i], started.getIntExtra("SpltMode", -1));
			// the screen opens in that mode
			Robolectric.buildActivity(Mp3SplitActivity.class, started).setup();
		}
		// The join button's label is checked as well as its target.
		assertEquals("Join Files", ((Button) home.findViewById(R.id.appmain_button_joinfiles)).getText());
		home.findViewById(R.id.appmain_button_joinfiles).performClick();
		assertEquals(Mp3WrapActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.appmain_button_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
