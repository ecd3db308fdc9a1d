/*
 * Gson type token that keeps ArrayList<OptionsVo> at runtime for deserializing lists.
 */
package app.xboard.ui;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.ArrayList;

public final class OptionsVoListType extends com.google.gson.reflect.TypeToken<ArrayList<OptionsVo>> {
    public OptionsVoListType(){
        // no-op
    }
}
