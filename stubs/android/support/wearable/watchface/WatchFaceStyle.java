// Stand-in for the Wearable support library's WatchFaceStyle: the values a watch face asks the
// system for (peek card mode, background visibility, system time, tap events), kept as given.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final int cardPeekMode;
    private final int backgroundVisibility;
    private final boolean showSystemUiTime;
    private final boolean acceptsTapEvents;

    WatchFaceStyle(int cardPeekMode, int backgroundVisibility, boolean showSystemUiTime, boolean acceptsTapEvents) {
        this.cardPeekMode = cardPeekMode;
        this.backgroundVisibility = backgroundVisibility;
        this.showSystemUiTime = showSystemUiTime;
        this.acceptsTapEvents = acceptsTapEvents;
    }

    @Override
    public String toString() {
        return "WatchFaceStyle{cardPeekMode=" + cardPeekMode + ", backgroundVisibility=" + backgroundVisibility
                + ", showSystemUiTime=" + showSystemUiTime + ", acceptsTapEvents=" + acceptsTapEvents + "}";
    }

    public static class Builder {
        private int cardPeekMode;
        private int backgroundVisibility;
        private boolean showSystemUiTime = true;
        private boolean acceptsTapEvents;

        /**
         * The service is ignored here; the library's Builder records its component name in the
         * built style.
         */
        public Builder(Service service) {
        }

        /** Card peek mode. */
        public Builder setCardPeekMode(int mode) {
            cardPeekMode = mode;
            return this;
        }

        /** Background visibility of peeking cards. */
        public Builder setBackgroundVisibility(int visibility) {
            backgroundVisibility = visibility;
            return this;
        }

        /** Whether the system draws its own time. */
        public Builder setShowSystemUiTime(boolean show) {
            showSystemUiTime = show;
            return this;
        }

        /** Whether the face receives tap events. */
        public Builder setAcceptsTapEvents(boolean accepts) {
            acceptsTapEvents = accepts;
            return this;
        }

        /** Builds the style. */
        public WatchFaceStyle build() {
            return new WatchFaceStyle(cardPeekMode, backgroundVisibility, showSystemUiTime, acceptsTapEvents);
        }
    }
}
