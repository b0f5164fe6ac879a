/*
 * Checks the IndexUtils lookups: each returns the index of the first equal string, or of the first
 * equal colour in a TypedArray resource, and returns 0 when nothing matches.
 */
package fr.braratec.watchfacelibrary.util;

import static org.junit.Assert.assertEquals;

import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.braratec.watchfacelibrary.R;

@RunWith(RobolectricTestRunner.class)
public class IndexUtilsTest {

    @Test
    public void stringAndColorLookupsTakeTheFirstMatchElseZero() {
        String[] labels = {"No application", "Maps", "Fit", "Maps"};
        // "Maps" sits at 1 and at 3; the first match wins.
        assertEquals(1, IndexUtils.indexOfString(labels, "Maps"));
        // This 0 is the no-match fallback, not a match of "No application", which also sits at 0.
        assertEquals(0, IndexUtils.indexOfString(labels, "Gmail"));
        TypedArray colors = RuntimeEnvironment.getApplication().getResources()
                .obtainTypedArray(R.array.bright_colors_values_array);
        assertEquals(2, IndexUtils.indexOfColor(colors, 0xFFFFEA00)); // bright_yellow
        // An unlisted colour also falls back to 0 rather than -1.
        assertEquals(0, IndexUtils.indexOfColor(colors, 0xFF123456));
    }
}
