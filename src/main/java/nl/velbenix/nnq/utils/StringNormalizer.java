package nl.velbenix.nnq.utils;

import java.text.Normalizer;
import java.util.Locale;

public class StringNormalizer {
    private static final Locale sDutch = new Locale("nl", "NL");

    /**
     * Lower-cases the text, strips diacritics, turns punctuation into spaces and collapses
     * whitespace, so "Café  d'Anvers!" becomes "cafe d anvers".
     */
    public static String normalizeDutch(String text) {
        // Lower-casing uses Dutch rules. NFD then splits an accented letter such as "é" into "e"
        // plus a combining mark, which the next line removes.
        String result = Normalizer.normalize(text.toLowerCase(sDutch), Normalizer.Form.NFD);
        result = result.replaceAll("\\p{M}", "");
        result = result.replaceAll("\\p{P}", " ");
        return result.replaceAll("\\s+", " ").trim();
    }
}
