package nl.obrorex.comscore.scripting;

/**
 * Interface to find distinct character ranges in a string.
 */
public interface CharacterRangeFinder {
    /**
     * Find a range of characters in the input starting at or after the specified from position.
     * @return A Range that describes a start and end position in the input, or null if no range could be found.
     */
    public CharacterRange find(String input, int fromPosition);
}
