/*
 * Builds LoginService by hand. Each getInstance_ call returns a new object whose context and
 * singleton SessionContext are filled by init_, and rebind swaps the context and refills both.
 */
package nl.velbenix.nnq.security;

import android.content.Context;

public final class LoginService_ extends LoginService
{
    private Context context_;

    private LoginService_(Context context)
    {
        context_ = context;
        init_();
    }

    public static LoginService_ getInstance_(Context context)
    {
        return new LoginService_(context);
    }

    private void init_()
    {
        mRootContext = context_;
        mSessionContext = SessionContext_.getInstance_(context_);
    }

    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }
}
