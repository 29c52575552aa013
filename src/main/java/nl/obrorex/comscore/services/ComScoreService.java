/*
 * Sends START and VIEW events to the comScore analytics library as a singleton bean. event returns
 * a builder that gathers a name, labels and an optional VariableProvider; send passes them to
 * sendEvent, which validates the configuration, merges the name, configuration labels and event
 * labels, substitutes bracketed variables and then calls comScore.view or comScore.start. The
 * library is configured once in onAfterInject, and its customer C2 is global state, so sendEvent
 * swaps it under a static lock for each event and puts the old value back.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.utils.TransmissionMode;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.data.ComScoreEventBuilder;
import nl.obrorex.comscore.data.ComScoreEventType;
import nl.obrorex.comscore.scripting.VariableParser;
import nl.obrorex.comscore.scripting.VariableProvider;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope= EBean.Scope.Singleton)
public class ComScoreService {
    private final static Logger sLogger = LoggerFactory.getLogger(ComScoreService.class);
    /**
     * Static, so every instance, including the singleton subclass, serializes the global customer
     * C2 swap.
     */
    private final static Object sCustomerC2Lock = new Object();
    @SuppressWarnings("unused")
    @RootContext protected Context mRootContext;


    /**
     * Runs once after injection, so mRootContext must already be set; it hands the library the
     * application context, keeps live transmission on, disables offline transmission and keeps the
     * session alive.
     */
    @AfterInject
    protected void onAfterInject() {
        comScore.setAppContext(mRootContext.getApplicationContext());

        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DISABLED);
        comScore.setKeepAliveEnabled(true);
    }

    /**
     * Fails fast with a RuntimeException when the secret or the label map is null; customer C2 and
     * pixel URL may be null.
     */
    private void validateConfiguration(ComScoreConfiguration configuration) {
        if (configuration.getPublisherSecret() == null) {
            throw new RuntimeException("publisher secret must be set");
        }
        if (configuration.getLabels() == null) {
            throw new RuntimeException("labels cannot be null");
        }
    }

    /**
     * Later maps win: overrides replace equal keys from configurationLabels. Capacity is the sum
     * of both sizes plus one.
     */
    private static HashMap<String, String> combineLabels(
        Map<String, String> configurationLabels,
        Map<String, String> overrides) {
        int max_labels = configurationLabels.size() + overrides.size() + 1;

        HashMap<String, String> result = new HashMap<String, String>(max_labels);
        result.putAll(configurationLabels);
        result.putAll(overrides);
        return result;
    }

    /**
     * Runs every label value through VariableParser while keys stay unchanged; values must not be
     * null. With ComscoreVariableProvider("home"), the value "app.[action]" becomes "app.home",
     * while an unknown "[x]" stays "[x]".
     */
    public static HashMap<String, String> parseLabels(
        Map<String, String> input,
        VariableProvider variableProvider) {
        HashMap<String, String> output = new HashMap<String, String>(input.size());
        for (Map.Entry<String, String> entry : input.entrySet()) {
            String value = VariableParser.parse(entry.getValue(), variableProvider);
            output.put(entry.getKey(), value);
        }
        return output;
    }

    @Background
    protected void sendEvent(
        ComScoreConfiguration configuration,
        ComScoreEventType type,
        String name,
        Map<String, String> labels,
        @Nullable VariableProvider variableProvider) {
        validateConfiguration(configuration);

        // A null pixel URL leaves the library's current URL as it was.
        if (configuration.getPixelUrl() != null) {
            comScore.setPixelURL(configuration.getPixelUrl());
        }

        comScore.setPublisherSecret(configuration.getPublisherSecret());
        VariableProvider default_variable_provider = new ComscoreVariableProvider(name);

        // Precedence is event labels over configuration labels over the built-in name label: a
        // configuration label name=app replaces the event name, and an event label name=home
        // replaces both.
        HashMap<String, String> name_label = new HashMap<String, String>(1);
        name_label.put("name", name);
        HashMap<String, String> combined_labels = combineLabels(name_label, configuration.getLabels());
        combined_labels = combineLabels(combined_labels, labels);
        HashMap<String, String> parsed_labels = parseLabels(combined_labels, default_variable_provider);

        // If set, use the external variable provider to parse the labels again.
        if (variableProvider != null) {
            parsed_labels = parseLabels(combined_labels, variableProvider);
        }

        // Temporarily override the customer C2 for submitting this event. Held under one lock, so
        // events sent at the same time do not swap each other's C2.
        synchronized (sCustomerC2Lock) {
            String old_c2 = comScore.getCustomerC2();
            comScore.setCustomerC2(configuration.getCustomerC2());

            // Only VIEW and START exist, so each type reaches exactly one library call.
            switch (type) {
                case VIEW:
                    comScore.view(parsed_labels);
                    break;
                case START:
                    comScore.start(parsed_labels);
                    break;
            }

            // Restore the previous customer C2.
            comScore.setCustomerC2(old_c2);
        }

        // Logs the name after merging and substitution, which may differ from the name argument.
        String parsed_name = parsed_labels.get("name");
        if (parsed_name != null) {
            sLogger.debug(String.format("event %s: '%s'", type.toString(), parsed_name));
        } else {
            sLogger.debug(String.format("event %s", type.toString()));
        }
    }

    /**
     * Collects event data until send; it keeps no state in the service, so each call to event
     * gives an independent builder.
     */
    private class EventBuilder implements ComScoreEventBuilder {
        private final Map<String, String> mLabels = new HashMap<String, String>();
        private String mName;
        private VariableProvider mVariableProvider;
        private final ComScoreConfiguration mConfiguration;
        private final ComScoreEventType mType;

        public EventBuilder(ComScoreConfiguration configuration, ComScoreEventType type) {
            mConfiguration = configuration;
            mType = type;
        }

        @Override
        public ComScoreEventBuilder setName(String name) {
            mName = name;
            return this;
        }

        @Override
        public ComScoreEventBuilder setVariableProvider(VariableProvider provider) {
            mVariableProvider = provider;
            return this;
        }

        @Override
        public ComScoreEventBuilder addLabel(String key, String value) {
            mLabels.put(key, value);
            return this;
        }

        @Override
        public ComScoreEventBuilder addLabels(Map<String, String> labels) {
            mLabels.putAll(labels);
            return this;
        }

        @Override
        public void send() {
            // Calling through ComScoreService.this lets the singleton subclass's override run the
            // send on a background thread.
            ComScoreService.this.sendEvent(mConfiguration, mType, mName, mLabels, mVariableProvider);
        }
    }

    /**
     * Configuration and type are fixed per builder.
     */
    public ComScoreEventBuilder event(ComScoreConfiguration configuration, ComScoreEventType type) {
        return new EventBuilder(configuration, type);
    }
}
