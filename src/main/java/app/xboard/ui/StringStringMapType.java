/*
 * Gson type token that keeps Map<String, ? extends String> at runtime.
 */
package app.xboard.ui;

import java.util.Map;

public final class StringStringMapType extends com.google.gson.reflect.TypeToken<Map<String, ? extends String>> {
    public StringStringMapType(){
        // no-op
    }
}
