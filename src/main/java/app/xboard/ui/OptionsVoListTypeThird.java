/*
 * Gson type token that keeps ArrayList<OptionsVo> at runtime, for deserializing yet another list.
 */
package app.xboard.ui;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.ArrayList;

public final class OptionsVoListTypeThird extends com.google.gson.reflect.TypeToken<ArrayList<OptionsVo>> {
    public OptionsVoListTypeThird(){
        // no-op
    }
}
