package nl.obrorex.codex.sqlite;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes JSON objects into the tables of ORMLite models, in the form the ORMLite DAOs read back
 * (table, column names and value formats come from ORMLite's own field metadata). JSON keys are
 * the Java field names; unknown keys are ignored.
 *
 * Each object is an upsert by id: an existing row gets only the columns whose keys are present
 * (null writes NULL), so columns kept only locally stay as they are. A new row gets the model's
 * Java defaults for absent keys, and a generated id when the model has one. Objects on foreign
 * fields are persisted first and their id stored; arrays on foreign collection fields are
 * persisted as children pointing back to the row. Each call is one transaction.
 */
public class JsonSqlitePersister {

	private final SQLiteDatabase mDatabase;
	private final ConnectionSource mConnectionSource;
	/**
	 * TableInfo is built by reflection, so it is kept per model class for the persister's
	 * lifetime.
	 */
	private final Map<Class<?>, TableInfo<?, ?>> mTables = new HashMap<Class<?>, TableInfo<?, ?>>();

	public JsonSqlitePersister(SQLiteDatabase database) {
		this(database, 0);
	}

	/**
	 * No options exist yet; pass 0.
	 */
	public JsonSqlitePersister(SQLiteDatabase database, int options) {
		mDatabase = database;
		// ORMLite metadata is read through this source; writes go straight to mDatabase.
		mConnectionSource = new AndroidConnectionSource(database);
	}

	/**
	 * @return the key of the stored row.
	 */
	public Object persistObject(Class<?> type, JSONObject json) throws Exception {
		// Nested calls for foreign objects and children share this transaction, so any failure
		// leaves no partial rows.
		mDatabase.beginTransaction();
		try {
			Object id = persist(type, json, null);
			mDatabase.setTransactionSuccessful();
			return id;
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * @return the keys of the stored rows, in array order.
	 */
	public List<Object> persistArray(Class<?> type, JSONArray json) throws Exception {
		List<Object> ids = new ArrayList<Object>(json.length());
		mDatabase.beginTransaction();
		try {
			for (int i = 0; i < json.length(); i++) {
				// An element that is not an object makes getJSONObject throw, which rolls back the
				// whole array.
				ids.add(persist(type, json.getJSONObject(i), null));
			}
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
		return ids;
	}

	/**
	 * @param extraValues columns set on top of the JSON, may be null.
	 */
	private Object persist(Class<?> type, JSONObject json, ContentValues extraValues) throws Exception {
		TableInfo<?, ?> table = getTable(type);
		FieldType id_field = table.getIdField();
		ContentValues values = new ContentValues();
		Object id = null;

		for (FieldType field : table.getFieldTypes()) {
			// Foreign collections have no column; they are written after the row.
			if (field.isForeignCollection() || !json.has(field.getFieldName())) {
				continue;
			}

			Object value = json.get(field.getFieldName());
			Object sql_value;

			// An explicit JSON null clears the column, unlike an absent key, which leaves it.
			if (value == JSONObject.NULL) {
				sql_value = null;
			} else if (field.isForeign()) {
				// A nested object is stored first and replaced by its key; a bare value is taken
				// as the key already.
				sql_value = (value instanceof JSONObject) ? persist(field.getType(), (JSONObject) value, null) : value;
			} else {
				// JSON text goes through ORMLite's own parsing (enum names, the date format); booleans
				// are already Java values.
				Object java_value = (value instanceof Boolean) ? value : field.convertStringToJavaField(value.toString(), 0);
				sql_value = field.convertJavaFieldToSqlArgValue(java_value);
			}

			// The id comes only from the JSON; without it the row is always inserted.
			if (field == id_field) {
				id = sql_value;
			}
			put(values, field.getColumnName(), sql_value);
		}

		if (extraValues != null) {
			// Extra values are applied last, so a child's back reference overrides the same key in
			// its own JSON.
			values.putAll(extraValues);
		}

		String table_name = quote(table.getTableName());
		String where = quote(id_field.getColumnName()) + "=?";

		// The id is bound as text; SQLite converts it when comparing against a numeric id column.
		if (id != null && DatabaseUtils.queryNumEntries(mDatabase, table_name, where, new String[]{ id.toString() }) > 0) {
			if (values.size() > 0) {
				mDatabase.update(table_name, values, where, new String[]{ id.toString() });
			}
		} else {
			// A new row starts from the model's defaults, as ORMLite would create it.
			Object defaults = table.getConstructor().newInstance();
			for (FieldType field : table.getFieldTypes()) {
				// Keys are stored quoted, so the lookup quotes too. Foreign fields are left out,
				// as is a generated id, so SQLite assigns it.
				if (!field.isForeignCollection() && !field.isForeign() && !field.isGeneratedId() && !values.containsKey(quote(field.getColumnName()))) {
					put(values, field.getColumnName(), field.extractJavaFieldToSqlArgValue(defaults));
				}
			}
			// insertOrThrow raises on a constraint failure instead of returning -1.
			long row_id = mDatabase.insertOrThrow(table_name, null, values);
			if (id == null) {
				// Without an id in the JSON the key is the SQLite rowid, e.g. 42 becomes "42" and
				// then the id field's Java and SQL forms, so it has the same type as an id read
				// from JSON.
				id = id_field.convertJavaFieldToSqlArgValue(id_field.convertStringToJavaField(String.valueOf(row_id), 0));
			}
		}

		// Children of foreign collections point back to this row.
		for (FieldType field : table.getFieldTypes()) {
			// A missing or non-array key leaves existing children as they are; children are
			// upserted here, never deleted.
			if (field.isForeignCollection() && json.opt(field.getFieldName()) instanceof JSONArray) {
				// The element type comes from the field's generic type, e.g.
				// ForeignCollection<Child> gives Child.
				Class<?> child_type = (Class<?>) ((ParameterizedType) field.getField().getGenericType()).getActualTypeArguments()[0];
				ContentValues back_reference = new ContentValues();
				for (FieldType child_field : getTable(child_type).getFieldTypes()) {
					// Every foreign field of the child that can hold this type gets the key; two
					// such fields would both point at this row.
					if (child_field.isForeign() && child_field.getType().isAssignableFrom(type)) {
						put(back_reference, child_field.getColumnName(), id);
					}
				}

				JSONArray children = json.getJSONArray(field.getFieldName());
				for (int i = 0; i < children.length(); i++) {
					persist(child_type, children.getJSONObject(i), back_reference);
				}
			}
		}

		return id;
	}

	@SuppressWarnings("unchecked")
	private TableInfo<?, ?> getTable(Class<?> type) throws Exception {
		TableInfo<?, ?> table = mTables.get(type);
		if (table == null) {
			// A null DAO is enough here; only the field metadata is needed.
			table = new TableInfo<Object, Object>(mConnectionSource, null, (Class<Object>) type);
			mTables.put(type, table);
		}
		return table;
	}

	private static String quote(String name) {
		// Backticks let names that are SQL keywords through.
		return "`" + name + "`";
	}

	/**
	 * Booleans go in as 0 or 1, integral numbers as long, floating ones as double, everything else
	 * as text.
	 */
	private static void put(ContentValues values, String column, Object value) {
		String key = quote(column);
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(key, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, value.toString());
		}
	}
}
