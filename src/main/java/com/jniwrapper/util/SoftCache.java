/*
 * Maps keys to values held through SoftReference, so the garbage collector may drop a value when
 * memory is short. Every read and write goes through one HashMap under the cache's monitor. A key
 * whose value was collected stays in that map but reads as absent.
 */
package com.jniwrapper.util;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held by soft references: a value may be dropped when memory runs low,
 * and then reads as absent.
 */
public class SoftCache extends AbstractMap {
    private final Map map = new HashMap();

    public SoftCache() {
    }

    public synchronized Object get(Object key) {
        SoftReference ref = (SoftReference) map.get(key);
        // A null result means either that there is no entry or that its value was collected.
        return ref == null ? null : ref.get();
    }

    public synchronized Object put(Object key, Object value) {
        SoftReference old = (SoftReference) map.put(key, new SoftReference(value));
        // Returns the previous value, or null if there was none or it was collected.
        return old == null ? null : old.get();
    }

    public synchronized Object remove(Object key) {
        SoftReference old = (SoftReference) map.remove(key);
        return old == null ? null : old.get();
    }

    /**
     * Builds a snapshot of the live values only, so changes to the returned set do not reach the
     * cache, and AbstractMap methods built on entrySet, such as size, see only live entries.
     */
    public synchronized Set entrySet() {
        Set entries = new HashSet();
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object value = ((SoftReference) entry.getValue()).get();
            if (value != null) {
                entries.add(new SimpleEntry(entry.getKey(), value));
            }
        }
        return entries;
    }
}
