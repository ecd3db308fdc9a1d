/*
 * Gson type token that keeps List<? extends String> at runtime.
 */
package app.xboard.ui;

import java.util.List;

public final class StringListType extends com.google.gson.reflect.TypeToken<List<? extends String>> {
    public StringListType(){
        // no-op
    }
}
