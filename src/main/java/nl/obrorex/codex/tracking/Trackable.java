/*
 * Declares an object that reports its own identifier of the generic Type.
 */
package nl.obrorex.codex.tracking;

public interface Trackable<Type>
{
	public abstract Type getTrackableIdentifier();
}
