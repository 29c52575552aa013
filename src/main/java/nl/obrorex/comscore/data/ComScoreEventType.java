package nl.obrorex.comscore.data;

/**
 * Event types defined by ComScore.
 */
public enum ComScoreEventType {
    /**
     * Selects whether sendEvent calls comScore.view or comScore.start.
     */
    START, VIEW
}
