/*
 * Lists WhatsApp status JPEG images in a three-column grid. It checks a fixed set of storage roots
 * for the statuses folder, builds a newest-first list of .jpg files of at least 1 KB, and feeds
 * that list to RecyclerViewImageAdapter. onResume and swipe-to-refresh repeat the scan, calling
 * clearData before addFiles so that selected positions move with their files. A tap opens the
 * slideshow dialog at that position, and a long press starts an action mode in which taps toggle
 * selection; from there the selected files can be copied into "Status Saver Images" or, after
 * confirmation, deleted. selectedIds, isMultiSelect and actionMode are shared by these callbacks
 * and are reset together whenever the action mode ends.
 */
package com.branetor.mystatussaver.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.branetor.mystatussaver.R;
import com.branetor.mystatussaver.activity.MainActivity;
import com.branetor.mystatussaver.adapter.RecyclerViewImageAdapter;
import com.branetor.mystatussaver.utils.RecyclerImageItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

public class ImagesFragment extends Fragment {
    /**
     * Relative folder appended to each root in sdCardPaths when probing for statuses.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = "/WhatsApp/Media/.Statuses";
    private static final int NUM_GRID_COLUMN = 3;
    /**
     * Created once with the fragment; onResume pushes freshly scanned lists to it through
     * notifySliderAdapter.
     */
    SlideshowDialogFragment slideshowDialogFragment = SlideshowDialogFragment.newInstance();
    private RecyclerView recyclerView;
    private RecyclerViewImageAdapter recyclerViewMediaAdapter;
    private Context mcontext;
    private int RESULT_LOAD_IMAGE1 = 1;
    private boolean isMultiSelect = false;
    private ActionMode actionMode;
    /**
     * Positions in the grid; multiSelect hands this same list object to the adapter, so the
     * remapping in the adapter's addFiles also changes this list.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    FloatingActionButton fab;
    /**
     * Replaced with a new list on every scan; the slideshow bundle sends whatever list the most
     * recent scan produced.
     */
    ArrayList<File> inFiles;
    public MainActivity mActivity = new MainActivity();
    private boolean DirectoryCheker = false;
    private ArrayList<File> filesToSlidesDialog;
    private WaveSwipeRefreshLayout swipeContainer;
    String[] directories;
    ArrayList<String> validWhatsAppPath;
    /**
     * Candidate storage roots; the last entry is the platform's external storage directory. Each
     * root that contains the statuses folder is kept in validWhatsAppPath.
     */
    String[] sdCardPaths = {"/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/sdcard0/external_sdcard",
            "/storage/sdcard0",
            "/mnt/sdcard",
            "/mnt/extsdcard",
            "/mnt/sdcard/external_sd",
            "/mnt/external_sd",
            "/mnt/media_rw/sdcard1",
            "/removable/microsd",
            "/storage/40A1-0AE8",
            "/mnt/emmc",
            "/storage/external_SD",
            "/storage/removable/sdcard1",
            "/data/sdext",
            "/data/sdext2",
            "/data/sdext3",
            "/data/sdext4",
            Environment.getExternalStorageDirectory().toString()};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        mcontext = getActivity();
        recyclerView = view.findViewById(R.id.imagegallery);
        swipeContainer = view.findViewById(R.id.main_swipe);
        swipeContainer.setColorSchemeColors(Color.WHITE, Color.WHITE);

        validWhatsAppPath = new ArrayList<>();
        for (String sdCardPath : sdCardPaths) {
            String sdCardUrl = sdCardPath + WHATSAPP_STATUSES_LOCATION;
            if (dir_exists(sdCardUrl)) {
                validWhatsAppPath.add(sdCardUrl);
            }
        }

        // Must run before setupRecyclerViewImageAdapter, which passes inFiles to the adapter;
        // without it inFiles would still be null when the adapter asks for its size.
        getListFilesReservedSDCardIssue();
        swipeContainer.setWaveColor(Color.rgb(141, 68, 172));


        swipeContainer.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setWaveColor(Color.rgb(141, 68, 172));


