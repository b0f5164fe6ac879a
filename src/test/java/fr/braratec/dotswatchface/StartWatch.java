/*
 * Brings up the Wear side in the host's order. The listener services start first, then the watch
 * face is drawn into watch-face.png, then the stored configuration is printed. Last, the settings
 * activity's rows are printed and its window is drawn into watch-settings.png.
 */
package fr.braratec.dotswatchface;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the Wear app as the Wear host does: the watch face with its engine and the listener
 * services, then its settings screen. Run with: mvn -B test -Dtest=StartWatch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWatch {

    @Test
    public void run() throws Exception {
        Hosts.startListeners();
        WatchFaceHost watchFace = new WatchFaceHost();
        Hosts.save(watchFace.draw(), "watch-face.png");

        System.out.println("Watch face config: " + Hosts.config());

        Activity settings = Robolectric.buildActivity(DotsWatchFaceSettingsActivity.class).setup().get();
        // The list is settled before its rows are read by position.
        Hosts.idle();
        RecyclerView list = settings.findViewById(R.id.listView);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            TextView label = Hosts.row(list, position).findViewById(R.id.label);
            // Each label holds a setting's name and value on two lines. The newline is turned into
            // " = ", so "Date\nOff" prints as "Date = Off".
            System.out.println("Watch setting: " + label.getText().toString().replace("\n", " = "));
        }
        Hosts.save(Hosts.draw(settings.getWindow().getDecorView()), "watch-settings.png");
    }
}
