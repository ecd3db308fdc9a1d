package app.xboard.ui;

import java.util.Map;

public final class StringObjectMapTypeFifth extends K4.a_2<Map<String, Object>> {
    public StringObjectMapTypeFifth(){
        // no-op
    }
}
