package app.xboard.ui;

import java.util.Map;

public final class StringStringMapType extends K4.a_2<Map<String, ? extends String>> {
    public StringStringMapType(){
        // no-op
    }
}
