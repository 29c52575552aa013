/*
 * Stores login sessions in the local SQLite database. getSession returns the stored session with
 * the latest expire_date, or null when none exists or the query throws. putSession with a REST
 * response persists its JSON data as a session row, and putSession(null) deletes all session rows.
 * Both writes return whether they succeeded, which the session factories and SessionDestroyer use
 * to choose between success and failure callbacks.
 */
package nl.velbenix.nnq.security;

import android.content.Context;

import java.sql.SQLException;

import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.security.session.SessionStorage;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.sqlite.JsonSqlitePersister;
import nl.velbenix.nnq.rest.NnqRestResponse;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class SessionStorageImpl implements SessionStorage
{
    private static final Logger sLogger = LoggerFactory.getLogger(SessionStorageImpl.class);

    @RootContext protected Context mContext;

    private DatabaseHelper mDatabaseHelper;

    @AfterInject
    public void onAfterInject()
    {
        // Every get and put uses this helper, so it must be set before them; AfterInject runs once
        // the context has been injected.
        mDatabaseHelper = DatabaseHelper.getHelper(mContext);
    }

    @Override
    public Session getSession()
    {
        try
        {
            // Sorting by expire_date descending and taking the first row means that with rows
            // expiring at 100 and 200, the one at 200 is returned.
            return mDatabaseHelper.getDao(nl.velbenix.nnq.models.Session.class).queryBuilder().orderBy("expire_date", false).queryForFirst();
        }
        catch (Exception e)
        {
        }

        return null;
    }

    @Override
    public boolean putSession(Object session)
    {
        boolean didPutSession = false;
        if (session != null)
        {
            // Any non-null argument must be an NnqRestResponse; this cast sits outside the try, so
            // another type throws to the caller.
            NnqRestResponse response = (NnqRestResponse) session;
            try
            {
                JsonSqlitePersister jsonSqlitePersister = new JsonSqlitePersister(mDatabaseHelper.getWritableDatabase());

                String newSessionId = (String) jsonSqlitePersister.persistObject(nl.velbenix.nnq.models.Session.class, response.getData(JSONObject.class));

                // Success is judged only by the persister returning a non-null id.
                didPutSession = (newSessionId != null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // Deletes every session row, not just the current one.
                mDatabaseHelper.getDao(nl.velbenix.nnq.models.Session.class).deleteBuilder().delete();

                sLogger.debug("cleared sessions in database");

                didPutSession = true;
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        return didPutSession;
    }
}
