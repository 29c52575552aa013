/*
 * Resolves a variable name to its value; null means unknown.
 */
package nl.obrorex.comscore.scripting;

public interface VariableProvider {
    public String getVariable(String name);
}
