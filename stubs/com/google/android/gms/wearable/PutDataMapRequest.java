// Stand-in for Google Play services' Wear data layer: builds a DataMap to store at a path through
// the in-process link.
package com.google.android.gms.wearable;

public final class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** The request holds the map's content as it is now. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap);
    }
}
