package com.google.android.gms.common.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play services' data buffer: loaded items, released by close(). */
public class DataBuffer<T> implements Iterable<T> {
    private List<T> items;

    public DataBuffer(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int i) {
        return items.get(i);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void close() {
        items = Collections.emptyList();
    }
}
