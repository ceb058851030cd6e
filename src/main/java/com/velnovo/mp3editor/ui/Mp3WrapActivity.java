/*
 * Lets the user build a list of MP3 file paths, picked one at a time through the file browser
 * activity, and join them into one named output file in the output folder read from the "settings"
 * preferences. The list lives in bfList, and each add, replace, delete or reset edits it and then
 * rebuilds the list adapter over it. Joining runs on a background thread, which stores the result
 * text in wrapOutMsg and then posts an end message to progressBarHandler. That handler runs on the
 * main thread, closes the spinner and shows the text in a dialog. putProgressBar posts interim
 * text to the same spinner from any thread.
 */
package com.velnovo.mp3editor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velnovo.mp3editor.R;
import com.velnovo.mp3editor.core.Mp3Editor;

import java.io.File;
import java.util.ArrayList;

public class Mp3WrapActivity extends ListActivity
{
    /**
     * Created anew for each join from the current list, so a join always works on the list as it
     * is when the button is pressed.
     */
    private Mp3Editor mp3Edit;

    private EditText edittextOutFile;
    private Button buttonAddButton, buttonJoinButton, buttonResetButton;
    private ListView listviewBrowseFiles;
    /**
     * Position of the row chosen for "change" in the context menu; onActivityResult replaces that
     * entry when the browser returns.
     */
    private int listIndex;

    /**
     * Input file paths in join order; the adapter built by updateBrowseFiles shows this same list.
     */
    private ArrayList<String> bfList;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell an added file
     * from a replaced one.
     */
    private static final int START_FILE_BROWSER = 0;
    private static final int EDIT_FILES_LIST = 1;
    /**
     * Dialog id passed to showDialog. It shares the value 0 with START_FILE_BROWSER, but dialog
     * ids and request codes are separate spaces.
     */
    private static final int WRAP_OUTPUT = 0;

    /**
     * wrapOutMsg is written by the join thread and read by onCreateDialog only after the end
     * message arrives, so the dialog sees the finished text.
     */
    private String wrapOutputFileName, wrapOutMsg, outDir;

