/*
 * Robolectric tests that write fake status files into the statuses folder of the emulated external
 * storage, start MainActivity on them, and drive it with synthetic touches sent to the window.
 * Between touches the main looper is idled by hand. The tests check which files each grid lists
 * and in what order, the long-press selection mode, saving and deleting the selection, the
 * slideshow, the pull-to-refresh band and the scroll-to-top button. A file written after start()
 * is not listed until a refresh.
 */
package com.branetor.mystatussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.branetor.mystatussaver.activity.MainActivity;
import com.branetor.mystatussaver.adapter.RecyclerViewImageAdapter;
import com.branetor.mystatussaver.adapter.RecyclerViewVideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Every byte of the file is set to the name's length, so a.jpg and b.jpg hold the same byte
     * value and differ only in size, such as 2048 against 3000 bytes in the save test.
     */
    private File status(String name, int size, int minutesOld) throws IOException {
        statuses.mkdirs();
        File file = new File(statuses, name);
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) name.length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Ages the file by minutesOld minutes; for example, 30 sets it 1,800,000 ms before now.
        // The L suffix keeps the product in long arithmetic.
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60_000L);
        return file;
    }

    private void start() {
        // setup() drives the activity through create, start and resume. The 300 ms idle then runs
        // the work the views posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(300);
    }

    private void idle(int millis) {
        // Advances the main looper's clock and runs every task that falls due in that span, such
        // as a long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RecyclerView grid() {
        return (RecyclerView) activity.findViewById(R.id.imagegallery);
    }

    /**
     * Works only for the image grid, because it casts the adapter to RecyclerViewImageAdapter.
     */
    private List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((RecyclerViewImageAdapter) grid.getAdapter()).getItem(i).getName());
        }
        return names;
    }

    /** Delivers one touch event to the window at the given point of the view. */
    private void touch(View view, int action, float x, float y, long downTime) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are window-relative: the view's window position plus the offset inside it.
        // The event then travels the whole hierarchy from the decor view, as a real finger's touch
        // would.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void listsBigJpgStatusesNewestFirst() throws IOException {
        // The sizes straddle a limit: the 1024-byte middle.jpg is expected but the 1023-byte
        // tiny.jpg is not, and neither are the .mp4 and .txt files. The rest sort by age: 1, 10,
        // then 30 minutes.
        status("old.jpg", 2048, 30);
        status("new.jpg", 2048, 1);
        status("middle.jpg", 1024, 10);
        status("tiny.jpg", 1023, 5);
        status("clip.mp4", 4096, 2);
        status("note.txt", 4096, 3);
        start();
        assertEquals(Arrays.asList("new.jpg", "middle.jpg", "old.jpg"), names(grid()));
    }

    private void press(View view, float x, float y, int holdMillis) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, downTime);
        // The hold decides the gesture: 1000 ms passes the default 500 ms long-press timeout,
        // while 50 ms ends as a tap.
        idle(holdMillis);
        touch(view, MotionEvent.ACTION_UP, x, y, downTime);
        idle(300);
    }

    private void press(int position, int holdMillis) {
        View cell = grid().getLayoutManager().findViewByPosition(position);
        press(cell, cell.getWidth() / 2f, cell.getHeight() / 2f, holdMillis);
    }

    /** Puts a finger down on the grid at fromY and moves it to toY in steps; returns its down time. */
    private long drag(int fromY, int toY) {
        long downTime = SystemClock.uptimeMillis();
        touch(grid(), MotionEvent.ACTION_DOWN, 100, fromY, downTime);
        // Uses six equal moves, so drag(20, 200) passes y = 50, 80, 110, 140, 170 and 200,
        // crossing the touch slop partway rather than in one jump.
        for (int step = 1; step <= 6; step++) {
            touch(grid(), MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 6f, downTime);
            idle(20);
        }
        return downTime;
    }

    private CharSequence modeTitle() {
        ActionBarContextView bar = (ActionBarContextView) activity.findViewById(R.id.action_context_bar);
        // Returns null when no contextual bar is showing, so assertNull means the selection mode
        // never started or has ended.
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getTitle() : null;
    }

    @Test
    public void longPressAndTapsSelectAndEndTheMode() throws IOException {
        status("a.jpg", 2048, 3);
        status("b.jpg", 2048, 2);
        start();
        // The third column of the first row holds no cell: a long press there selects nothing.
        press(grid(), grid().getWidth() * 5 / 6f, 20, 1000);
        assertNull(modeTitle());
        // A long press on the first cell starts the mode with one item. Later short taps toggle
        // cells, and clearing both cells ends the mode.
        press(0, 1000);
        assertEquals("1 selected", modeTitle());
        View cell = grid().getLayoutManager().findViewByPosition(0);
        assertEquals(0.6f, cell.findViewById(R.id.gridImageView).getAlpha(), 0.001f);
        assertTrue(((CheckBox) cell.findViewById(R.id.checkbox)).isChecked());
        press(1, 50);
        assertEquals("2 selected", modeTitle());
        press(0, 50);
        press(1, 50);
        assertNull(modeTitle());
    }

    @Test
    public void saveCopiesTheSelectedFilesAndEndsTheMode() throws IOException {
        File a = status("a.jpg", 2048, 3);
        status("b.jpg", 3000, 2);
        start();
        press(0, 1000);
        press(1, 50);
        // The share action is what saves here. Each copy in Status Saver Images is matched to its
        // source by dropping the first 7 characters of its name, and the bytes of the two must be
        // equal.
        activity.findViewById(R.id.action_share).performClick();
        idle(300);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Status Saver Images").listFiles();
        assertEquals(2, saved.length);
        for (File copy : saved) {
            File original = new File(statuses, copy.getName().substring(7));
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        }
        // The source file stays, so saving copies rather than moves.
        assertTrue(a.exists());
        assertEquals("Saved sucessfully.Available to gallery", ShadowToast.getTextOfLatestToast());
        assertNull(modeTitle());
    }

    @Test
    public void saveAfterARefreshCopiesTheFileThatWasSelected() throws IOException {
        File a = status("a.jpg", 2048, 3);
        status("b.jpg", 2048, 2);
        status("c.jpg", 2048, 1);
        start();
        // Newest first, the grid is c, b, a, so position 1 is b.jpg. a.jpg sits last and is
        // deleted before the refresh.
        press(1, 1000);
        a.delete();
        // drag returns the down time that the release needs to form one gesture with it. The
        // downward pull from the top triggers a refresh.
        touch(grid(), MotionEvent.ACTION_UP, 100, 200, drag(20, 200));
        idle(300);
        activity.findViewById(R.id.action_share).performClick();
        idle(300);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Status Saver Images").listFiles();
        assertEquals(1, saved.length);
        assertEquals("b.jpg", saved[0].getName().substring(7));
    }

    @Test
    public void saveOfAVanishedStatusSaysItFailed() throws IOException {
        File a = status("a.jpg", 2048, 3);
        start();
        press(0, 1000);
        a.delete();
        activity.findViewById(R.id.action_share).performClick();
        idle(300);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
    }

    private void deleteFirstAndAnswer(int button) throws IOException {
        // b.jpg is newer, so it is the first cell, which gets selected and deleted.
        status("a.jpg", 2048, 3);
        status("b.jpg", 2048, 2);
        start();
        press(0, 1000);
        activity.findViewById(R.id.action_delete).performClick();
        idle(300);
        // The FancyAlertDialog stub builds a plain AlertDialog, so the shadow can find it and
        // press a button by its DialogInterface id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(300);
    }

    @Test
    public void confirmedDeleteRemovesTheSelectedFile() throws IOException {
        deleteFirstAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(statuses, "b.jpg").exists());
        assertEquals(Arrays.asList("a.jpg"), names(grid()));
        assertNull(modeTitle());
    }

    @Test
    public void cancelledDeleteKeepsTheFiles() throws IOException {
        deleteFirstAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(statuses, "b.jpg").exists());
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(grid()));
        assertNull(modeTitle());
    }

    @Test
    public void tapOpensTheSlideshowOnTheTappedImage() throws IOException {
        status("a.jpg", 2048, 3);
        status("b.jpg", 2048, 2);
        status("c.jpg", 2048, 1);
        start();
        // After a refresh the grid hands the slideshow the very list its adapter holds.
        touch(grid(), MotionEvent.ACTION_UP, 100, 200, drag(20, 200));
        idle(300);
        press(1, 50);
        // The pager opens on the tapped index 1 and holds all 3 files.
        DialogFragment slideshow = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        ViewPager pager = slideshow.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(slideshow.getDialog().isShowing());
        // Coming back to the app empties and reloads that list; the open slideshow keeps its pages.
        controller.pause().resume();
        idle(300);
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void refreshDragShowsANewStatusAndHidesTheIndicator() throws IOException {
        status("a.jpg", 2048, 3);
        start();
        status("b.jpg", 2048, 1);
        assertEquals(Arrays.asList("a.jpg"), names(grid()));
        ViewGroup swipe = (ViewGroup) activity.findViewById(R.id.main_swipe);
        // Index 1 is the refresh band, because the stub adds it after the inflated child in
        // onFinishInflate.
        View indicator = swipe.getChildAt(1);
        long downTime = drag(20, 200);
        // The band shows while the finger is still down, before onRefresh runs on release.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        touch(grid(), MotionEvent.ACTION_UP, 100, 200, downTime);
        idle(300);
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(grid()));
        // The stub hides the band only through setRefreshing(false) or a cancelled drag, so this
        // checks that the finished refresh turns the band off.
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void fabBringsTheFirstImageBackToTheTop() throws IOException {
        // Creates thirty statuses, from s0, the newest at 0 minutes, down to s29 at 29 minutes,
        // which is enough to scroll.
        for (int i = 0; i < 30; i++) {
            status("s" + i + ".jpg", 2048, i);
        }
        start();
        View fab = activity.findViewById(R.id.fab);
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        // An upward drag from y 300 to 20 scrolls the grid down. The 1000 ms idle lets any fling
        // settle.
        touch(grid(), MotionEvent.ACTION_UP, 100, 20, drag(300, 20));
        idle(1000);
        GridLayoutManager layoutManager = (GridLayoutManager) grid().getLayoutManager();
        assertTrue(layoutManager.findFirstCompletelyVisibleItemPosition() > 2);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        idle(300);
        assertEquals(0, layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void videosPageListsOnlyMp4StatusesNewestFirst() throws IOException {
        status("old.mp4", 4096, 3);
        status("new.mp4", 4096, 1);
        status("photo.jpg", 2048, 2);
        start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle(300);
        RecyclerView videos = (RecyclerView) activity.findViewById(R.id.videogallery);
        RecyclerViewVideoAdapter adapter = (RecyclerViewVideoAdapter) videos.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("new.mp4", adapter.getItem(0).getName());
        assertEquals("old.mp4", adapter.getItem(1).getName());
        // Both videos are laid out as cells, and the image grid still lists only the .jpg file.
        assertEquals(2, videos.getChildCount());
        assertEquals(Arrays.asList("photo.jpg"), names(grid()));
    }
}
