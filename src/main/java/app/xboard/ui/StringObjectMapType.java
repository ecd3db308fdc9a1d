package app.xboard.ui;

import java.util.Map;

/**
 * Subclassing keeps Map<String, Object> readable at runtime through getGenericSuperclass.
 */
public final class StringObjectMapType extends K4.a_2<Map<String, Object>> {
    public StringObjectMapType(){
        // no-op
    }
}
