/*
 * Logs three events through trackDetailed, collects the messages Robolectric captured under the
 * FirebaseAnalytics tag, and compares them as one list. This shows which parameter pairs make it
 * into each logged event.
 */
package fr.braratec.dotswatchface.tracking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import fr.braratec.dotswatchface.tracking.EventTracker.*;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @Test
    public void eachParameterPairIsSentOnlyWhenBothHalvesArePresent() {
        // The parameters form two pairs: category with item name, and content type with content.
        // The empty item name drops the category pair, and the null content type drops the content
        // pair. The null category drops the name "colors", while the error type still carries its
        // content "boom".
        EventTracker.trackDetailed(TrackerEvent.OPENED, ItemCategory.CATEGORY, "colors", ContentType.VALUE, "cyan");
        EventTracker.trackDetailed(TrackerEvent.DONATE, ItemCategory.CATEGORY, "", null, "cyan");
        EventTracker.trackDetailed(TrackerEvent.FREE, null, "colors", ContentType.ERROR, "boom");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) logged.add(item.msg);
        assertEquals(List.of(
                "logEvent activity_opened {content=cyan, content_type=value, item_category=category, item_name=colors}",
                "logEvent version_donate {}",
                "logEvent version_free {content=boom, content_type=error}"), logged);
    }
}
