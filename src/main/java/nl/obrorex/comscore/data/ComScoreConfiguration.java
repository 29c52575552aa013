package nl.obrorex.comscore.data;

import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;

public interface ComScoreConfiguration {
    public String getPublisherSecret();
    public Map<String, String> getLabels();

    /**
     * Decides whether an event of this type with these labels may be sent.
     */
    public boolean isAllowed(ComScoreEventType type, Map<String,String> labels);

    /**
     * Returns the customer C2 that is relevant to this event.
     */
    @Nullable
    public String getCustomerC2();

    /**
     * When null, the comScore pixel URL is left as it was.
     */
    @Nullable
    public String getPixelUrl();
}
