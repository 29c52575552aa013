package nl.obrorex.comscore.scripting;

/**
 * Class to parse and replace a pre-defined set of global variables in a string. The variable
 * definitions LabelVariable and EventVariable should be used for this.
 */
public class VariableParser {
    /**
     * Parse the input string.
     * @param input String containing variables.
     * @param variableProvider Implementation of a VariableProvider that will retrieve the replacement variable values.
     */
    public static String parse(String input, VariableProvider variableProvider) {
        CharacterRangeFinder range_finder = new CharacterRangeFinderImpl();
        StringBuilder output = new StringBuilder(input.length());
        int offset = 0;

        // Runs at least once, so empty input still produces "" through the remainder branch.
        do {
            CharacterRange range = range_finder.find(input, offset);
            if (range == null) {
                // add the remainder of the label to the result
                String skipped = input.substring(offset, input.length());
                output.append(skipped);
                offset = input.length();
            }
            else {
                if (range.getFrom() > offset) {
                    // add the skipped portion of the label to the result
                    String skipped = input.substring(offset, range.getFrom() - 1);
                    output.append(skipped);
                }

                // Example: "a[action]b" gives range 2..8 and the name "action". With "view" as its
                // value, the output is "aviewb".
                String variable_name = input.substring(range.getFrom(), range.getTo());
                String variable_value = variableProvider.getVariable(variable_name);

                if (variable_value != null) {
                    // append the variable value instead of its name
                    output.append(variable_value);
                } else {
                    // append the variable name that we could not resolve
                    output.append("[");
                    output.append(variable_name);
                    output.append("]");
                }

                offset = range.getTo() + 1; // continue after the current range and the skipped brackets
            }
        }
        while (offset < input.length());

        return output.toString();
    }
}
