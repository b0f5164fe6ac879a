package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {

    @Test
    public void showsSettingsRows() {
        Intent intent = new Intent().putExtra("android.support.wearable.watchface.extra.PEER_ID", "local-node");
        ActivityController<DotsWatchfaceActivity> controller = Robolectric.buildActivity(DotsWatchfaceActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
