package com.velnovo.mp3editor.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.velnovo.mp3editor.R;

/**
 * Shows what the app is, its authors and the version name from the manifest.
 */
public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView textviewVersion = (TextView) findViewById(R.id.about_textview_version);
        try
        {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textviewVersion.setText("Version " + version);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The app's own package is always installed.
        }
    }
}
