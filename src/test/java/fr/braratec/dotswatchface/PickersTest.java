/*
 * Drives four picker activities under Robolectric. Each test builds the launching intent with that
 * picker's extras and starts the activity through start. It then checks through focused that only
 * the row for the current value has the full-alpha look. Finally it taps a row through pick and
 * reads the chosen value from the result intent. The application picker test first registers
 * launcher activities with the shadow package manager, so the picker has entries to list.
 */
package fr.braratec.dotswatchface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import fr.braratec.dotswatchface.activity.ApplicationPickerActivity;
import fr.braratec.dotswatchface.activity.ColorPickerActivity;
import fr.braratec.dotswatchface.activity.DateFormatPickerActivity;
import fr.braratec.dotswatchface.activity.DimenPickerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Each watch picker focuses the current value and returns the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Read from the Robolectric application, so the expected colours and labels come from the same
     * resources the pickers resolve.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void colorPicker() {
        // Values travel as an array resource id, but labels travel as already-resolved strings.
        // The current colour bright_pink must be focused as "Pink", and tapping row 1 must return
        // the bright_green value.
        Intent intent = new Intent()
                .putExtra("extra.color_values", R.array.bright_colors_values_array)
                .putExtra("extra.color_labels", resources.getStringArray(R.array.bright_colors_labels_array))
                .putExtra("extra.color_current", resources.getColor(R.color.bright_pink, null));
        Activity picker = start(ColorPickerActivity.class, intent);
        assertEquals(List.of("Pink"), focused(picker));
        assertEquals(resources.getColor(R.color.bright_green, null), pick(picker, 1).getIntExtra("extra.picked_color", 0));
    }

    @Test
    public void dimenPicker() {
        // The current value 8 is at index 3 of the values, so "D" is focused. Tapping position 1
        // must return 6, the value at index 1, which shows that the dimen picker answers with the
        // value and not the row index.
        Intent intent = new Intent()
                .putExtra("extra.dimen_labels", new String[] {"A", "B", "C", "D", "E"})
                .putExtra("extra.dimen_values", new int[] {5, 6, 7, 8, 9})
                .putExtra("extra.dimen_icons", R.array.dimen_icons_array)
                .putExtra("extra.dimen_current", 8);
        Activity picker = start(DimenPickerActivity.class, intent);
        assertEquals(List.of("D"), focused(picker));
        assertEquals(6, pick(picker, 1).getIntExtra("extra.picked_dimen", -1));
    }

    @Test
    public void dateFormatPicker() {
        // Only the current index is passed. The label expected at index 4 is today's date
        // formatted as MM/dd, so the labels are rendered from the current date. Tapping row 1
        // returns the index 1 itself.
        Activity picker = start(DateFormatPickerActivity.class, new Intent().putExtra("extra.date_format_current", 4));
        assertEquals(List.of(new SimpleDateFormat("MM/dd").format(new Date())), focused(picker));
        assertEquals(1, pick(picker, 1).getIntExtra("extra.picked_date_format", -1));
    }

    @Test
    public void applicationPicker() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The apps are registered out of alphabetical order. Tapping position 0 must still return
        // "Alpha", so the picker lists apps by label, and the current app is matched by its label
        // "Charlie".
        for (String name : new String[] {"Charlie", "Alpha", "Bravo"}) {
            ComponentName component = new ComponentName("com.example." + name, "com.example.Main");
            packages.addActivityIfNotPresent(component).nonLocalizedLabel = name;
            packages.addIntentFilterForActivity(component, launcher);
        }
        Activity picker = start(ApplicationPickerActivity.class, new Intent().putExtra("extra.application_current", "Charlie"));
        assertEquals(List.of("Charlie"), focused(picker));
        assertEquals("Alpha", pick(picker, 0).getStringExtra("extra.picked_application"));
    }

    /**
     * Every picker gets the setting-name extra here, so the tests need not add it. setup() runs
     * the activity through create, start and resume before the list is settled.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        Activity picker = Robolectric.buildActivity(type, intent.putExtra("extra.setting_name", "Setting")).setup().get();
        Hosts.idle();
        return picker;
    }

    /** Labels of the rows in the focused look (full alpha); the others are dimmed. */
    private static List<String> focused(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.listView);
        List<String> labels = new ArrayList<>();
        for (TextView label : Hosts.find(list, TextView.class)) {
            // Only an alpha of exactly 1f counts as focused. Any other alpha, including a row that
            // is partly faded, counts as dimmed.
            if (label.getAlpha() == 1f) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** Taps the row at this position and returns the picker's result. */
    private static Intent pick(Activity picker, int position) {
        Hosts.row((RecyclerView) picker.findViewById(R.id.listView), position).performClick();
        // Asserting RESULT_OK first means a tap that ends without an OK result fails here, rather
        // than showing up as a default extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }
}
