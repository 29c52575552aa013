package nl.obrorex.codex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite helper, shared and reference counted through OpenHelperManager: pair every
 * getHelper with a releaseHelper. Name, version and tables come from the DatabaseConfiguration,
 * which must be set before the first getHelper. The tables are only a cache, so a new version
 * drops and recreates all of them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * OpenHelperManager builds the helper by reflection with only a Context, so the configuration
	 * has to come from a static field.
	 */
	private static DatabaseConfiguration sDatabaseConfiguration;

	public static void setDatabaseConfiguration(DatabaseConfiguration configuration) {
		sDatabaseConfiguration = configuration;
	}

	public static DatabaseHelper getHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public static void releaseHelper() {
		OpenHelperManager.releaseHelper();
	}

	public DatabaseHelper(Context context) {
		super(context, sDatabaseConfiguration.getDatabaseName(), null, sDatabaseConfiguration.getModelVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> model : sDatabaseConfiguration.getModelClasses()) {
				TableUtils.createTable(connectionSource, model);
			}
		} catch (SQLException e) {
			// Unchecked because the overridden onCreate cannot declare SQLException.
			throw new RuntimeException("could not create the tables", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// The versions are not compared; every upgrade discards all cached rows.
		recreateTables(database, connectionSource);
	}

	/**
	 * Drops every table and creates it again empty.
	 */
	public void recreateDatabase() {
		// getWritableDatabase may itself run onCreate or onUpgrade first.
		recreateTables(getWritableDatabase(), getConnectionSource());
	}

	private void recreateTables(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> model : sDatabaseConfiguration.getModelClasses()) {
				// With ignoreErrors true, a table that does not exist is skipped.
				TableUtils.dropTable(connectionSource, model, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException("could not drop the tables", e);
		}
		// Tables are created only once every drop succeeded; reusing onCreate keeps both paths on
		// one schema.
		onCreate(database, connectionSource);
	}
}
