package com.velnovo.mp3editor.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velnovo.mp3editor.R;

/**
 * Tells how to use each split mode, the join and the overlap.
 */
public class HelpActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
