package com.velnovo.mp3editor.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.velnovo.mp3editor.R;

import java.util.ArrayList;

/**
 * Shows each path of the join list in the browsefile_textview_filepath of the given row layout.
 */
public class BrowseFilesAdapter extends ArrayAdapter<String>
{
    public BrowseFilesAdapter(Context context, int resource, ArrayList<String> objects)
    {
        super(context, resource, R.id.browsefile_textview_filepath, objects);
    }
}
