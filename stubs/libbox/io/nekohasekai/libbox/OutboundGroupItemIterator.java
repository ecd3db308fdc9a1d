// Stands in for the native core's iterator over OutboundGroupItem values.
package io.nekohasekai.libbox;

import java.util.Iterator;

public final class OutboundGroupItemIterator {
    private final Iterator<OutboundGroupItem> iterator;

    OutboundGroupItemIterator(Iterator<OutboundGroupItem> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public OutboundGroupItem next() {
        return iterator.next();
    }
}
