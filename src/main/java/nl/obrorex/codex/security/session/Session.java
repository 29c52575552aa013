/*
 * Describes a session's open and expiry state, its identifier, expiration date and a typed owner
 * lookup.
 */
package nl.obrorex.codex.security.session;

import java.util.Date;

public interface Session {

	boolean isOpen();
	boolean isExpired();

	String getId();
	Date getExpirationDate();

	<T> T getOwner(Class<T> clazz);
}