                // clearData must run before addFiles so the adapter records the old list used to
                // move the selected positions.
                recyclerViewMediaAdapter.clearData();
                validWhatsAppPath = new ArrayList<>();
                for (String sdCardPath : sdCardPaths) {
                    String sdCardUrl = sdCardPath + WHATSAPP_STATUSES_LOCATION;
                    if (dir_exists(sdCardUrl)) {
                        validWhatsAppPath.add(sdCardUrl);
                    }
                }

                recyclerViewMediaAdapter.addFiles(getListFilesReservedSDCardIssue());
                // Stops the wave animation once the new list has been handed to the adapter.
                swipeContainer.setRefreshing(false);
            }
        });


        recyclerView.setHasFixedSize(true);
        filesToSlidesDialog = new ArrayList<>();
        final RecyclerView.LayoutManager layoutManager;

        layoutManager = new GridLayoutManager(mcontext, NUM_GRID_COLUMN);

        recyclerView.setLayoutManager(layoutManager);

        setupRecyclerViewImageAdapter();
        recyclerView.addOnItemTouchListener(new RecyclerImageItemClickListener(mcontext, recyclerView,
                new RecyclerImageItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // While the action mode is active, a tap toggles selection instead of
                        // opening the slideshow.
                        if (isMultiSelect) {
                            multiSelect(position);
                        } else {
                            Bundle bundle = new Bundle();
                            // The slideshow gets the whole scanned list plus the tapped position,
                            // so it can open on that image.
                            bundle.putSerializable("files", inFiles);
                            bundle.putInt("position", position);
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                            newFragment.setArguments(bundle);
                            newFragment.show(ft, "slideshow");
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // Only the first long press starts a new selection and the action mode;
                        // later long presses just toggle their position.
                        if (!isMultiSelect) {
                            selectedIds = new ArrayList<>();
                            isMultiSelect = true;
                            // actionMode is set back to null only in onDestroyActionMode, so this
                            // check prevents a second action mode while one is open.
                            if (actionMode == null) {
                                actionMode = getActivity().startActionMode(new ActionBarCallback());
                            }
                        }

                        multiSelect(position);
                    }
                }));


        fab = view.findViewById(R.id.fab);
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutManager.scrollToPosition(0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down shows the scroll-to-top button and scrolling up hides it; a zero
                // dy leaves it as it is.
                if (dy > 0) {
                    // Scrolling down
                    fab.show();
                } else if (dy < 0) {
                    // Scrolling up
                    fab.hide();
                }
            }
        });



        return view;
    }


    public boolean dir_exists(String dir_path) {
        boolean ret = false;
        File dir = new File(dir_path);
        // True only when the path exists and is a directory; a plain file with that name does not
        // count.
        if (dir.exists() && dir.isDirectory()) {
            ret = true;
        }
        return ret;
    }

    private void setupRecyclerViewImageAdapter() {
        // The adapter receives the current inFiles object, so the adapter's clearData empties this
        // same list.
        recyclerViewMediaAdapter = new RecyclerViewImageAdapter(inFiles, mcontext);
        recyclerView.setAdapter(recyclerViewMediaAdapter);
        bindView();
    }

    public void bindView() {
        try {
            recyclerViewMediaAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private ArrayList<File> getListFiles(File parentDir) {
        inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // Newer files come first: if a was modified at 200 and b at 100, compare(a, b)
                    // returns -1 and a is placed first. Returning -1, 1 or 0 directly avoids
                    // narrowing a long difference into an int.
                    return object1.lastModified() > object2.lastModified() ? -1 : (object1.lastModified() < object2.lastModified() ? 1 : 0);
                }
            });
        }
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a name ending in ".JPG" is left out.
                if (file.getName().endsWith(".jpg")) {
                    if (!inFiles.contains(file)) {
                        // files smaller than 1 KB are skipped
                        String atLeastOneKb = calculateFileSize(file.getAbsolutePath());

                        if (atLeastOneKb.equals("yes")) {
                            inFiles.add(file);
                        }
                    }
                }
            }
        }
        return inFiles;
    }

    /**
     * Same filtering and ordering as getListFiles, but the folder comes from validWhatsAppPath.
     * Each loop pass overwrites files, so only the listing of the last valid path is kept; with no
     * valid path, files stays null and an empty list is returned.
     */
    public ArrayList<File> getListFilesReservedSDCardIssue() {

        // A fresh list on every call, so earlier holders of inFiles, such as the adapter, keep
        // their old object.
        inFiles = new ArrayList<File>();
        File[] files = null;
        for (String whatsAppPath : validWhatsAppPath) {
            File parentDir = new File(whatsAppPath);
            files = parentDir.listFiles();
        }
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    return object1.lastModified() > object2.lastModified() ? -1 : (object1.lastModified() < object2.lastModified() ? 1 : 0);
                }
            });
        }
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg")) {
                    if (!inFiles.contains(file)) {
                        // files smaller than 1 KB are skipped
                        String atLeastOneKb = calculateFileSize(file.getAbsolutePath());

                        if (atLeastOneKb.equals("yes")) {
                            inFiles.add(file);
                        }
                    }
                }
            }
        }
        return inFiles;
    }

    public String calculateFileSize(String filepath) {
        File file = new File(filepath);
        long l = file.length();
        // l / 1024 is integer division done before the conversion to float, so 1023 bytes gives 0
        // and "no", while 1024 bytes gives 1 and "yes". A missing file has a length of 0 and gives
        // "no".
        float sizeKb = l / 1024;
        if (sizeKb == 0) {
            return "no";
        } else {
            return "yes";
        }
    }

    private void multiSelect(int position) {
        // Does nothing when no action mode is open, so taps recorded before a long press are never
        // counted.
        if (actionMode != null) {
            if (selectedIds.contains(position)) {

                // Boxing makes this remove by value; remove(position) with an int would remove by
                // index instead.
                selectedIds.remove(Integer.valueOf(position));

            } else {
                //if item is not selected then add it to selectedIds list.
                selectedIds.add(position);
            }


            // When the last item is deselected, the mode is finished, which runs
            // onDestroyActionMode and resets the selection state.
            if (selectedIds.size() > 0) {
                actionMode.setTitle(String.valueOf(selectedIds
                        .size()) + " selected"); //show selected item count on action mode.
            } else {

                actionMode.setTitle(""); //remove item count from action mode.
                actionMode.finish(); //hide action mode.
            }

            // Passes this same list object, so the adapter's later remapping edits it directly.
            recyclerViewMediaAdapter.setSelectedIds(selectedIds);
        }
    }

    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        // Asks the media scanner to index the new copy so that gallery apps can find it.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mcontext.sendBroadcast(scanFileIntent);
    }


    /**
     * Creates missing parent folders and the target file first, then copies the whole source with
     * a channel transfer. Copy errors are logged and thrown, as is an error while closing.
     */
    public void saveFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies from position 0 for the whole source size; FileOutputStream opened without
            // append truncates an existing target first, so no older bytes are left behind.
            destination.transferFrom(source, 0, source.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses the same clear-then-add order as the refresh listener, so the selection is remapped
        // against the files shown before the rescan.
        recyclerViewMediaAdapter.clearData();
        validWhatsAppPath = new ArrayList<>();
        for (String sdCardPath : sdCardPaths) {
            String sdCardUrl = sdCardPath + WHATSAPP_STATUSES_LOCATION;
            if (dir_exists(sdCardUrl)) {
                validWhatsAppPath.add(sdCardUrl);
            }
        }
        recyclerViewMediaAdapter.addFiles(getListFilesReservedSDCardIssue());
        // Scans a second time, which gives the slideshow its own list object built from the files
        // present at that moment.
        slideshowDialogFragment.notifySliderAdapter(getListFilesReservedSDCardIssue());
    }

    /**
     * Menu handler for the selection mode. Each path that ends the mode clears selectedIds both
     * here and in the adapter.
     */
    public final class ActionBarCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.toolbar_cab, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
            // Returns false because the menu is never changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_share:

                    boolean allSaved = true;
                    for (int i = 0; i < selectedIds.size(); i++) {
                        // Looks up each selected position in the adapter's current list to get the
                        // file to copy.
                        File mySelectedFile = recyclerViewMediaAdapter.getItem(selectedIds.get(i));
                        try {
                            // The first seven characters of a random UUID are put in front of the
                            // name, so saving the same status twice gives two different files.
                            String randomString = UUID.randomUUID().toString().substring(0, 7);
                            String filename = mySelectedFile.getName();

                            saveFile(mySelectedFile, new File(Environment.getExternalStorageDirectory().toString() + "/Status Saver Images/" + randomString + filename));
                            scanMedia(Environment.getExternalStorageDirectory().toString() + "/Status Saver Images/" + randomString + filename);

                        } catch (IOException e) {
                            e.printStackTrace();
                            allSaved = false;
                        }
                    }
                    // The success toast shows only when every copy was made.
                    Toast.makeText(mcontext, allSaved ? "Saved sucessfully.Available to gallery" : "Save failed", Toast.LENGTH_SHORT).show();

                    // Resets the selection here before finish; onDestroyActionMode then repeats
                    // the same reset.
                    isMultiSelect = false;
                    selectedIds = new ArrayList<>();
                    recyclerViewMediaAdapter.setSelectedIds(new ArrayList<>());
                    actionMode.finish();
                    return true;

                case R.id.action_delete:
                    // Returns right after showing the dialog; the actual work happens in the two
                    // button callbacks.
                    FancyAlertDialog.Builder alert = new FancyAlertDialog.Builder(mcontext)
                            .setTextTitle("DELETE?")
                            .setBody("Are you sure you want to delete?")
                            .setNegativeColor(R.color.purple)
                            .setNegativeButtonText("Cancel")
                            .setOnNegativeClicked(new FancyAlertDialog.OnNegativeClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    // Cancelling also reloads the list and ends the selection,
                                    // just as a completed delete does.
                                    dialog.dismiss();
                                    recyclerViewMediaAdapter.clearData();
                                    recyclerViewMediaAdapter.addFilesAfterDelete(getListFilesReservedSDCardIssue());
                                    isMultiSelect = false;
                                    selectedIds = new ArrayList<>();
                                    recyclerViewMediaAdapter.setSelectedIds(new ArrayList<>());
                                    actionMode.finish();
                                }
                            })
                            .setPositiveButtonText("Delete")
                            .setPositiveColor(R.color.colorAccent)
                            .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked() {

                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    // Positions are resolved through the adapter before its
                                    // clearData call below, so they still point at the files the
                                    // user selected.
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        try {
                                            File mySelectedFile = recyclerViewMediaAdapter.getItem(selectedIds.get(i));
                                            String mPath = mySelectedFile.getAbsolutePath();

                                            if (mySelectedFile.exists()) {
                                                boolean del = mySelectedFile.delete();
                                                if (del) {
                                                    // After a successful delete, the path is passed to
                                                    // the media scanner twice, once with an image MIME
                                                    // type and once with a video MIME type.
                                                    MediaScannerConnection.scanFile(mcontext,
                                                            new String[]{mPath, mPath},
                                                            new String[]{"image/jpg", "video/mp4"},
                                                            new MediaScannerConnection.MediaScannerConnectionClient() {
                                                                @Override
                                                                public void onMediaScannerConnected() {

                                                                }

                                                                @Override
                                                                public void onScanCompleted(String path, Uri uri) {

                                                                }
                                                            });
                                                }

                                            }

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    recyclerViewMediaAdapter.clearData();
                                    // addFilesAfterDelete does not remap the selection; the old
                                    // positions are then discarded by the reset that follows.
                                    recyclerViewMediaAdapter.addFilesAfterDelete(getListFilesReservedSDCardIssue());
                                    isMultiSelect = false;
                                    selectedIds = new ArrayList<>();
                                    recyclerViewMediaAdapter.setSelectedIds(new ArrayList<>());
                                    actionMode.finish();
                                }
                            })
                            .build();

                    alert.show();
                    return true;
                default:
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether from multiSelect emptying the selection or from
            // a menu action. Setting actionMode to null lets the next long press start a fresh
            // mode.
            actionMode = null;
            isMultiSelect = false;
            selectedIds = new ArrayList<>();
            recyclerViewMediaAdapter.setSelectedIds(new ArrayList<>());

        }
    }

}
