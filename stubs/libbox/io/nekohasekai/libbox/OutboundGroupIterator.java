// Stands in for the native core's iterator over OutboundGroup values.
package io.nekohasekai.libbox;

import java.util.Iterator;

public final class OutboundGroupIterator {
    private final Iterator<OutboundGroup> iterator;

    OutboundGroupIterator(Iterator<OutboundGroup> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public OutboundGroup next() {
        return iterator.next();
    }
}
