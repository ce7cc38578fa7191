/*
 * Shows video files in a grid, with one Glide thumbnail per file loaded from its file URI. It
 * keeps no selection state: addFiles and addFilesAfterDelete both simply swap in the new list, and
 * clearData empties the current list in place. Each of these redraws the whole grid.
 */
package com.branetor.mystatussaver.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branetor.mystatussaver.R;

import java.io.File;
import java.util.ArrayList;

public class RecyclerViewVideoAdapter extends RecyclerView.Adapter<RecyclerViewVideoAdapter.FileHolder> {
    private ArrayList<File> filesList;
    private Activity activity;
    private Context mcontext;

    /**
     * Keeps the caller's list object, so a later clearData empties that same list for the caller.
     */
    public RecyclerViewVideoAdapter(ArrayList<File> filesList, Context context) {
        this.filesList = filesList;
        this.mcontext = context;

        setHasStableIds(true);
    }

    @Override
    public RecyclerViewVideoAdapter.FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_videoview,
                parent,
                false);
        return new FileHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewVideoAdapter.FileHolder holder, final int position) {

        File currentFile = filesList.get(position);
        holder.filepath = currentFile.getAbsolutePath();
        // Loads through a file URI built from the absolute path and crops to the cell, with no
        // placeholder set.
        Glide.with(mcontext).load(Uri.fromFile(new File(currentFile.getAbsolutePath()))).centerCrop()
                .into(holder.imageViewImageMedia);

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so with stable ids on, an id follows the grid slot and not the
        // file.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for its own position.
        return position;
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }


    public void clearData() {
        // Clears in place, which also empties the list the caller handed to the constructor or to
        // addFiles.
        filesList.clear();
        notifyDataSetChanged();
    }

    public File getItem(int position) {
        return filesList.get(position);
    }

    public void addFiles(ArrayList<File> myFiles) {
        // Takes the caller's list by reference, so a later clearData empties that list as well.
        filesList = myFiles;
        notifyDataSetChanged();

    }

    public void addFilesAfterDelete(ArrayList<File> myFiles) {
        filesList = myFiles;
        notifyDataSetChanged();
    }

    public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * playIcon is looked up here but is not changed anywhere in this adapter.
         */
        ImageView imageViewImageMedia, playIcon;
        protected String filepath;

        public FileHolder(View itemView) {
            super(itemView);
            imageViewImageMedia = itemView.findViewById(R.id.gridImageViewTest);
            playIcon = itemView.findViewById(R.id.playIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
