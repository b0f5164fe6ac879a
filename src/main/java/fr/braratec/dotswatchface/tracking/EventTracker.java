package fr.braratec.dotswatchface.tracking;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import fr.braratec.dotswatchface.DotsWatchFace;

/**
 * Static helper that sends events to the application-wide analytics instance, with optional item
 * and content parameter pairs.
 */
public final class EventTracker {

    public enum ContentType {

        VALUE("value"),
        ERROR("error"),
        EXCEPTION("exception");

        private final String value;

        private ContentType(final String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum ItemCategory {

        CATEGORY("category");

        private final String value;

        private ItemCategory(final String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum TrackerEvent {

        OPENED("activity_opened"),
        DONATE("version_donate"),
        FREE("version_free"),
        ACTION_DONATE ("action_donate");

        /**
         * Read directly as event.value by logEvent, since this enum exposes no accessor.
         */
        private final String value;

        private TrackerEvent(final String value) {
            this.value = value;
        }
    }

    /**
     * Logs an event without parameters.
     *
     * @param event The event to track
     */
    public static void track(final TrackerEvent event) {
        // With item and content all null, the event is sent with an empty parameter bundle.
        EventTracker.trackDetailed(event, null, null, null, null);
    }

    /**
     * Logs an event with optional item and content parameters.
     *
     * @param event The event to track
     */
    public static void trackDetailed(final TrackerEvent event, final ItemCategory itemCategory, final String itemName, final ContentType contentType, final String content) {
        EventTracker.logEvent(event, itemCategory, itemName, contentType, content);
    }

    /**
     * Standard method to log a {@link TrackerEvent}
     *
     * @param event The event to track
     * @param itemCategory The item category, sent along with the item name
     * @param itemName The item name
     * @param contentType The content type, sent along with the content
     * @param content The content
     */
    private static void logEvent(final TrackerEvent event, final ItemCategory itemCategory, final String itemName, final ContentType contentType, final String content) {

        final Bundle params = new Bundle();
        // A pair is sent only when both halves are present; a category with a null or empty name
        // sends neither key, and the same holds for content.
        if (itemCategory != null && !TextUtils.isEmpty(itemName)) {
            params.putString("item_category", itemCategory.value());
            params.putString("item_name", itemName);
        }
        if (contentType != null && !TextUtils.isEmpty(content)) {
            params.putString("content_type", contentType.value());
            params.putString("content", content);
        }

        // Requires DotsWatchFace.getInstance() and its analytics to be non-null before the first
        // event, or this throws NullPointerException.
        DotsWatchFace.getInstance().getAnalytics().logEvent(event.value, params);

        Log.e("AppTracker", "TRACKER : " + DotsWatchFace.getInstance().getAnalytics());
    }
}
