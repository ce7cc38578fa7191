/*
 * Shows image files in a grid, loading each thumbnail through Glide and dimming and checking the
 * cells whose positions are in the selection list. A refresh should call clearData first, which
 * snapshots the current files and empties the list, and then addFiles, which uses that snapshot to
 * turn each selected position back into a file and find that file's index in the new list. Every
 * method that changes the list or the selection ends with notifyDataSetChanged, so every visible
 * cell is bound again.
 */
package com.branetor.mystatussaver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branetor.mystatussaver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for status images; selection is tracked as adapter positions in selectedIds, and
 * addFiles moves those positions to where their files stand in the new list.
 */
public class RecyclerViewImageAdapter extends RecyclerView.Adapter<RecyclerViewImageAdapter.FileHolder> {
    private ArrayList<File> filesList;
    private Context mcontext;
    private Activity activity;
    private int imageCountB4Refresh = 0;
    private int imageCountAfterRefresh = 0;
    /**
     * Holds the list passed to setSelectedIds itself, not a copy, so the removals and updates
     * addFiles makes are seen by whoever passed it in.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Snapshot written by clearData; addFiles reads it only when the live list is empty, which is
     * the case right after clearData.
     */
    private ArrayList<File> filesB4Refresh = new ArrayList<>();

    SparseBooleanArray mSparseBooleanArray;


    /**
     * Keeps the caller's list object, so clearData empties that same list for the caller too.
     */
    public RecyclerViewImageAdapter(ArrayList<File> filesList, Context context) {
        this.filesList = filesList;
        this.mcontext = context;
        mSparseBooleanArray = new SparseBooleanArray();
        // Stable ids come from getItemId, which returns the position, so an id belongs to a slot
        // in the grid rather than to a file.
        setHasStableIds(true);
    }

    @Override
    public RecyclerViewImageAdapter.FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_imageview,
                parent,
                false);
        return new FileHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewImageAdapter.FileHolder holder, final int position) {
        File currentFile = filesList.get(position);
        holder.mposition = position;
        holder.filepath = currentFile.getAbsolutePath();
        Glide.with(mcontext).load(new File(currentFile.getAbsolutePath())).centerCrop()
                .placeholder(R.drawable.images).into(holder.imageViewImageMedia);

        // The int position is boxed and compared with equals, so this tests membership by value.
        if (selectedIds.contains(position)) {
            //if item is selected then, dim the image and show a checked checkbox.

            holder.imageViewImageMedia.setAlpha(0.6f);
            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mCheckBox.setTag(position);
            holder.mCheckBox.setChecked(true);

        } else {
            //else restore full opacity and hide the checkbox.
            holder.imageViewImageMedia.setAlpha(1f);
            holder.mCheckBox.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView reuses a holder only for the
        // position it was first created for.
        return position;
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }


    /**
     * Stores the reference and redraws every cell, so each cell's dimmed or plain state follows
     * the new list.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public File getItem(int position) {
        return filesList.get(position);
    }

    public void clearData() {
        // Records the files before clearing so addFiles can find where the selected ones moved.
        imageCountB4Refresh = filesList.size();
        filesB4Refresh = new ArrayList<>(filesList);
        // Clears in place after the copy above, so the snapshot keeps the files while the caller's
        // list becomes empty.
        filesList.clear();
        // Drops Glide's in-memory cache so the thumbnails are decoded again after the reload.
        Glide.get(mcontext).clearMemory();
        notifyDataSetChanged();
    }

    public void addFiles(ArrayList<File> myFiles) {
        // Moves every selected position to the same file in the new list; a file that is gone
        // leaves the selection.
        imageCountAfterRefresh = myFiles.size();
        // With old files [a, b, c], selection [2] and new files [d, a, b, c], old position 2 is c,
        // which now sits at index 3, so the selection becomes [3]; if c were missing, entry 2
        // would be removed.
        List<File> oldFiles = filesList.isEmpty() ? filesB4Refresh : filesList;
        // Walks backwards so that remove(i) only shifts entries that have already been handled.
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            // indexOf compares with File.equals, which matches by path, so a file is found again
            // even though it is a new File object.
            int newPosition = myFiles.indexOf(oldFiles.get(selectedIds.get(i)));
            if (newPosition < 0) {
                selectedIds.remove(i);
            } else {
                selectedIds.set(i, newPosition);
            }
        }
        filesList = myFiles;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without remapping the selection; the fragment clears the selection itself
     * after a delete.
     */
    public void addFilesAfterDelete(ArrayList<File> myFiles) {
        filesList = myFiles;
        notifyDataSetChanged();
    }

    /**
     * onClick does nothing; taps reach the fragment through the item touch listener it adds to the
     * RecyclerView.
     */
    public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageViewImageMedia;
        CheckBox mCheckBox;
        private int mposition;
        protected String filepath;

        public FileHolder(View itemView) {
            super(itemView);
            imageViewImageMedia = itemView.findViewById(R.id.gridImageView);
            mCheckBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
            // The checkbox starts hidden and is shown only when onBindViewHolder finds the
            // position selected.
            mCheckBox.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
