/*
 * Gson type token that keeps Map<String, Object> at runtime.
 */
package app.xboard.ui;

import java.util.Map;

public final class StringObjectMapTypeFifth extends com.google.gson.reflect.TypeToken<Map<String, Object>> {
    public StringObjectMapTypeFifth(){
        // no-op
    }
}
