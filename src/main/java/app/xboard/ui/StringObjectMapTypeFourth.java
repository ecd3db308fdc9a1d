package app.xboard.ui;

import java.util.Map;

public final class StringObjectMapTypeFourth extends K4.a_2<Map<String, Object>> {
    public StringObjectMapTypeFourth(){
        // no-op
    }
}
