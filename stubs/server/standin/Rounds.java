// Stand-in for the game's server, which is not rebuilt here: its question set, answers and scores.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;

/**
 * Rounds are kept as the JSON maps the app reads: {id, plays: [...]} (round D also time_a/b).
 * Answer keys appear in a play only once that player has sent them.
 */
final class Rounds {

    // The values application.config hands out (the defaults of the app's GameSettings).
    static final int A_POINTS = 1, A_TIME = 15, C_HINT_TIME = 5, C_HINT_PENALTY = 1, C_POINTS = 5, C_TIME = 30,
            D_TIME = 90, D_POINTS = 2, D_PENALTY = 1;
    static final String DELIMITER = "|~|";

    private static final String[][] A = {
        {"Wat is de hoofdstad van Nederland?", "Amsterdam", "Den Haag", "Rotterdam", "Utrecht"},
        {"Hoeveel provincies heeft Nederland?", "12", "10", "11", "13"},
        {"Welke rivier stroomt langs Nijmegen?", "De Waal", "De Maas", "De IJssel", "De Schelde"},
        {"Welke kleur heeft de middelste baan van de Nederlandse vlag?", "Wit", "Rood", "Blauw", "Oranje"},
        {"Wie schilderde De Nachtwacht?", "Rembrandt", "Vermeer", "Van Gogh", "Frans Hals"},
    };
    private static final String[][] C = {
        {"FIETS", "twee wielen", "trappers", "bel", "stuur"},
        {"MOLEN", "wind", "wieken", "meel", "Kinderdijk"},
    };
    private static final String[][] D = {
        {"Hoe heet de koning van Nederland?", "Willem-Alexander" + DELIMITER + "Willem Alexander"},
        {"Wat is de hoofdstad van België?", "Brussel"},
        {"Hoeveel poten heeft een spin?", "8" + DELIMITER + "acht"},
        {"Op welke dag is het Koningsdag?", "27 april"},
        {"Welk metaal heeft het scheikundig symbool Fe?", "IJzer"},
    };
    private static final List<String> A_ANSWERS = Arrays.asList("RIGHT", "WRONG_1", "WRONG_2", "WRONG_3", "TIMEOUT", "QUIT");
    private static final List<String> CD_ANSWERS = Arrays.asList("RIGHT", "WRONG", "PASS", "TIMEOUT", "QUIT");

    private Rounds() {
    }

    static Map<String, Object> create(String round, IntSupplier ids) {
        List<Object> plays = new ArrayList<>();
        String[][] set = "ROUND_A".equals(round) ? A : "ROUND_C".equals(round) ? C : D;
        for (String[] q : set) {
            Map<String, Object> play = new LinkedHashMap<>();
            play.put("id", ids.getAsInt());
            if (set == A) {
                play.put("question", q[0]);
                play.put("right", q[1]);
                play.put("wrong_1", q[2]);
                play.put("wrong_2", q[3]);
                play.put("wrong_3", q[4]);
            } else if (set == C) {
                play.put("letters", shuffle(q[0], (Integer) play.get("id")));
                play.put("answer", q[0]);
                for (int i = 1; i <= 4; i++) play.put("hint_" + i, q[i]);
            } else {
                play.put("question", q[0]);
                play.put("answer", q[1]);
            }
            plays.add(play);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", ids.getAsInt());
        result.put("plays", plays);
        return result;
    }

    private static String shuffle(String word, int seed) {
        List<Character> letters = new ArrayList<>();
        for (char c : word.toCharArray()) letters.add(c);
        Collections.shuffle(letters, new Random(seed));
        StringBuilder out = new StringBuilder();
        for (char c : letters) out.append(c);
        return out.toString().equals(word) ? word.substring(1) + word.charAt(0) : out.toString();
    }

    /**
     * Stores one player's posted answers (x is "a" or "b") in the round, or returns an error message
     * and changes nothing. Plays missing from the post count as QUIT.
     */
    @SuppressWarnings("unchecked")
    static String submit(String round, Map<String, Object> stored, Map<String, Object> posted, String x) {
        Map<Object, Map<String, Object>> sent = new LinkedHashMap<>();
        if (posted.get("plays") instanceof List) {
            for (Object o : (List<Object>) posted.get("plays")) {
                if (o instanceof Map) sent.put(String.valueOf(((Map<String, Object>) o).get("id")), (Map<String, Object>) o);
            }
        }
        boolean is_a = "ROUND_A".equals(round);
        String result_key = is_a ? "answer_" + x : "answer_" + x + "_result";
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> play : plays(stored)) {
                Map<String, Object> in = sent.get(String.valueOf(play.get("id")));
                Object result = in == null || in.get(result_key) == null ? "QUIT" : in.get(result_key);
                if (pass == 0) {
                    if (!(is_a ? A_ANSWERS : CD_ANSWERS).contains(result)) return "Onbekend antwoord: " + result;
                    continue;
                }
                play.put(result_key, result);
                if (!is_a) play.put("answer_" + x, in == null || in.get("answer_" + x) == null ? "" : String.valueOf(in.get("answer_" + x)));
                if (!"ROUND_D".equals(round)) play.put("time_" + x, time(in == null ? null : in.get("time_" + x)));
            }
        }
        if ("ROUND_D".equals(round)) stored.put("time_" + x, time(posted.get("time_" + x)));
        return null;
    }

    private static Double time(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> plays(Map<String, Object> round) {
        return (List<Map<String, Object>>) (List<?>) round.get("plays");
    }

    /** The app's GameScoreUtils total for one player: (A + C) x D over the rounds that player has scores for. */
    static int total(Map<String, Object> a, Map<String, Object> c, Map<String, Object> d, String x) {
        int score_a = score(a, x, 'A');
        if (score_a == -1) return 0;
        int score_c = score(c, x, 'C');
        if (score_c == -1) return score_a;
        int score_d = score(d, x, 'D');
        return score_d == -1 ? score_a + score_c : (score_a + score_c) * score_d;
    }

    /** A round's score as RoundScoreUtils computes it, -1 while unknown. */
    static int score(Map<String, Object> round, String x, char kind) {
        if (round == null) return -1;
        int score = 0, gain = 0, loss = 0;
        for (Map<String, Object> play : plays(round)) {
            Object result = play.get(kind == 'A' ? "answer_" + x : "answer_" + x + "_result");
            if (result == null) return -1;
            boolean right = "RIGHT".equals(result);
            if (kind == 'A') {
                score += right ? A_POINTS : 0;
            } else if (kind == 'C') {
                Object time = play.get("time_" + x);
                float time_left = time == null ? 0f : ((Number) time).floatValue();
                int penalty = 0;
                if (!(time_left < 0f)) {
                    float time_taken = C_TIME - time_left;
                    int hints = (int) Math.floor((double) time_taken / C_HINT_TIME);
                    penalty = C_HINT_PENALTY * Math.min(3, Math.max(0, hints));
                }
                score += Math.max(0, (right ? C_POINTS : 0) - penalty);
            } else {
                if (right) gain += D_POINTS;
                else if ("WRONG".equals(result)) loss += D_PENALTY;
            }
        }
        return kind == 'D' ? Math.max(1, gain - loss) : score;
    }
}
