package app.xboard.ui;

import java.util.List;
import java.util.Map;

/**
 * Subclassing keeps this type argument readable at runtime through getGenericSuperclass.
 */
public final class StringMapListType extends K4.a_2<List<? extends Map<String, ? extends String>>> {
    public StringMapListType(){
        // no-op
    }
}
