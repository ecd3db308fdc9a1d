/*
 * Gson type token that keeps a list of string-to-string maps at runtime, for a second use.
 */
package app.xboard.ui;

import java.util.List;
import java.util.Map;

public final class StringMapListTypeAlt extends com.google.gson.reflect.TypeToken<List<? extends Map<String, ? extends String>>> {
    public StringMapListTypeAlt(){
        // no-op
    }
}
