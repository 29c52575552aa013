/*
 * Runs a REST request and stores the JSON it returns into SQLite, one or more path-to-type
 * mappings at a time. execute() makes this object the request's listener; on success the response
 * is forwarded, then a new thread walks every mapping, resolves its path in the response data and
 * hands the resulting array or object to a JsonSqlitePersister. Each mapping reports success with
 * the stored ids, or a CustomError, to its own optional listener through a Handler on the main
 * thread. On request failure every mapping gets the same error.
 */
package nl.obrorex.codex.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.json.JsonPathResolver;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestToSqlitePersister implements RestRequest.ResultListener {

	public static interface ResultListener {

		void onUpdateSuccess(Class<?> type, Object[] ids);
		void onUpdateFailure(Class<?> type, CustomError error);

	} // interface ResultListener

	/**
	 * Error codes sent out are these ordinals, so reordering or inserting constants changes the
	 * codes listeners see.
	 */
	public enum Error {

		DATA,
		PATH_MAPPING,
		JSON_PERSISTER,
		JSON_TYPE_UNSUPPORTED
	}

	/**
	 * Non-static so it can post through the outer mHandler; a mapping without a listener still
	 * gets processed but its results are dropped.
	 */
	public class PathMapping extends JsonPathResolver {

		private final Class<?> mType;
		private final ResultListener mResultListener;

		public PathMapping(String path, Class<?> type) {
			this(path, type, null);
		}

		public PathMapping(String path, Class<?> type, ResultListener listener) {
			super(path);
			mType = type;
			mResultListener = listener;
		}

		public Class<?> getType() {
			return mType;
		}

		public ResultListener getResultListener() {
			return mResultListener;
		}

		/**
		 * Posting moves the callback off the worker thread onto the looper mHandler was built
		 * with, the main one.
		 */
		protected void processFailure(final CustomError error) {

			if (mResultListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mResultListener.onUpdateFailure(getType(), error);
					}
				});
			}
		}

		/**
		 * updatedIds may be null when a single object was stored but the persister returned no id.
		 */
		protected void processSuccess(final Object[] updatedIds) {

			if (mResultListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mResultListener.onUpdateSuccess(mType, updatedIds);
					}
				});
			}
		}

	} // class PathMapping

	private final SQLiteDatabase mDatabase;
	private final RestRequest mRestRequest;
	private final int mOptions;
	private final List<PathMapping> mMappings = new ArrayList<PathMapping>();
	/**
	 * Built during field initialization on the constructing thread, before the constructor's
	 * main-thread check runs.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Optional; gets request results before any mapping is processed, on whatever thread
	 * RestRequest calls back on.
	 */
	private RestRequest.ResultListener mRestResultListener;

	public RestToSqlitePersister(RestRequest restRequest, SQLiteDatabase writableDatabase) {
		this(restRequest, writableDatabase, 0);
	}

	public RestToSqlitePersister(RestRequest restRequest, SQLiteDatabase writableDatabase, int options) {
		mRestRequest = restRequest;
		mDatabase = writableDatabase;
		mOptions = options;

		// Make sure we can handle the handler.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("must create RestToSqlitePersister on the main thread");
		}
	}

	/**
	 * Add mappings before execute(): the worker thread iterates mMappings without any locking.
	 */
	public RestToSqlitePersister addMapping(String path, Class<?> type) {
		mMappings.add(new PathMapping(path, type));
		return this;
	}

	public RestToSqlitePersister addMapping(String path, Class<?> type, ResultListener listener) {
		mMappings.add(new PathMapping(path, type, listener));
		return this;
	}

	public RestToSqlitePersister setRestResultListener(RestRequest.ResultListener listener) {
		mRestResultListener = listener;
		return this;
	}

	/**
	 * Replaces any listener already set on the request; use setRestResultListener to still observe
	 * the raw results.
	 */
	public void execute() {
		mRestRequest.setResultListener(this);
		mRestRequest.execute();
	}

	@Override
    public void onRestRequestSuccess(final RestResponse response) {

		if (mRestResultListener != null) {
			mRestResultListener.onRestRequestSuccess(response);
		}

		// Use a new thread to store the data.

		new Thread(new Runnable() {

			@Override
			public void run() {

				for (PathMapping mapper : mMappings) {
					processMapping(mapper, response);
				}
			}

		}).start();
    }

	/**
	 * Each mapping fetches the full response data and resolves its own path from the root, so
	 * mappings do not affect one another.
	 */
	private void processMapping(PathMapping mapper, RestResponse response) {

		Object[] updated_ids = null;

		Object data = response.getData(Object.class);

		// Missing data fails every mapping; each one reports it for itself as the loop reaches it.
		if (data == null) {

			CustomError error = new CustomError()
				.setCategory(CustomError.Category.TECHNICAL)
				.setCode(Error.DATA.ordinal())
				.setMessage("no data");

			mapper.processFailure(error);

			return;
		}

		try {
			// data now holds the value found at the mapping's path, replacing the whole response.
			data = mapper.resolvePath(data);

		} catch (JSONException e) {

			CustomError error = new CustomError()
				.setCategory(CustomError.Category.TECHNICAL)
				.setCode(Error.PATH_MAPPING.ordinal())
				.setMessage(String.format("JSON parsing of %s failed: %s", mapper.getType().getName(), e.getMessage()));

			mapper.processFailure(error);

			return;
		}

		// Process the data if it is an array.

		if (JSONArray.class.isAssignableFrom(data.getClass())) {

			try {
				JSONArray json_array = (JSONArray) data;

				JsonSqlitePersister persister = new JsonSqlitePersister(mDatabase, mOptions);
				List<Object> id_list = persister.persistArray(mapper.getType(), json_array);
				// For example, three array elements stored give three ids in the order
				// persistArray returned them.
				updated_ids = id_list.toArray(new Object[id_list.size()]);

			} catch (Exception e) {

				CustomError error = new CustomError()
					.setCategory(CustomError.Category.TECHNICAL)
					.setCode(Error.JSON_PERSISTER.ordinal())
					.setMessage(String.format("JSON data type processing of %s failed: %s", mapper.getType().getName(), e.getMessage()));

				mapper.processFailure(error);

				return;
			}
		}
		else if (JSONObject.class.isAssignableFrom(data.getClass())) {

			try {
				JSONObject json_object = (JSONObject) data;

				JsonSqlitePersister persister = new JsonSqlitePersister(mDatabase, mOptions);
				Object object_id = persister.persistObject(mapper.getType(), json_object);

				// A null id leaves updated_ids null, which is still reported as success.
				if (object_id != null) {
					updated_ids = new Object[]{ object_id };
				}

			} catch (Exception e) {

				CustomError error = new CustomError()
					.setCategory(CustomError.Category.TECHNICAL)
					.setCode(Error.JSON_PERSISTER.ordinal())
					.setMessage(String.format("JSON data type processing of %s failed: %s", mapper.getType().getName(), e.getMessage()));

				mapper.processFailure(error);

				return;
			}
		}
		else {

			// Unsupported data type.

			CustomError error = new CustomError()
				.setCategory(CustomError.Category.TECHNICAL)
				.setCode(Error.JSON_TYPE_UNSUPPORTED.ordinal())
				.setMessage(String.format("Data type %s while processing %s is not supported", data.getClass().getName(), mapper.getType().getName()));

			mapper.processFailure(error);

			return;
		}

		// Reached only after the array or object branch finished without an exception.
		mapper.processSuccess(updated_ids);
	}

	/**
	 * Unlike success, this runs on the calling thread; only the per-mapping callbacks are posted
	 * to the main thread.
	 */
	@Override
    public void onRestRequestFailure(RestResponse response, CustomError error)
    {
		if (mRestResultListener != null) {
			mRestResultListener.onRestRequestFailure(response, error);
		}

		processAllFailed(error);
    }

	private void processAllFailed(CustomError error) {

		for (PathMapping mapper : mMappings) {
			mapper.processFailure(error);
		}
	}

}
