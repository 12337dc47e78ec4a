/*
 * Shows the recordings found in the ScreenRecorder folder on external storage as a vertical list.
 * The folder is read when the activity is created and again whenever the handler receives a
 * message with what 0. Each read builds a fresh HomeListAdapter and passes it this activity, the
 * file names and that handler.
 */
package com.evtator.screenvideomaker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evtator.screenvideomaker.utils.HomeListAdapter;

import java.io.File;

public class MainActivity extends Activity {
    private RecyclerView recyclerView;
    /**
     * Bound to the main looper, so the reload in handleMessage runs on the UI thread, which is the
     * thread allowed to touch the RecyclerView.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        loadList();
    }

    private void loadList() {
        // File.list returns null when the folder is missing or cannot be read. In that case an
        // empty array is used, so the adapter gets zero rows instead of a null.
        String[] names = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecorder/").list();
        if (names == null) {
            names = new String[0];
        }
        // A new adapter replaces the old one on every reload, so the rows always match the
        // folder's current contents.
        recyclerView.setAdapter(new HomeListAdapter(this, names, handler));
    }
}
