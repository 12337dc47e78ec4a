/*
 * Robolectric tests that put two fake recordings into the ScreenRecorder folder and register
 * shadowed video metadata for each. They then start MainActivity and check the list rows, the play
 * and share intents, and the delete dialog. Every test reaches the rows through list(), which
 * first runs any pending main-looper work. The h2000dp qualifier makes the screen tall enough to
 * lay out both rows, so they can be looked up by position.
 */
package com.evtator.screenvideomaker;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evtator.screenvideomaker.utils.HomeListAdapter.MyViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    /**
     * Builds the same path that MainActivity.loadList reads, so the files created here are the
     * ones it lists.
     */
    private final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecorder/";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        new File(dir).mkdirs();
        // 1572864 bytes is 1.5 × 1048576, which gives "1.5 Mb". The 125000 ms duration is 125 s,
        // shown as "02 : 05".
        record("short.mp4", 1572864, "125000", "1280", "720");
        // 2048 bytes is about 0.002 Mb, which gives "0.0 Mb". The 3725000 ms duration is 3725 s,
        // which is 1 h, 2 min and 5 s, shown as "1H:2M:5S".
        record("long.mp4", 2048, "3725000", "640", "480");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void record(String name, long bytes, String duration, String width, String height) throws Exception {
        // setLength creates the file with the given size and no real content. Only the size and
        // the registered metadata matter to the list.
        new RandomAccessFile(dir + name, "rw").setLength(bytes);
        ShadowMediaMetadataRetriever.addMetadata(dir + name, METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(dir + name, METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(dir + name, METADATA_KEY_VIDEO_HEIGHT, height);
    }

    private RecyclerView list() {
        // Idling the main looper first runs any posted messages or layout passes, so the returned
        // list is up to date.
        shadowOf(Looper.getMainLooper()).idle();
        // setContentView placed the RecyclerView as the only child of the content frame.
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private MyViewHolder row(int position) {
        // Returns null for a position that has not been laid out.
        return (MyViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsEachRecordingWithItsDetails() {
        assertEquals(2, list().getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            MyViewHolder row = row(i);
            // File.list gives no fixed order, so the expected values are picked by each row's name
            // rather than by its position.
            boolean isShort = row.txtName.getText().toString().equals("short.mp4");
            assertEquals((i + 1) + "", row.txtCount.getText().toString());
            assertEquals(isShort ? "1.5 Mb\t\t1280x720 px" : "0.0 Mb\t\t640x480 px", row.txtTitle.getText().toString());
            assertEquals(isShort ? "02 : 05" : "1H:2M:5S", row.txtDuration.getText().toString());
            assertNotNull(row.imgThumbnail.getDrawable());
        }
    }

    @Test
    public void recordingWithoutMetadataShowsZeroDuration() {
        // reset removes the metadata for both files, so neither one reports a duration. Reading
        // short.mp4 also throws, which covers the failure path as well as the empty one.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(dir + "short.mp4"), new IllegalArgumentException());
        // The activity is rebuilt so the rows are bound after the metadata has changed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("00 : 00", row(0).txtDuration.getText().toString());
        assertEquals("00 : 00", row(1).txtDuration.getText().toString());
    }

    @Test
    public void noFolderGivesAnEmptyList() {
        new File(dir + "short.mp4").delete();
        new File(dir + "long.mp4").delete();
        // The folder can only be deleted once it is empty. Without it, File.list returns null, and
        // MainActivity falls back to an empty list.
        new File(dir).delete();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void playStartsTheVideoViewer() {
        MyViewHolder row = row(1);
        row.btnPlay.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected file comes from the row's displayed name, so the check holds for either
        // order of files.
        assertEquals(Uri.fromFile(new File(dir + row.txtName.getText())), intent.getData());
        assertEquals("video/mp4", intent.getType());
    }

    @Test
    public void shareOffersTheFileToOtherApps() {
        MyViewHolder row = row(0);
        row.btnShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(dir + row.txtName.getText())), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Presses the given dialog button, then idles the looper so any posted reload finishes before
     * the caller's assertions run.
     */
    private void answerDelete(int position, int button) {
        row(position).btnDelete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Video File!", shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.warning, shadowOf(dialog).getIconId());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheFileOnlyWhenConfirmed() {
        File file = new File(dir + row(0).txtName.getText());
        // The negative button must leave the file on disk. The positive press that follows then
        // removes the same file.
        answerDelete(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        answerDelete(0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getItemCount());
        // After the reload, the row that is left is numbered from 1 again.
        assertEquals("1", row(0).txtCount.getText().toString());
    }

    @Test
    public void failedDeleteShowsNothingAndKeepsTheList() {
        // The file is removed beforehand, so the confirmed delete has nothing to remove.
        new File(dir + row(1).txtName.getText()).delete();
        answerDelete(1, DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
