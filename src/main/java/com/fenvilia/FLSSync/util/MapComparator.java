package com.fenvilia.FLSSync.util;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sorting and bounds of maps by key or by value. The min/max methods need a non-empty map.
 */
public class MapComparator {

    /**
     * Returns a copy that iterates in ascending key order.
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map) {
        return new TreeMap<>(map);
    }

    /**
     * first is the smallest key, second the largest.
     */
    public static <K extends Comparable<? super K>, V> Pair<K, K> minMaxByKey(Map<K, V> map) {
        return new Pair<>(Collections.min(map.keySet()), Collections.max(map.keySet()));
    }

    /**
     * first is the smallest value, second the largest.
     */
    public static <K, V extends Comparable<? super V>> Pair<V, V> minMaxByValue(Map<K, V> map) {
        return new Pair<>(Collections.min(map.values()), Collections.max(map.values()));
    }

}
