/*
 * Resolves [action] to the given action and [platform] to "android"; other names give null, so
 * VariableParser keeps them bracketed. With action "home", "[platform]/[action]" becomes
 * "android/home".
 */
package nl.obrorex.comscore.services;

import nl.obrorex.comscore.scripting.VariableProvider;

public class ComscoreVariableProvider implements VariableProvider {
    private final String mAction;

    public ComscoreVariableProvider(String action) {
        mAction = action;
    }

    @Override
    public String getVariable(String name) {
        if ("action".equals(name)) {
            return mAction;
        } else if ("platform".equals(name)) {
            return "android";
        } else {
            return null;
        }
    }
}
