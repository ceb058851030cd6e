/*
 * Shows the home screen: it inflates the main layout, sets one shared animation on every button in
 * the button table, and makes each button open another activity. The join button opens
 * Mp3WrapActivity and the settings button opens SettingsActivity, both with no extras. The four
 * split buttons all open Mp3SplitActivity and differ only in the SplitOptions mode constant they
 * put under the "SpltMode" key.
 */
package com.velnovo.mp3editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.SplitOptions;

public class HomeActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		TableLayout tl = (TableLayout)findViewById(R.id.home_tablelayout_buttontable);
		// One Animation object is loaded once and attached to all the buttons.
		Animation button_anim =
		AnimationUtils.loadAnimation(getApplicationContext(),R.anim.custom_anim);
		
		// Every child of the table is cast to TableRow and every child of a row to Button, so any
		// other kind of view in the table throws ClassCastException here.
		for(int i=0; i<tl.getChildCount(); i++){
			TableRow row = (TableRow)tl.getChildAt(i);
			for(int j=0; j<row.getChildCount(); j++){
				Button button = (Button)row.getChildAt(j);
				button.setAnimation(button_anim);
			}
		}
		
		Button buttonJoin = (Button) findViewById(R.id.appmain_button_joinfiles);
		buttonJoin.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent joinIntent = new Intent(getApplicationContext(),
						Mp3WrapActivity.class);				
				startActivity(joinIntent);
			}
		});
		
		Button buttonMultiSplit = (Button) findViewById(R.id.appmain_button_multisplit);
		buttonMultiSplit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent spltIntent = new Intent(getApplicationContext(),
						Mp3SplitActivity.class);
				// The "SpltMode" key and a SplitOptions mode value are the only data handed to the
				// split screen; this button picks NORMAL_MODE (0), the mode in which Mp3Editor
				// sends split points.
				spltIntent.putExtra("SpltMode", SplitOptions.NORMAL_MODE);
				startActivity(spltIntent);
			}
		});
		
		Button buttonEqualSplit = (Button) findViewById(R.id.appmain_button_equalsplit);
		buttonEqualSplit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent spltIntent = new Intent(getApplicationContext(),
						Mp3SplitActivity.class);
				spltIntent.putExtra("SpltMode", SplitOptions.EQUAL_MODE);
				startActivity(spltIntent);
			}
		});
		
		Button buttonTimeSplit = (Button) findViewById(R.id.appmain_button_timesplit);
		buttonTimeSplit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent spltIntent = new Intent(getApplicationContext(),
						Mp3SplitActivity.class);
				spltIntent.putExtra("SpltMode", SplitOptions.TIME_MODE);
				startActivity(spltIntent);
			}
		});

		Button buttonSilentSplit = (Button) findViewById(R.id.appmain_button_silentsplit);
		buttonSilentSplit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent spltIntent = new Intent(getApplicationContext(),
						Mp3SplitActivity.class);
				// The silent-split button maps to AUTO_MODE (3).
				spltIntent.putExtra("SpltMode", SplitOptions.AUTO_MODE);
				startActivity(spltIntent);
			}
		});
		
		Button buttonSettings = (Button) findViewById(R.id.appmain_button_settings);
		buttonSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent settingsIntent = new Intent(getApplicationContext(),
						SettingsActivity.class);
				startActivity(settingsIntent);
			}
		});
	}

	

}
