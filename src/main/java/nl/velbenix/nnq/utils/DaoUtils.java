/*
 * Runs bulk ORMLite deletes and updates against any model class whose DAO comes from a
 * DatabaseHelper. Each method builds a statement, optionally with a WHERE clause, executes it and
 * returns the affected row count. An SQLException is printed and turned into 0, so 0 means either
 * no matching rows or a failure.
 */
package nl.velbenix.nnq.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import nl.obrorex.codex.sqlite.DatabaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoUtils
{
	private static final Logger sLogger = LoggerFactory.getLogger(DaoUtils.class);
	/**
	 * Column used by the three-argument deleteAllExceptIds overload.
	 */
	private static final String sDefaultIdColumnName = "_id";


	public static <T, ID> int deleteAllExceptIds(DatabaseHelper pDatabaseHelper, Class<T> pModelClass, ID[] pIds)
	{
		return deleteAllExceptIds(pDatabaseHelper, pModelClass, sDefaultIdColumnName, pIds);
	}

	public static <T, ID> int deleteAllExceptIds(DatabaseHelper pDatabaseHelper, Class<T> pModelClass, String pIdColumnName, ID[] pIds)
	{
		int result;

		try
		{
			Dao<T, ID> dao = pDatabaseHelper.getDao(pModelClass);
			DeleteBuilder<T, ID> deleteBuilder = dao.deleteBuilder();

			// Rows whose id is in pIds survive; for example, ids {3, 7} delete every row except 3
			// and 7.
			Where<T, ID> where = deleteBuilder.where();

			where.notIn(pIdColumnName, pIds);
			result = deleteBuilder.delete();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	public static <Type, ID, Attribute> int updateFieldOnAll(DatabaseHelper pDatabaseHelper, Class<Type> pModelClass, String pFieldName, Attribute pCurrentValue, Attribute pNewValue)
	{
		int result;

		try
		{
			Dao<Type, ID> dao = pDatabaseHelper.getDao(pModelClass);
			UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// Only rows whose field currently holds pCurrentValue are changed, so this swaps one
			// stored value for another across the table.
			Where<Type, ID> where = updateBuilder.where();
			where.eq(pFieldName, pCurrentValue);

			updateBuilder.updateColumnValue(pFieldName, pNewValue);
			result = dao.update(updateBuilder.prepare());

			// This runs after the update has already executed; both values must be non-null, since
			// toString is called on them here and a NullPointerException is not caught.
			sLogger.debug(String.format("%s: updated %d objects with field %s from %s to %s", pModelClass.getName(), result, pFieldName, pCurrentValue.toString(), pNewValue.toString()));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	public static <Type, ID, Attribute> int updateFieldOnAll(DatabaseHelper pDatabaseHelper, Class<Type> pModelClass, String pFieldName, Attribute pNewValue)
	{
		int result;

		try
		{
			Dao<Type, ID> dao = pDatabaseHelper.getDao(pModelClass);
			UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// There is no WHERE clause, so every row in the table gets pNewValue.
			updateBuilder.updateColumnValue(pFieldName, pNewValue);
			result = dao.update(updateBuilder.prepare());

			sLogger.debug(String.format("%s: updated %d objects with field %s to %s", pModelClass.getName(), result, pFieldName, pNewValue.toString()));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	public static <Type, ID, Attribute> int updateFieldForIds(DatabaseHelper pDatabaseHelper, Class<Type> pModelClass, Object[] pUserIds, String pIdFieldName, String pUpdateFieldName, Attribute pNewValue)
	{
		int result;

		try
		{
			Dao<Type, ID> dao = pDatabaseHelper.getDao(pModelClass);
			UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// Restricts the update to rows whose pIdFieldName value is in pUserIds; as in the
			// other updates, pNewValue must be non-null for the debug line below.
			Where<Type, ID> where = updateBuilder.where();
			where.in(pIdFieldName, pUserIds);

			updateBuilder.updateColumnValue(pUpdateFieldName, pNewValue);
			result = dao.update(updateBuilder.prepare());

			sLogger.debug(String.format("%s: updated %d objects with id field %s on field %s to value %s", pModelClass.getName(), result, pIdFieldName, pUpdateFieldName, pNewValue.toString()));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = 0;
		}

		return result;

	}
}
