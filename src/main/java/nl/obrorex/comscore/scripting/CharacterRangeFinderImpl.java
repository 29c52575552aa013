package nl.obrorex.comscore.scripting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation to find distinct character ranges in a string.
 */
public class CharacterRangeFinderImpl implements CharacterRangeFinder {
    private static final Logger sLogger = LoggerFactory.getLogger(CharacterRangeFinderImpl.class);

    /**
     * Find a range of characters in the input starting at or after the specified from position.
     * @param input The input string in which characters will be searched.
     * @param fromPosition The position to start searching from.
     * @return A Range that describes a start and end position in the input, or null if no range could be found.
     */
    @Override
    public CharacterRange find(String input, int fromPosition) {
        CharacterRange result = null;
        int start_index = input.indexOf('[', fromPosition);

        if (start_index != -1) {
            int end_index = input.indexOf(']', start_index);
            // An unclosed '[' gives null, so the caller keeps the rest of the input unchanged.
            if (end_index == -1) {
                sLogger.error(String.format("no end bracket for event \"%s\" at index %d", input, start_index));
            }
            else if (end_index - start_index < 2) {
                sLogger.error(String.format("empty tag for event \"%s\" at index %d", input, start_index));
            }
            else {
                // Example: in "x[ab]" the brackets are at 1 and 4, which gives range 2..4, the
                // text "ab".
                result = new CharacterRange(start_index + 1, end_index); // exclude the brackets
            }
        }

        return result;
    }

}
