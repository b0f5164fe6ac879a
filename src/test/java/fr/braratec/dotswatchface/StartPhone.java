/*
 * Starts the phone activity for the data layer's node, with the message listener service already
 * set up. It saves a drawing of the activity's window as phone.png and prints one line for each
 * row of every RecyclerView in that window. describe tells rows apart by which widget they contain
 * and prints that widget's current value.
 */
package fr.braratec.dotswatchface;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the phone app as Android would, opened by the Wear companion for the watch of the data
 * layer's node. Run with: mvn -B test -Dtest=StartPhone
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPhone {

    @Test
    public void run() throws Exception {
        // The listener service is set up first, so it already exists when the activity starts for
        // the node.
        Robolectric.setupService(MessageListenerService.class);
        DotsWatchfaceActivity activity = Hosts.startPhone(Hosts.nodeId());

        View screen = activity.getWindow().getDecorView();
        Hosts.save(Hosts.draw(screen), "phone.png");

        for (RecyclerView list : Hosts.find(screen, RecyclerView.class)) {
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                System.out.println(describe(Hosts.row(list, position)));
            }
        }
    }

    /**
     * The checks run in a fixed order: preview, seek bar, check box, then spinner. A row with none
     * of these falls through to the "More applications" line, which is read from textView_label
     * instead of textView.
     */
    private static String describe(View row) {
        TextView caption = row.findViewById(R.id.textView);
        if (row.findViewById(R.id.previewWidget) != null) {
            return "Preview";
        } else if (row.findViewById(R.id.seekBar) != null) {
            // The seek bar's progress is printed as an index into the colours, not as a colour
            // value.
            return "Setting: " + caption.getText() + " = colour index " + ((SeekBar) row.findViewById(R.id.seekBar)).getProgress();
        } else if (row.findViewById(R.id.checkbox) != null) {
            CheckBox checkBox = row.findViewById(R.id.checkbox);
            // A check box row takes its caption from the check box's own text, not from textView.
            return "Setting: " + checkBox.getText() + " = " + checkBox.isChecked();
        } else if (row.findViewById(R.id.spinner) != null) {
            return "Setting: " + caption.getText() + " = " + ((Spinner) row.findViewById(R.id.spinner)).getSelectedItem();
        }
        return "More applications: " + ((TextView) row.findViewById(R.id.textView_label)).getText();
    }
}
