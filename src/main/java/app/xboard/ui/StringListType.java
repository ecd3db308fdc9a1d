package app.xboard.ui;

import java.util.List;

/**
 * Subclassing keeps List<? extends String> readable at runtime through getGenericSuperclass.
 */
public final class StringListType extends K4.a_2<List<? extends String>> {
    public StringListType(){
        // no-op
    }
}
