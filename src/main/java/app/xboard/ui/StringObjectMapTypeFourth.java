/*
 * Gson type token that keeps Map<String, Object> at runtime.
 */
package app.xboard.ui;

import java.util.Map;

public final class StringObjectMapTypeFourth extends com.google.gson.reflect.TypeToken<Map<String, Object>> {
    public StringObjectMapTypeFourth(){
        // no-op
    }
}
