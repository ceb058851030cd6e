/*
 * Shows each split point of a list as a row with its file name, its time in minutes, seconds and
 * hundredths, and the gap from its time to the next point's time. The adapter reads the same list
 * it was built with, so row positions match list positions.
 */
package com.velnovo.mp3editor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.SplitPoint;

import java.util.ArrayList;

public class SplitPointsAdapter extends ArrayAdapter<SplitPoint>
{
    ArrayList<SplitPoint> spList;

    public SplitPointsAdapter(Context context, int textViewResourceId, ArrayList<SplitPoint> objects)
    {
        super(context, textViewResourceId, objects);
        spList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Reuses a recycled row when the list view passes one; only new rows are inflated.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.splitpoint, null);
        }

        TextView textviewFileName = (TextView) v.findViewById(R.id.splitpoint_textview_filename);
        TextView textviewMinutes = (TextView) v.findViewById(R.id.splitpoint_textview_minutes);
        TextView textviewSeconds = (TextView) v.findViewById(R.id.splitpoint_textview_seconds);
        TextView textviewHundredths = (TextView) v.findViewById(R.id.splitpoint_textview_hundredths);
        TextView textviewFileLength = (TextView) v.findViewById(R.id.splitpoint_textview_length);

        SplitPoint sp = spList.get(position);

        textviewFileName.setText(sp.getFileName());
        textviewMinutes.setText(sp.getTimeMinutes().toString());
        textviewSeconds.setText(sp.getTimeSeconds().toString());
        textviewHundredths.setText(sp.getTimeHundredths().toString());

        // The last point has no next point, so its length shows "-".
        if(position == (spList.size() - 1))
        {
            textviewFileLength.setText("-");
        }
        else
        {
            // Example: points at 1500 and 4000 give 2500 in this row.
            Long fileLength = spList.get(position + 1).getPointOfTime() - sp.getPointOfTime();
            textviewFileLength.setText(fileLength.toString());
        }

        return v;
    }
}
