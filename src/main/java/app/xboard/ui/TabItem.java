/*
 * Value holder for a tab's name, icon resource id and label, with equality and hashing over all
 * three fields.
 */
package app.xboard.ui;

/**
 * 标签页数据
 */
public final class TabItem {
    public final String name;
    public final int icon;
    public final String label;

    /**
     * The arguments come in the order icon, name, label, not in field order.
     */
    public TabItem(int icon, String name, String label) {
        this.name = name;
        this.icon = icon;
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TabItem) {
                TabItem other = (TabItem) o;
                if (name.equals(other.name) && icon == other.icon && label.equals(other.label)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Name and label must not be null, or this throws. For example, a name hash of 1, icon 2
        // and label hash 3 give (1*31+2)*31+3 = 1026, which fits equals because all three fields
        // are used.
        int result = (name.hashCode() * 31 + icon) * 31;
        return label.hashCode() + result;
    }

    @Override
    public final String toString() {
        return D2.a_2.o(new StringBuilder("TabItem(name=").append(name).append(", icon=").append(icon).append(", label="), label,
                ')');
    }
}
