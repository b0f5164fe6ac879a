// Stand-in for Google Play services' Wear data layer: a stored data item (its Uri and content),
// kept in memory by the in-process link. It does not change once made.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap.putAll(dataMap);
    }

    public Uri getUri() {
        return uri;
    }

    /** A copy of the content, so that readers cannot change the stored item. */
    DataMap copyOfDataMap() {
        DataMap copy = new DataMap();
        copy.putAll(dataMap);
        return copy;
    }

    boolean hasSameContent(DataMap other) {
        return dataMap.equals(other);
    }

    @Override
    public String toString() {
        return "DataItem{uri=" + uri + ", dataMap=" + dataMap + "}";
    }
}
