// Stands in for the native core's outbound group (a selector or urltest outbound and its members).
package io.nekohasekai.libbox;

import java.util.List;

/**
 * Only isExpand can be set in this stub; the other fields are fixed when it is built, unlike
 * gomobile classes, which give exported fields setters.
 */
public final class OutboundGroup {
    private final String tag;
    private final String type;
    private final boolean selectable;
    private final String selected;
    private final List<OutboundGroupItem> items;
    private boolean isExpand;

    OutboundGroup(String tag, String type, boolean selectable, String selected, List<OutboundGroupItem> items) {
        this.tag = tag;
        this.type = type;
        this.selectable = selectable;
        this.selected = selected;
        this.items = items;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public String getSelected() {
        return selected;
    }

    public boolean getIsExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public OutboundGroupItemIterator getItems() {
        return new OutboundGroupItemIterator(items.iterator());
    }
}
