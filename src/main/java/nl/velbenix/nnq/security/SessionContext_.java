/*
 * Lazily creates the one SessionContext per process and fills its SessionStorage from the storage
 * singleton. The view-change notifier is cleared while the instance is built and then restored.
 */
package nl.velbenix.nnq.security;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionContext_ extends SessionContext
{
    private Context context_;
    private static SessionContext_ instance_ = null;

    private SessionContext_(Context context)
    {
        context_ = context;
    }

    public static SessionContext_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored instead of the caller's, so the singleton does not
            // hold whichever Activity first asked for it.
            instance_ = new SessionContext_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
        mContext = context_;
        mSessionStorage = SessionStorageImpl_.getInstance_(context_);
    }
}
