package nl.obrorex.comscore.scripting;

/**
 * A range of characters in a string: from is inclusive, to is exclusive.
 */
public class CharacterRange {
    private final int mFrom;
    private final int mTo;

    /**
     * Length is to - from, e.g. (2, 5) covers indices 2, 3 and 4.
     */
    public CharacterRange(int from, int to) {
        mFrom = from;
        mTo = to;
    }

    public int getFrom() {
        return mFrom;
    }

    public int getTo() {
        return mTo;
    }
}
