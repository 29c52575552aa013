/*
 * Abstract base for fragments that need login state; it gets a LoginService injected through @Bean
 * and exposes it to subclasses.
 */
package nl.velbenix.nnq.fragments;

import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class LoginFragment extends BaseFragment {

    @Bean protected LoginService mLoginService;

    protected LoginService getLoginService() {

        return mLoginService;
    }
}
