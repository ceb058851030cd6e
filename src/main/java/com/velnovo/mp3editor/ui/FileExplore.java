/*
 * Lets the user walk external storage one folder at a time and returns the chosen file or folder
 * to the caller in the result intent. showFolder rebuilds the shared `entries` list and hands that
 * same list to a new adapter. onListItemClick then reads the tapped position straight out of
 * `entries` and either opens another folder or calls finishWith. Folder rows end in "/" and come
 * before all audio rows. The `isDirectory` flag decides whether audio files are hidden and whether
 * a "choose this folder" row leads the list.
 */
package com.velnovo.mp3editor.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnovo.mp3editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows one folder at a time, from the external storage folder on. A tap on a folder opens it, a
 * tap on an audio file returns it in "FILE_PATH" and "FILE_NAME". Started with "Is_Directory",
 * it lists folders only and returns the folder chosen with its first row.
 */
public class FileExplore extends ListActivity
{
    /**
     * Rows are matched by equals in onListItemClick, so these two strings must stay the same as
     * the ones added in showFolder.
     */
    private static final String UP = "..";
    private static final String CHOOSE_FOLDER = "[ Choose this folder ]";

    /**
     * The folder being shown; every file row is resolved against it when tapped.
     */
    private File folder;
    private boolean isDirectory;
    private ArrayList<String> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.file_explore);

        // Read once, but showFolder checks it again on every listing, so the mode holds across
        // navigation.
        isDirectory = getIntent().getBooleanExtra("Is_Directory", false);
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(File newFolder)
    {
        folder = newFolder;
        entries = new ArrayList<String>();
        ArrayList<String> audioFiles = new ArrayList<String>();

        if (isDirectory)
        {
            entries.add(CHOOSE_FOLDER);
        }
        // At the root getParentFile is null, so no ".." row is added and going up cannot reach a
        // null folder.
        if (folder.getParentFile() != null)
        {
            entries.add(UP);
        }

        // listFiles returns null for an unreadable folder; the list then holds only the header
        // rows.
        File[] files = folder.listFiles();
        if (files != null)
        {
            // File sorts by pathname, so names in one folder come out in name order, for example
            // a.MP3, b.ogg, live, notes.txt.
            Arrays.sort(files);
            for (File file : files)
            {
                // Lowercasing with Locale.ROOT lets "a.MP3" match ".mp3" under any default locale.
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (file.isDirectory())
                {
                    // The trailing "/" marks the row as a folder; new File(folder, "live/") still
                    // resolves to the folder itself.
                    entries.add(file.getName() + "/");
                }
                else if (!isDirectory && (name.endsWith(".mp3") || name.endsWith(".ogg")))
                {
                    audioFiles.add(file.getName());
                }
            }
        }
        // Audio rows are gathered apart and appended last, so all folders list before any file.
        entries.addAll(audioFiles);

        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The adapter wraps this same list, so the position indexes it directly.
        String entry = entries.get(position);

        if (entry.equals(CHOOSE_FOLDER))
        {
            finishWith(folder);
        }
        else if (entry.equals(UP))
        {
            showFolder(folder.getParentFile());
        }
        else
        {
            // Any other row is a name relative to the current folder, with or without the trailing
            // slash.
            File file = new File(folder, entry);
            if (file.isDirectory())
            {
                showFolder(file);
            }
            else
            {
                // In folder mode only folders and header rows are listed, so this branch is
                // reached only for an audio file.
                finishWith(file);
            }
        }
    }

    /**
     * FILE_PATH carries the absolute path and FILE_NAME only the last name segment.
     */
    private void finishWith(File file)
    {
        Intent result = new Intent();
        result.putExtra("FILE_PATH", file.getAbsolutePath());
        result.putExtra("FILE_NAME", file.getName());
        setResult(RESULT_OK, result);
        finish();
    }
}
