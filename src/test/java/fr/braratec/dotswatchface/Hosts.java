/*
 * Static helpers shared by the Robolectric tests, all run on the main looper. Asynchronous
 * data-layer calls are made to finish by idle, which runs the tasks queued on the main looper, so
 * the one-element arrays that callbacks fill are set before they are read. The drawing helpers
 * render a view into a bitmap. The pixel helpers then count, compare or read what was drawn,
 * matching colours channel by channel with a tolerance.
 */
package fr.braratec.dotswatchface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fr.braratec.watchfacelibrary.WearUtils;
import fr.braratec.watchfacelibrary.settings.DotsGridTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part under Robolectric, for the start runs and the tests: services kept alive, the
 * phone screen opened for the watch, frames drawn and saved, views looked up.
 */
final class Hosts {

    static void idle() {
        // Runs every task posted to the main looper so far, so posted callbacks have finished
        // before the caller reads their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits in real time for the next minute when this one ends within 15 seconds: the face and
     * the preview read the real clock, and their digits then hold still while a test reads them.
     */
    static void awayFromAMinuteChange() {
        // For example, at 47.5 s past the minute 12,500 ms are left, which is under 15,000, so the
        // method sleeps 12,600 ms into the next minute.
        long leftInMinute = 60000 - System.currentTimeMillis() % 60000;
        if (leftInMinute < 15000) {
            try {
                Thread.sleep(leftInMinute + 100); // SystemClock.sleep would only move Robolectric's clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone-side and watch-side listener services, alive as the host keeps them. */
    static void startListeners() {
        Robolectric.setupService(MessageListenerService.class);
        Robolectric.setupService(WatchListenerService.class);
    }

    /** A connected client of the data layer, on the application. */
    static GoogleApiClient client() {
        // Each call builds and connects a fresh client, and config and nodeId each use their own.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        return client;
    }

    /** The watch face's configuration as the data layer holds it. */
    static DataMap config() {
        // A one-element array lets the anonymous callback hand back the map; it stays null if the
        // callback has not run when idle returns.
        final DataMap[] config = new DataMap[1];
        WearUtils.fetchDataConfig(client(), new WearUtils.DataMapCallback() {
            @Override
            public void onDataMap(DataMap dataMap) {
                config[0] = dataMap;
            }
        });
        idle();
        return config[0];
    }

    /** The id of the data layer's node, which the Wear companion passes as PEER_ID. */
    static String nodeId() {
        final String[] id = new String[1];
        Wearable.NodeApi.getLocalNode(client()).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult result) {
                id[0] = result.getNode().getId();
            }
        });
        idle();
        return id[0];
    }

    /** The phone screen as the Wear companion opens it; a null peer is a phone with no watch. */
    static DotsWatchfaceActivity startPhone(String peerId) {
        return openPhone(peerId).get();
    }

    /** The same, with the controller that takes the screen through the rest of its life. */
    static ActivityController<DotsWatchfaceActivity> openPhone(String peerId) {
        // A null peerId is stored as a null extra, which the screen treats as having no watch.
        Intent intent = new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
        // setup takes the activity through create, start, resume and becoming visible; idle then
        // runs whatever those steps posted.
        ActivityController<DotsWatchfaceActivity> screen = Robolectric.buildActivity(DotsWatchfaceActivity.class, intent).setup();
        idle();
        return screen;
    }

    /** The row at this position, scrolled into view a row at a time, as a user scrolls. */
    static View row(RecyclerView list, int position) {
        // Visits every earlier position in turn; for example, row(list, 3) jumps to 0, 1, 2 and
        // then 3, so rows bind in the order a scroll binds them.
        for (int shown = 0; shown < position; shown++) {
            jump(list, shown);
        }
        return jump(list, position);
    }

    /** The row at this position, scrolled straight into view, as a fling down the list does. */
    static View jump(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // A measure and layout at the list's own size make the holder for the position exist;
        // findViewHolderForAdapterPosition finds no holder for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Draws the view as the host draws a frame. */
    static Bitmap draw(View view) {
        // The bitmap takes the view's size, so the view must already be laid out with a nonzero
        // width and height, which createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        // The file goes under target, relative to the working directory, and that folder must
        // already exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /**
     * The time drawn by a grid of the default density in a size by size square, read from the dots
     * lit in this colour: "HH:MM", with ? for a digit that matches none.
     */
    static String readTime(Bitmap bitmap, int size, int color) {
        StringBuilder time = new StringBuilder();
        // Four digits start at columns 6, 11, 18 and 23, each four columns wide and seven rows
        // tall from row 13; the colon follows the second digit.
        for (int startColumn : new int[] { 6, 11, 18, 23 }) {
            StringBuilder dots = new StringBuilder();
            for (int row = 13; row <= 19; row++) {
                // Rows are joined by "|" into the same pattern form as DotsGridTest.DIGITS, whose
                // index in that array is the digit.
                dots.append(row > 13 ? "|" : "");
                for (int column = startColumn; column < startColumn + 4; column++) {
                    // Dot centres of 33 dots with a spacing ratio of 1.
                    int x = size * (2 + 2 * column) / 67;
                    int y = size * (2 + 2 * row) / 67;
                    dots.append(near(bitmap.getPixel(x, y), color) ? '#' : '.');
                }
            }
            int digit = Arrays.asList(DotsGridTest.DIGITS).indexOf(dots.toString());
            // A pattern not found in DIGITS gives -1, which is written as ?.
            time.append(digit < 0 ? "?" : String.valueOf(digit)).append(startColumn == 11 ? ":" : "");
        }
        return time.toString();
    }

    /** Whether the pixel has the colour, but for the rounding of overlapping glows. */
    static boolean near(int pixel, int color) {
        // All four bytes, alpha included, must lie within 12 of each other; for example,
        // 0xFF204060 and 0xFF2A4060 differ by 10 in red and count as near.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >>> shift & 0xff) - (color >>> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** How many pixels differ between two frames of the same size. */
    static int changed(Bitmap before, Bitmap after) {
        int changed = 0;
        // Walks over the size of before, so after must be at least as large.
        for (int x = 0; x < before.getWidth(); x++) {
            for (int y = 0; y < before.getHeight(); y++) {
                changed += before.getPixel(x, y) != after.getPixel(x, y) ? 1 : 0;
            }
        }
        return changed;
    }

    /** How many pixels of (near) this colour lie in the area. */
    static int count(Bitmap bitmap, int color, Rect area) {
        int count = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    count++;
                }
            }
        }
        return count;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root comes before its children, depth-first, so the list is in pre-order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
