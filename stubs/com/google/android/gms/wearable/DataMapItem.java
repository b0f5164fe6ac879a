// Stand-in for Google Play services' Wear data layer: reads a data item's content as a DataMap,
// inside one process. The map is the reader's own copy.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.copyOfDataMap());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
