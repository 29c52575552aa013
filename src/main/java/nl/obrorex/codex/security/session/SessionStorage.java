/*
 * Declares storing any session object, with a boolean result, and reading back a Session.
 */
package nl.obrorex.codex.security.session;

public interface SessionStorage
{
	boolean putSession(Object session);
	Session getSession();
}
