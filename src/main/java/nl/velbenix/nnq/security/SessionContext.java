package nl.velbenix.nnq.security;

import android.content.Context;

import nl.obrorex.codex.security.session.SessionStorage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/*
  SessionContext holds the context and session storage that are needed to send Session requests
 */
@EBean(scope = EBean.Scope.Singleton)
public class SessionContext
{
    /**
     * Application context from SessionContext_, so holding it in a singleton keeps no Activity
     * alive.
     */
    @RootContext
    protected Context mContext;

    /**
     * All code that uses this context reads and writes sessions through this one storage.
     */
    @Bean(SessionStorageImpl.class)
    protected SessionStorage mSessionStorage;

    public SessionStorage getSessionStorage()
    {
        return mSessionStorage;
    }

    public Context getContext()
    {
        return mContext;
    }
}
