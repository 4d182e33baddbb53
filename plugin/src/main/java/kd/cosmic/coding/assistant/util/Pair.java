package kd.cosmic.coding.assistant.util;

public class Pair<K, V> {
    public K key;
    public V value;

    @Override
    public String toString() {
        // A null value shows only the key, e.g. "a". Otherwise it shows "a (1)".
        return value == null ? String.valueOf(key) : key + " (" + value + ")";
    }
}
