// Stand-in for Google Play services' Wear data layer: the key/value content of data items and
// messages on the in-process link. It holds ints, strings and string arrays, in insertion order,
// and turns into bytes and back with its own simple encoding.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DataMap {
    private static final int NULL = 0;
    private static final int INT = 1;
    private static final int STRING = 2;
    private static final int STRING_ARRAY = 3;

    /**
     * Keys keep insertion order here. The library's DataMap keeps them in a HashMap, with no set
     * order.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putStringArray(String key, String[] value) {
        map.put(key, value == null ? null : value.clone());
    }

    public String[] getStringArray(String key) {
        Object value = map.get(key);
        return value instanceof String[] ? ((String[]) value).clone() : null;
    }

    /** The stored value: an Integer, a String, a String[] (a copy), or null. */
    public Object get(String key) {
        Object value = map.get(key);
        return value instanceof String[] ? ((String[]) value).clone() : value;
    }

    public void putAll(DataMap other) {
        for (Map.Entry<String, Object> entry : other.map.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof String[] ? ((String[]) value).clone() : value);
        }
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /** The keys in insertion order; a copy, so the map may change while it is walked. */
    public Set<String> keySet() {
        return new LinkedHashSet<>(map.keySet());
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(map.size());
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    out.writeByte(INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof String) {
                    out.writeByte(STRING);
                    out.writeUTF((String) value);
                } else if (value instanceof String[]) {
                    String[] strings = (String[]) value;
                    out.writeByte(STRING_ARRAY);
                    out.writeInt(strings.length);
                    for (String string : strings) {
                        out.writeBoolean(string != null);
                        if (string != null) {
                            out.writeUTF(string);
                        }
                    }
                } else {
                    out.writeByte(NULL);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e); // cannot happen in memory
        }
    }

    /** Reads back what toByteArray wrote; other bytes give an IllegalArgumentException. */
    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = in.readUTF();
                int type = in.readByte();
                if (type == INT) {
                    dataMap.map.put(key, in.readInt());
                } else if (type == STRING) {
                    dataMap.map.put(key, in.readUTF());
                } else if (type == STRING_ARRAY) {
                    String[] strings = new String[in.readInt()];
                    for (int j = 0; j < strings.length; j++) {
                        strings[j] = in.readBoolean() ? in.readUTF() : null;
                    }
                    dataMap.map.put(key, strings);
                } else if (type == NULL) {
                    dataMap.map.put(key, null);
                } else {
                    throw new IOException("unknown value type " + type);
                }
            }
            if (in.available() > 0) {
                throw new IOException("bytes left after the last entry");
            }
        } catch (IOException | NegativeArraySizeException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return dataMap;
    }

    /** Same keys with the same values, in any order; string arrays compare by content. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataMap) || ((DataMap) other).map.size() != map.size()) {
            return false;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Map<String, Object> otherMap = ((DataMap) other).map;
            if (!otherMap.containsKey(entry.getKey())
                    || !Objects.deepEquals(entry.getValue(), otherMap.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            hash += entry.getKey().hashCode()
                    ^ (value instanceof String[] ? Arrays.hashCode((String[]) value) : Objects.hashCode(value));
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            Object value = entry.getValue();
            text.append(entry.getKey()).append('=')
                    .append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
        }
        return text.append('}').toString();
    }
}
