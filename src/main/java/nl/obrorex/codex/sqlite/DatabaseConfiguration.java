/*
 * Declares what a SQLite setup supplies: a model version number, a database name and the model
 * classes.
 */
package nl.obrorex.codex.sqlite;

import java.util.List;

public interface DatabaseConfiguration
{
	int getModelVersion();
	String getDatabaseName();
	List<Class<?>> getModelClasses();
}
