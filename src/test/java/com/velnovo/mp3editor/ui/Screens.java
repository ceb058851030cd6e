package com.velnovo.mp3editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers that drive the screens as a user would, shared by the screen tests. */
final class Screens {

	private Screens() {
	}

	static File storage() {
		return Environment.getExternalStorageDirectory();
	}

	/** Runs a command and returns what it prints; the command must succeed. */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line; (line = reader.readLine()) != null;) {
				out.append(line).append('\n');
			}
		}
		assertEquals(out.toString(), 0, process.waitFor());
		return out.toString();
	}

	/** A constant-bitrate MP3 in external storage, made by sox from the given effects. */
	static File mp3(String name, String... effects) throws Exception {
		File file = new File(storage(), name);
		List<String> command = new ArrayList<>(Arrays.asList("sox", "-n", "-r", "44100", "-c", "1", "-C", "128",
				file.getPath()));
		command.addAll(Arrays.asList(effects));
		run(command.toArray(new String[0]));
		return file;
	}

	static double seconds(File file) throws Exception {
		return Double.parseDouble(run("soxi", "-D", file.getPath()).trim());
	}

	/** Sets the output folder in settings, as the settings screen stores it. */
	static File outputFolder(String name) {
		File folder = new File(storage(), name);
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("output_dir", folder.getPath()).commit();
		return folder;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Presses each of the buttons in turn, so many rounds. */
	static void press(Activity activity, int rounds, int... ids) {
		for (int i = 0; i < rounds; i++) {
			for (int id : ids) {
				click(activity, id);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the file picker that the caller started and taps the given rows in turn. */
	static FileExplore explore(Activity caller) {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(FileExplore.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FileExplore.class, intent).setup().get();
	}

	static void tap(FileExplore explore, String row) {
		ListView list = explore.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(row)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/** The picker's answer goes back to the screen that asked for it. */
	static void answer(Activity caller, FileExplore explore) {
		Intent request = new Intent(explore.getIntent());
		shadowOf(caller).receiveResult(request, shadowOf(explore).getResultCode(), shadowOf(explore).getResultIntent());
		idle();
	}

	/** Picks the files, by their names in external storage, from the screen's button. */
	static void pick(Activity caller, int button, String... names) {
		for (String name : names) {
			click(caller, button);
			FileExplore explore = explore(caller);
			tap(explore, name);
			answer(caller, explore);
		}
	}

	/** Waits for the background work to end in the dialog that shows its result. */
	static String awaitResult() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog)) {
				return shadowOf(dialog).getMessage().toString();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no result dialog");
	}

	/** Long-presses the list's row and chooses the item of the context menu that opens. */
	static void contextItem(ListActivity activity, int position, int itemId) {
		ListView list = activity.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		assertTrue(list.getChildAt(position).performLongClick());
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
