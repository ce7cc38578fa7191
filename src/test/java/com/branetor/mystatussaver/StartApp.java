package com.branetor.mystatussaver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branetor.mystatussaver.activity.MainActivity;
import com.branetor.mystatussaver.adapter.RecyclerViewImageAdapter;
import com.branetor.mystatussaver.adapter.RecyclerViewVideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, on the status files of the folder named by
 * -Dstatuses, prints what each page shows and writes a screenshot of each page under target/.
 * Run with: mvn test -Dtest=StartApp -Dstatuses=folder (the name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // An unset -Dstatuses or a name that is not a folder fails the run here.
        for (File file : new File(System.getProperty("statuses")).listFiles()) {
            // COPY_ATTRIBUTES keeps the modified times the app sorts by.
            Files.copy(file.toPath(), new File(statuses, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        String[] pages = {"images", "videos"};
        for (int page = 0; page < pages.length; page++) {
            pager.setCurrentItem(page, false);
            // Three seconds for Glide's first loads.
            run(3000);
            // Glide fades each image in as the window is drawn: draw once, let the fade run, draw again.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            run(600);
            System.out.println("Title: " + activity.getSupportActionBar().getTitle() + ", page: " + pager.getAdapter().getPageTitle(page));
            RecyclerView grid = (RecyclerView) activity.findViewById(page == 0 ? R.id.imagegallery : R.id.videogallery);
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                File file = page == 0 ? ((RecyclerViewImageAdapter) grid.getAdapter()).getItem(i)
                        : ((RecyclerViewVideoAdapter) grid.getAdapter()).getItem(i);
                System.out.println("  " + file.getName());
            }
            Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screenshot));
            // Relative to the working directory. FileOutputStream does not create target/, which a
            // Maven build already has.
            File png = new File("target/screenshot-" + pages[page] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getPath());
        }
    }

    /** Lets the main looper run with the clock advancing while Glide's threads finish their loads. */
    private static void run(int millis) throws InterruptedException {
        // Runs in 100 ms steps; 3000 gives 30 steps and about 600 ms of real sleep.
        for (int waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Idling the looper does not wait for Glide's background threads; the real sleep gives
            // them time.
            Thread.sleep(20);
        }
    }
}
