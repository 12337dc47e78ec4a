/*
 * Lists screen recordings kept in the ScreenRecorder folder of external storage in a RecyclerView,
 * one row per file name in the array given to the constructor. Each bind reads the file's
 * duration, width and height with MediaMetadataRetriever and its size from the file system,
 * formats them as text, and loads a thumbnail through Glide. Row buttons open the video in a
 * viewer, share it through a chooser, or confirm and delete it. A successful deletion sends
 * message 0 to the handler passed in, while the adapter itself leaves its name array unchanged.
 */
package com.evtator.screenvideomaker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evtator.screenvideomaker.R;

import java.io.File;
import java.io.IOException;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Folder every title is appended to, built once per adapter, so each entry in title must be a
     * plain file name inside it.
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecorder/";
    private String title[];
    private Context mContext;
    Handler handler;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 is inflated, and any other type would return null, but getItemViewType
        // always gives 1.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case 1:
                View v = inflater.inflate(R.layout.list_row_home, parent, false);
                viewHolder = new MyViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                // read duration, size and resolution of the video
                String mediaPath = path + title[position];

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mediaPath);
                } catch (RuntimeException e) {
                    // A file that can't be read as a video gives no metadata.
                }
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String durationString = getDurationString(time);
                String fileSize = getVideoSize(mediaPath);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Frees the retriever right after the reads on every bind; release declares
                // IOException, so it must be caught, and the error is ignored.
                try {
                    retriever.release();
                } catch (IOException e) {
                }
                // Example: size "1.5", width "1280" and height "720" give "1.5 Mb\t\t1280x720 px".
                String text = fileSize + " Mb\t\t" + width + "x" + height + " px";
                MyViewHolder viewHolder = (MyViewHolder) holder;
                viewHolder.txtTitle.setText(text);
                viewHolder.txtName.setText(title[position]);
                // Shows a 1-based row number, so position 0 displays "1".
                viewHolder.txtCount.setText((position + 1) + "");
                viewHolder.txtDuration.setText(durationString);

                // Glide loads a frame from the video file at the same path as the thumbnail and
                // shows the launcher icon until it is ready.
                Glide.with(mContext).load(path + title[position])
                        .placeholder(R.mipmap.ic_launcher)
                        .into(viewHolder.imgThumbnail);
                // Each listener reads getAdapterPosition at click time rather than the bound
                // position, so a row that moved still acts on its current entry.
                viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(holder.getAdapterPosition());
                    }
                });
                viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(path + title[holder.getAdapterPosition()]);
                    }
                });
                viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert(path + title[holder.getAdapterPosition()]);
                    }
                });
                break;
        }
    }

    private String getDurationString(String time) {
        // A null or non-numeric duration (a recording still being written) counts as 0 ms. Worked
        // example: 125,000 ms gives 2 minutes 5 seconds, shown as "02 : 05".
        long millSeconds = 0;
        try {
            millSeconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
        }
        // Worked example with hours: 3,725,000 ms gives 3725 s, then hours 1, minutes (3725 -
        // 3600) / 60 = 2, seconds 3725 - 3720 = 5.
        long seconds = millSeconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds - (hours * 3600)) / 60;
        seconds = seconds - (hours * 3600 + minutes * 60);
        String minutesString, secondString, durationString;

        // Pads only single digits: 9 becomes "09", while 10 stays "10".
        if (seconds > 9) {
            secondString = (seconds + "");
        } else {
            secondString = ("0" + seconds + "");
        }
        if (minutes > 9) {
            minutesString = (minutes + "");
        } else {
            minutesString = ("0" + minutes + "");
        }

        if (hours == 0) {
            durationString = minutesString + " : " + secondString;
        } else {
            // Above one hour the parts are not zero-padded, so 3,725,000 ms shows "1H:2M:5S".
            durationString = hours + "H:" + minutes + "M:" + seconds + "S";
        }

        return durationString;
    }

    private String getVideoSize(String path) {
        String fileSize;
        File file = new File(path);
        // File.length gives 0 for a file that does not exist, which shows as "0.0".
        long bytes = file.length();
        long KB = bytes / 1024;
        long MB = KB / 1024;
        // Worked example: 1,572,864 bytes gives KB 1536, MB 1, kbInMb 512, so the text is "1.5":
        // the part after the dot is the tenths of a megabyte, cut off like the whole part.
        long kbInMb = KB - (MB * 1024);
        fileSize = MB + "." + (kbInMb * 10 / 1024);
        return fileSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses type 1, the only case that onCreateViewHolder and onBindViewHolder
        // handle.
        return 1;
    }

    @Override
    public int getItemCount() {
        // Row count follows the array given to the constructor and does not shrink when a file is
        // deleted.
        return title.length;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle, txtName, txtCount, txtDuration;
        public ImageView imgThumbnail;
        public Button btnPlay, btnShare, btnDelete;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtCount = (TextView) view.findViewById(R.id.txtCount);
            imgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
            txtDuration = (TextView) view.findViewById(R.id.txtDuration);
            btnPlay = (Button) view.findViewById(R.id.btnPlay);
            btnShare = (Button) view.findViewById(R.id.btnShare);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);
        } // constructor
    }// class

    public HomeListAdapter(Context mContext, String[] title, Handler handler) {
        this.title = title;
        this.mContext = mContext;
        this.handler = handler;
    }

    private void playVideo(int pos) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path + title[pos]);
        // Uri.fromFile gives a file URI, and the MIME type is fixed to video/mp4, so which viewer
        // opens depends on the apps that handle that type.
        intent.setDataAndType(Uri.fromFile(file), "video/mp4");
        mContext.startActivity(intent);
    }

    private void share(String path) {

        // ACTION_SEND carries the file URI in EXTRA_STREAM, and the chooser lets the user pick the
        // target app each time.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        File media = new File(path);
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        mContext.startActivity(Intent.createChooser(share, "Share with"));
    }

    private void alert(final String filePath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle("Delete Video File!");
        // The dialog cannot be cancelled, so it closes only through its buttons: Delete removes
        // the file, and Cancel just dismisses.
        alertDialogBuilder
                .setMessage("Do you want to delete  this Video permanently?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // filePath was captured when the dialog opened, so it names the row's file
                        // at the time of the click.
                        delete(filePath);

                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                }).setIcon(R.drawable.warning);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    private void delete(String selectedFilePath) {
        File file = new File(selectedFilePath);
        // If deletion fails, nothing is shown and no message is sent, so the list stays as it was.
        boolean deleted = file.delete();
        if (deleted) {
            Toast.makeText(mContext, "Deleted", Toast.LENGTH_SHORT).show();
            // Message 0 is the only signal of the change, because this adapter keeps the deleted
            // name in title and so still lists it until its owner refreshes.
            handler.sendEmptyMessage(0);
        }
    }
}//class
