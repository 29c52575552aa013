package nl.obrorex.codex.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import nl.obrorex.codex.configuration.reader.ConfigurationReader;
import nl.obrorex.codex.configuration.reader.JsonConfigurationReader;

/**
 * This class simplifies the building and usage of configuration classes
 * Use it to build an object in a single use fashion.
 */
public class ConfigurationBuilder<T extends Configuration> {

    public interface EnvironmentChangeListener {
        void onEnvironmentChanged(String environmentName);
    }

    private final Context mContext;
    private final ConfigurationReader<T> mConfigurationReader;
    private EnvironmentChangeListener mEnvironmentListener;

    private static final String sEnvironmentKey = "environment";

    private ConfigurationBuilder(Context context, ConfigurationReader<T> configurationReader) {
        mContext = context;
        mConfigurationReader = configurationReader;
    }

    /**
     * Generate a ConfigurationBuilder with a resource from raw using JSON
     *
     * @param context    application context for reading files
     * @param classObject of the entity used as configuration
     * @param rawResourceId identifying the JSON file
     *
     * @return ConfigurationBuilder for further option building
     */
    public static <T extends Configuration> ConfigurationBuilder<T> fromJson(
            Context context, Class<T> classObject, int rawResourceId) {
        ConfigurationReader<T> generator =
                new JsonConfigurationReader<T>(context, classObject, rawResourceId);
        return new ConfigurationBuilder<T>(context, generator);
    }

    /**
     * Builds the configuration object
     *
     * @return built configuration object
     */
    public T build() throws Exception{
        // Unreachable through fromJson, which always passes a reader; kept as a guard for the
        // private constructor.
        if (mConfigurationReader == null) {
            throw new NullPointerException("configuration reader is null");
        }

        T configuration = mConfigurationReader.read();
        if (configuration == null) {
            throw new NullPointerException("configuration reader returned null");
        }

        // A null name would be stored as the environment and break the equals comparison on the
        // next build.
        if (configuration.getEnvironmentName() == null) {
            throw new RuntimeException("Configuration::getEnvironmentName() returned null");
        }

        SharedPreferences prefs = getSharedPreferences(mContext);
        // The listener fires only when a previous name was stored and differs from the new one, so
        // it never fires on the first build.
        if (mEnvironmentListener != null) {
            String previous_environment = prefs.getString(sEnvironmentKey, null);
            if (previous_environment != null) {
                if (!configuration.getEnvironmentName().equals(previous_environment)) {
                    mEnvironmentListener.onEnvironmentChanged(configuration.getEnvironmentName());
                }
            }
        }
        // The current name is stored even without a listener, so a later listener compares against
        // the latest build.
        prefs.edit().putString(sEnvironmentKey, configuration.getEnvironmentName()).apply();

        return configuration;
    }

    /**
     * This will makes sure that the environment listener is called when the environment of the
     * configuration that's generated changes.
     *
     * @param listener the listener to notify of environment changes
     * @return this builder
     */
    public ConfigurationBuilder<T> setEnvironmentChangedListener(EnvironmentChangeListener listener) {
        mEnvironmentListener = listener;
        return this;
    }

    /**
     * Preferences are named after this class, so the stored environment is shared by every builder
     * in the app.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(ConfigurationBuilder.class.getName(),
                Context.MODE_PRIVATE);
    }
}
