// Stand-in for the game's server, which is not rebuilt here: JSON through Jackson, as the app's own code reads it.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Objects read as LinkedHashMap, arrays as ArrayList, numbers as Integer, Long or Double. The
 * writer takes Map, Collection, String, Number, Boolean and null.
 */
final class Json {

    private static final ObjectMapper sMapper = new ObjectMapper();

    static Object parse(String text) {
        try {
            return sMapper.readValue(text, Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad JSON", e);
        }
    }

    static String write(Object value) {
        try {
            return sMapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
