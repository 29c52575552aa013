package nl.obrorex.codex.configuration;

/**
 * Configurations are compared by environment name between builds.
 */
public interface Configuration {
    /**
     * Used to store the environment name in the shared preferences.
     * This name is used to compare configuration.
     *
     * @return environment name
     */
    public String getEnvironmentName();
}
