/*
 * Formats durations given in seconds as short display strings.
 */
package nl.velbenix.nnq.utils.localization;

public class DateLocalizer {


    /**
     * Rounds up to whole seconds and prints minutes:seconds; the modulo drops whole hours. For
     * example, 125.3 becomes 126 and gives "2:06", and 3725 gives "2:05".
     */
    public static String getFromSeconds(float s) {
        long seconds = (long) Math.ceil(s);
        long l_seconds = seconds % 60;
        long l_minutes = (seconds - l_seconds) / 60;
        long minutes = l_minutes % 60;
        return String.format("%d:%02d", minutes, l_seconds);
    }

    /**
     * A null input gives an empty string. Under an hour the text counts whole minutes, otherwise
     * whole hours, both rounded down: 3599 gives 59 minutes and 7199 gives 1 hour.
     */
    public static String getTimeLeft(Integer time_left_in_seconds) {
        if(time_left_in_seconds == null) {
            return "";
        }
        int hours = time_left_in_seconds / 3600;
        if(hours == 0) {
            int minutes = time_left_in_seconds / 60;
            return String.format("nog %d min", minutes);
        } else {
            return String.format("nog %d uur", hours);
        }
    }

}
