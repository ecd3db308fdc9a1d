package app.xboard.ui;

import java.util.Map;

/**
 * Same type argument as StringObjectMapType, held in its own class.
 */
public final class StringObjectMapTypeSecond extends K4.a_2<Map<String, Object>> {
    public StringObjectMapTypeSecond(){
        // no-op
    }
}
