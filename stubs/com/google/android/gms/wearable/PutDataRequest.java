// Stand-in for Google Play services' Wear data layer: content to store at a path, handed to
// DataApi.putDataItem of the in-process link.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    final String path;
    final DataMap dataMap = new DataMap();

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap.putAll(dataMap);
    }

    @Override
    public String toString() {
        return "PutDataRequest{path=" + path + ", dataMap=" + dataMap + "}";
    }
}
