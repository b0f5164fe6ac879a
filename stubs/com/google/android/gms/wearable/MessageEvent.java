// Stand-in for Google Play services' Wear data layer: a message sent through the in-process link,
// as a WearableListenerService receives it.
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    /** The bytes sent, or null when none were. */
    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    @Override
    public String toString() {
        return "MessageEvent{path=" + path + ", bytes=" + (data == null ? 0 : data.length)
                + ", sourceNodeId=" + sourceNodeId + "}";
    }
}
