/*
 * Declares session creation that delivers the new Session through a Callback instead of a return
 * value.
 */
package nl.obrorex.codex.security.session;

import nl.obrorex.codex.lang.Callback;

public interface SessionFactory
{
	void createSession(Callback<Session> callback);
}
