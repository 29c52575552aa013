package nl.velbenix.nnq.utils;

/**
 * Jaro-Winkler string similarity, from Duke.
 */
public class JaroWinkler {
    /**
     * Returns 1.0 for equal strings, down to 0.0 for strings with nothing in common.
     */
    public static double similarity(String s1, String s2) {
        // Delegates unchanged to Duke's comparator, so scores match that library's.
        return no.priv.garshol.duke.comparators.JaroWinkler.similarity(s1, s2);
    }
}
