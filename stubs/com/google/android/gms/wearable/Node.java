// Stand-in for Google Play services' Wear data layer: a device on the link. Inside one process
// there is only one, which plays both phone and watch.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Node{id=" + id + "}";
    }
}
