/*
 * Persists a session keyed by its id, with an optional expiry date and an owning User, and exposes
 * it through an external Session interface.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Session implements nl.obrorex.codex.security.session.Session
{
    @DatabaseField(id = true)
    private String session_id;

    @DatabaseField
    private Date   expire_date;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User   user;


    @Override
    public String getId()
    {
        return session_id;
    }


    @Override
    public boolean isOpen()
    {
        return !isExpired();
    }


    /**
     * A null expiry never expires; otherwise the session expires once that date is before now.
     */
    @Override
    public boolean isExpired()
    {
        return this.getExpirationDate() == null ? false : getExpirationDate().before(new Date());
    }


    @Override
    public Date getExpirationDate()
    {
        return expire_date;
    }


    /**
     * Returns the user when the requested type can hold a User, e.g. User.class or Object.class;
     * any other type gets null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getOwner(Class<T> inOwnerType)
    {
        return (T) (inOwnerType.isAssignableFrom(User.class) ? user : null);
    }
}
