package fr.braratec.dotswatchface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric, for the start runs and the tests: services kept alive, the
 * phone screen opened for the watch, frames drawn and saved, views looked up.
 */
final class Hosts {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone-side and watch-side listener services, alive as the host keeps them. */
    static void startListeners() {
        Robolectric.setupService(MessageListenerService.class);
        Robolectric.setupService(WatchListenerService.class);
    }

    /** The id of the data layer's node, which the Wear companion passes as PEER_ID. */
    static String nodeId() {
        final String[] id = new String[1];
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        Wearable.NodeApi.getLocalNode(client).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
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
        Intent intent = new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
        DotsWatchfaceActivity activity = Robolectric.buildActivity(DotsWatchfaceActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The row at this position, scrolled into view a row at a time, as a user scrolls. */
    static View row(RecyclerView list, int position) {
        for (int shown = 0; shown <= position; shown++) {
            list.scrollToPosition(shown);
            idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Draws the view as the host draws a frame. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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
