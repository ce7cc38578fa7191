/*
 * Fills a three-column grid with the .mp4 files of the status folder on external storage, newest
 * first. The adapter starts empty in onCreateView. Each onResume, which follows onCreateView,
 * empties the adapter and hands it a fresh scan from getListFiles, so files added or removed while
 * the app was away show up on return.
 */
package com.branetor.mystatussaver.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branetor.mystatussaver.R;
import com.branetor.mystatussaver.adapter.RecyclerViewVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the .mp4 status videos of the statuses folder under external storage, newest first, in a
 * grid that reloads on every resume.
 */
public class VideosFragment extends Fragment {
    /**
     * This path is appended to the storage directory by string concatenation, so it needs its
     * leading slash.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = "/WhatsApp/Media/.Statuses";
    private static final int NUM_GRID_COLUMN = 3;
    private RecyclerViewVideoAdapter recyclerViewMediaAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), NUM_GRID_COLUMN));
        recyclerViewMediaAdapter = new RecyclerViewVideoAdapter(new ArrayList<File>(), getActivity());
        recyclerView.setAdapter(recyclerViewMediaAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from listing a file twice.
        recyclerViewMediaAdapter.clearData();
        recyclerViewMediaAdapter.addFiles(getListFiles());
    }

    private ArrayList<File> getListFiles() {
        ArrayList<File> inFiles = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, which leaves the returned
        // list empty.
        File[] files = new File(Environment.getExternalStorageDirectory() + WHATSAPP_STATUSES_LOCATION).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // The arguments are swapped to sort newest first. For a file changed at 200 ms
                    // against one changed at 100 ms, this gives Long.compare(100, 200) = -1, so
                    // the newer file comes first.
                    return Long.compare(object2.lastModified(), object1.lastModified());
                }
            });
            for (File file : files) {
                // The suffix check is case-sensitive. Sorting happens before filtering, so the
                // files kept stay in time order.
                if (file.getName().endsWith(".mp4")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }
}
