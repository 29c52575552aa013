/*
 * Fluent builder for one analytics event: setters return the builder for chaining, and send hands
 * the collected name, labels and provider on.
 */
package nl.obrorex.comscore.data;

import java.util.Map;

import nl.obrorex.comscore.scripting.VariableProvider;

public interface ComScoreEventBuilder {
    public ComScoreEventBuilder setName(String name);
    public ComScoreEventBuilder setVariableProvider(VariableProvider variableProvider);
    public ComScoreEventBuilder addLabel(String key, String value);
    public ComScoreEventBuilder addLabels(Map<String, String> labels);
    public void send();
}
