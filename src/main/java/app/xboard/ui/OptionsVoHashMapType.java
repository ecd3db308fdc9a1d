package app.xboard.ui;

import com.xb.xboardnext.vo.OptionsVo;

import java.util.HashMap;

/**
 * HashMap<String, OptionsVo> stays readable at runtime through the generic superclass.
 */
public final class OptionsVoHashMapType extends K4.a_2<HashMap<String, OptionsVo>> {
    public OptionsVoHashMapType(){
        // no-op
    }
}
