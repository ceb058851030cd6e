/*
 * Shows and saves the app's user settings in the private "settings" preferences, under the public
 * key constants that other activities read by the same names. Each control writes its value
 * through one shared editor with apply as soon as it changes. The output folder and the ringtone
 * file come back from the file browser activity through onActivityResult. Picking a file also
 * registers it in the media store and makes it the default ringtone. The overlap time is kept as
 * one total of seconds, split into minutes and seconds for the two pickers and recombined on every
 * picker change.
 */
package com.velnovo.mp3editor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.novak.picker.NumberPicker;
import com.velnovo.mp3editor.R;

public class SettingsActivity extends Activity
{
    /**
     * Request codes for the two file browser launches; onActivityResult tells them apart by these
     * values.
     */
    private static final int SELECT_MP3 = 0;
    private static final int SELECT_DIRECTORY = 1;

    private NumberPicker pickerOlpMinutes, pickerOlpSeconds;
    private CheckBox checkboxEnableOlp;

    /**
     * olpTime is the total of seconds saved under OLP_TIME. Minutes and seconds are its two picker
     * parts, kept so either picker can rebuild the total.
     */
    private int olpMinutes = 0, olpSeconds = 0, olpTime = 0;

    /**
     * mp3FileName is the name shown and stored under MP3_RING; mp3FilePath is used only to
     * register the ringtone.
     */
    private String outDirPath, mp3FilePath, mp3FileName;
    /**
     * One editor is shared by all listeners, and each listener calls apply after its put calls.
     */
    private SharedPreferences.Editor prefsEditor;

    private TextView textviewMp3, textviewOutDir;

    private SharedPreferences pref;