    ProgressDialog progressBar;
    /**
     * Bundle key under which putProgressBar passes its text to the handler.
     */
    private static final String PROG_TEXT = "progText";
    /**
     * Message kinds handled by progressBarHandler: interim text, and the end of the join.
     */
    private static final int PROGRESS_DATA_MSG = 0;
    private static final int PROGRESS_END_MSG = 1;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3join);

        // Use editors preferences to store user choices.
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);

        // Use it in each activity so we always get latest(updated) preferences.
        outDir = prefs.getString("output_dir", getResources().getString(R.string.outdefault_str));

        // The join reads outDir again and creates it. Here the directory is created only when
        // external storage is mounted; otherwise the state is just logged.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Log.d("Mp3Split", "No SDCARD");
        }
        else
        {
            File directory = new File(outDir);
            directory.mkdirs();
        }

        edittextOutFile = (EditText) findViewById(R.id.mp3join_edittext_outfile);
        buttonAddButton = (Button) findViewById(R.id.mp3join_button_addfile);
        buttonJoinButton = (Button) findViewById(R.id.mp3join_button_joinfiles);
        buttonResetButton = (Button) findViewById(R.id.mp3join_button_clearfiles);

        listviewBrowseFiles = getListView();

        registerForContextMenu(listviewBrowseFiles);

        bfList = new ArrayList<String>();

        // Starts the list empty so the view has an adapter before any file is picked.
        updateBrowseFiles();

        buttonAddButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent browseIntent = new Intent(getApplicationContext(), FileExplore.class);
                startActivityForResult(browseIntent, START_FILE_BROWSER);
            }
        });

        buttonJoinButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                wrapOutputFileName = edittextOutFile.getText().toString();

                // Two checks guard the join, in this order: a name is needed first, then at least
                // two inputs.
                if(wrapOutputFileName == null || wrapOutputFileName.isEmpty() == true)
                {
                    Toast.makeText(getApplicationContext(), "Please enter output file name", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if(bfList == null || bfList.size() < 2)
                    {
                        Toast.makeText(getApplicationContext(), "Please select minimum 2 input files to wrap", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Read again here, so a folder changed in settings meanwhile is used
                        // and created.
                        outDir = prefs.getString("output_dir", getResources().getString(R.string.outdefault_str));
                        new File(outDir).mkdirs();
                        mp3Edit = new Mp3Editor(bfList);
                        mp3Edit.setOutputDirectory(outDir + "/");

                        progressBar = new ProgressDialog(v.getContext());
                        // Not cancelable, so the spinner stays until the handler's end message
                        // dismisses it.
                        progressBar.setCancelable(false);
                        progressBar.setMessage("Wraping files ...");
                        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressBar.show();

                        // Start lengthy operation in a background thread
                        Runnable runner = new Runnable()
                        {
                            public void run()
                            {
                                // Blocks only this worker thread. The end message below is sent
                                // after WrapFile returns, so the result text is stored before the
                                // dialog can read it.
                                wrapOutMsg = mp3Edit.WrapFile(wrapOutputFileName, Mp3WrapActivity.this);

                                Message msg = progressBarHandler.obtainMessage();
                                msg.what = PROGRESS_END_MSG;
                                progressBarHandler.sendMessage(msg);
                            }
                        };
                        Thread myThread = new Thread(runner);
                        myThread.start();
                    }
                }
            }
        });

        buttonResetButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Clears the list in place, then rebuilds the adapter so the view empties too.
                bfList.clear();

                updateBrowseFiles();

                edittextOutFile.setText("");
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle("Menu").setHeaderIcon(R.drawable.options);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wrapfiles_contextmenu, menu);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;
        // The menu is registered on the list view, so its info carries the position of the
        // long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch(item.getItemId())
        {
            case R.id.wrapfiles_contextmenu_change:
                // Saved now because the row is only known here, while the browser's result arrives
                // later in onActivityResult.
                listIndex = info.position;
                Intent browseIntent = new Intent(getApplicationContext(), FileExplore.class);
                startActivityForResult(browseIntent, EDIT_FILES_LIST);
                break;
            case R.id.wrapfiles_contextmenu_delete:
                // Removes by position and shifts later entries up one place, which changes the
                // join order accordingly.
                bfList.remove(info.position);
                updateBrowseFiles();
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Builds a fresh adapter over bfList each time, so the view shows the list as it is after any
     * change.
     */
    void updateBrowseFiles()
    {
        BrowseFilesAdapter bfAdapter = new BrowseFilesAdapter(getApplicationContext(),
                R.layout.browsefile, bfList);

        listviewBrowseFiles.setAdapter(bfAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String filePath;

        switch(requestCode)
        {
            case START_FILE_BROWSER:
                if (resultCode == RESULT_OK)
                {
                    // The browser returns the picked path in the "FILE_PATH" extra; a path already
                    // in the list is added again without a check.
                    filePath = data.getStringExtra("FILE_PATH");

                    bfList.add(filePath);

                    updateBrowseFiles();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No files selected.", Toast.LENGTH_SHORT).show();
                }
                break;
            case EDIT_FILES_LIST:
                if (resultCode == RESULT_OK)
                {
                    filePath = data.getStringExtra("FILE_PATH");

                    // Overwrites the entry saved in listIndex, so the file keeps its place in the
                    // join order.
                    bfList.set(listIndex, filePath);

                    updateBrowseFiles();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "File not changed", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            // Builds an alert with the join's result text and one Ok button that only closes it.
            case WRAP_OUTPUT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(wrapOutMsg);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", null);
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Safe to call from any thread: the text travels in a message to progressBarHandler, which
     * updates the spinner on the main thread.
     */
    void putProgressBar(String progText)
    {
        Log.i("WRAP PROGRESS", " progText = " + progText);

        Message msg = progressBarHandler.obtainMessage();
        msg.what  = PROGRESS_DATA_MSG;

        Bundle bundle = new Bundle();
        bundle.putString(PROG_TEXT, progText);

        msg.setData(bundle);
        progressBarHandler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wrapfiles_optionsmenu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch(item.getItemId())
        {
            case R.id.wrapfiles_optionsmenu_settings:
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Created with the default constructor while the activity is built, so it is bound to the main
     * thread's looper and every spinner change happens there.
     */
    private final Handler progressBarHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PROGRESS_DATA_MSG:
                {
                    Bundle bundle = msg.getData();
                    String progText = bundle.getString(PROG_TEXT);

                    // Each interim message sets the title and replaces the message text with the
                    // latest progress text.
                    progressBar.setTitle("Wrapping please wait ...");
                    progressBar.setMessage(progText);
                    break;
                }
                case PROGRESS_END_MSG:
                    // The spinner is closed first, then the result dialog is shown.
                    progressBar.dismiss();
                    showDialog(WRAP_OUTPUT);
                    break;
                default:
                    break;
            }
        }
    };
}
