// Stands in for the native core's iterator over strings.
package io.nekohasekai.libbox;

import java.util.Iterator;

public final class StringIterator {
    private final Iterator<String> iterator;

    StringIterator(Iterator<String> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public String next() {
        return iterator.next();
    }
}