    // Settings variables
    public static final String SETTINGS = "settings";
    /**
     * Mp3WrapActivity reads "settings" and "output_dir" as literal strings, so these values must
     * stay equal to them.
     */
    public static final String OUTPUT_DIR = "output_dir";
    public static final String ENABLE_OLP = "enable_olp";
    public static final String OLP_TIME = "olp_time";
    public static final String MP3_RING = "mp3_ring";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);

        // Use editors preferences to store user choices.
        pref = getSharedPreferences(SETTINGS, Activity.MODE_PRIVATE);

        // Use it in each activity so we always get latest(updated) preferences.
        outDirPath = pref.getString(OUTPUT_DIR, getString(R.string.outdefault_str));
        // An empty string means no ringtone has been set yet, and the text view then shows
        // nothing.
        mp3FileName = pref.getString(MP3_RING, "");

        boolean isOlpEnabled = pref.getBoolean(ENABLE_OLP, false);

        // Map the NumberPicker
        pickerOlpMinutes = (NumberPicker) findViewById(R.id.preferences_numberpicker_olpminutes);
        pickerOlpSeconds = (NumberPicker) findViewById(R.id.preferences_numberpicker_olpseconds);

        checkboxEnableOlp = (CheckBox) findViewById(R.id.preferences_checkbox_overlap);
        checkboxEnableOlp.setChecked(isOlpEnabled);
        // The pickers accept taps only while overlap is enabled, matching the stored check state.
        pickerOlpMinutes.setClickable(isOlpEnabled);
        pickerOlpSeconds.setClickable(isOlpEnabled);

        olpTime = pref.getInt(OLP_TIME, 0);
        // Example: a stored 125 gives 2 minutes and 5 seconds.
        olpMinutes = olpTime / 60;
        olpSeconds = olpTime % 60;

        pickerOlpMinutes.setCurrent(olpMinutes);
        pickerOlpSeconds.setCurrent(olpSeconds);

        // Created after the initial reads; nothing is written until a control fires.
        prefsEditor = pref.edit();

        textviewOutDir = (TextView) findViewById(R.id.preferences_textview_outdir);
        textviewOutDir.setText(outDirPath);

        textviewMp3 = (TextView) findViewById(R.id.preferences_textview_ringmp3);
        textviewMp3.setText(mp3FileName);

        Button buttonSelectDir = (Button) findViewById(R.id.preferences_button_selectdir);

        buttonSelectDir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent browseIntent = new Intent(getApplicationContext(), FileExplore.class);
                // The extra asks the browser for a directory; the chosen path comes back under
                // "FILE_PATH".
                browseIntent.putExtra("Is_Directory", true);
                startActivityForResult(browseIntent, SELECT_DIRECTORY);
            }
        });

        Button buttonSetRing = (Button) findViewById(R.id.preferences_button_setring);

        buttonSetRing.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent browseIntent = new Intent(getApplicationContext(), FileExplore.class);
                startActivityForResult(browseIntent, SELECT_MP3);
            }
        });

        checkboxEnableOlp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Saved at once, so leaving the screen needs no separate save step.
                prefsEditor.putBoolean(ENABLE_OLP, isChecked);
                prefsEditor.apply();

                if(isChecked)
                {
                    pickerOlpMinutes.setClickable(true);
                    pickerOlpSeconds.setClickable(true);
                }
                else
                {
                    pickerOlpMinutes.setClickable(false);
                    pickerOlpSeconds.setClickable(false);
                }
            }
        });

        Button buttonHelp = (Button) findViewById(R.id.preferences_button_help);

        buttonHelp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(helpIntent);
            }
        });

        Button buttonAbout = (Button) findViewById(R.id.preferences_button_about);

        buttonAbout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(aboutIntent);
            }
        });

        Button buttonEmail = (Button) findViewById(R.id.preferences_button_email);

        buttonEmail.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent emailIntent;

                emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback: Mp3Editor Android Application");
                // Targets one named email activity. If that activity is not installed,
                // startActivity throws, and the catch shows a toast instead.
                emailIntent.setClassName("com.android.email", "com.android.email.activity.Welcome");

                // The recipients extra is read as a string array
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    startActivity(emailIntent);
                }
                catch (ActivityNotFoundException anfe)
                {
                    Toast.makeText(getApplicationContext(), "ERROR: Couldn't launch the email app", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button buttonRate = (Button) findViewById(R.id.preferences_button_rate);

        buttonRate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velnovo.mp3editor"));

                if (browserIntent != null)
                {
                    try
                    {
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        Toast.makeText(getApplicationContext(), "ERROR: Couldn't launch the market", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button buttonRestore = (Button) findViewById(R.id.preferences_button_restore);

        buttonRestore.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Unchecking also fires the check box listener if the box was checked, and that
                // listener writes false as well. The put below writes false in every case.
                checkboxEnableOlp.setChecked(false);
                pickerOlpMinutes.setClickable(false);
                pickerOlpSeconds.setClickable(false);

                // Restores the default folder and zero overlap; the ringtone choice is left
                // unchanged.
                outDirPath = getResources().getString(R.string.outdefault_str);
                textviewOutDir.setText(outDirPath);
                prefsEditor.putString(OUTPUT_DIR, outDirPath);

                olpMinutes = 0;
                olpSeconds = 0;
                olpTime = 0;
                pickerOlpMinutes.setCurrent(olpMinutes);
                pickerOlpSeconds.setCurrent(olpSeconds);
                prefsEditor.putBoolean(ENABLE_OLP, false);
                prefsEditor.putInt(OLP_TIME, olpTime);
                // All restored values are written in one apply.
                prefsEditor.apply();
            }
        });

        pickerOlpMinutes.setOnChangeListener(new NumberPicker.OnChangedListener()
        {

            public void onChanged(NumberPicker picker, int oldVal, int newVal)
            {
                olpMinutes = newVal;
                // Rebuilds the total from the new minutes and the last known seconds. For example,
                // 3 minutes with 10 seconds stores 190.
                olpTime = olpMinutes * 60 + olpSeconds;
                prefsEditor.putInt(OLP_TIME, olpTime);
                prefsEditor.apply();
            }
        });

        pickerOlpSeconds.setOnChangeListener(new NumberPicker.OnChangedListener()
        {

            public void onChanged(NumberPicker picker, int oldVal, int newVal)
            {
                olpSeconds = newVal;
                // Same rebuild from the seconds side. For example, 2 minutes with 45 seconds
                // stores 165.
                olpTime = olpMinutes * 60 + olpSeconds;
                prefsEditor.putInt(OLP_TIME, olpTime);
                prefsEditor.apply();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case SELECT_MP3:
                if (resultCode == RESULT_OK)
                {
                    // The browser returns both the full path and the bare file name, and only the
                    // name is stored.
                    mp3FilePath = data.getStringExtra("FILE_PATH");
                    mp3FileName = data.getStringExtra("FILE_NAME");
                    textviewMp3.setText(mp3FileName);
                    prefsEditor.putString(MP3_RING, mp3FileName);
                    prefsEditor.apply();

                    setAsRingtone(mp3FilePath);

                    Toast.makeText(getApplicationContext(), mp3FileName + " set as Ringtone", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No mp3 selected.", Toast.LENGTH_SHORT).show();
                }
                break;
            case SELECT_DIRECTORY:
                if (resultCode == RESULT_OK)
                {
                    // Stores the picked folder. Mp3WrapActivity reads it again at each join, so a
                    // change here takes effect on the next join.
                    outDirPath = data.getStringExtra("FILE_PATH");
                    textviewOutDir.setText(outDirPath);
                    prefsEditor.putString(OUTPUT_DIR, outDirPath);
                    prefsEditor.apply();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No directories selected.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the file at path in the media store as a ringtone only (not a notification, alarm
     * or music), with a fixed title and artist, and makes the new row the default ringtone.
     */
    private void setAsRingtone(String path)
    {
        String artist = "Mp3Editor";

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, artist);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the media store table, internal or external, that matches where path lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

        // Removes every earlier row with the same fixed title before inserting, so repeated picks
        // leave one such entry instead of piling up.
        String where = MediaStore.Audio.Media.TITLE + "=\"" + artist + "\"";
        this.getApplication().getContentResolver().delete(uri, where, null);
        Uri ringtoneUri = this.getApplication().getContentResolver().insert(uri, values);

        // Makes the URI returned by the insert the system default ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(
                SettingsActivity.this,
                RingtoneManager.TYPE_RINGTONE,
                ringtoneUri
        );
    }
}
