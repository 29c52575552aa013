/*
 * Declares a tracker keyed by an identifier: start or stop tracking it, or record one track event
 * for it.
 */
package nl.obrorex.codex.tracking;

public interface Tracker<Identifier extends Object>
{
	public abstract void startTracking(Identifier identifier);
	public abstract void stopTracking(Identifier identifier);
	public abstract void track(Identifier identifier);
}
