/*
 * Gson type token that keeps the full HashMap<String, OptionsVo> type at runtime for
 * deserializing.
 */
package app.xboard.ui;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.HashMap;

public final class OptionsVoHashMapType extends com.google.gson.reflect.TypeToken<HashMap<String, OptionsVo>> {
    public OptionsVoHashMapType(){
        // no-op
    }
}
