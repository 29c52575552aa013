/*
 * Keeps one GameSettings row under id 1 in the local database and refreshes it from the server.
 * load reads that row or falls back to an unsaved default, and save upserts. updateFromRemote
 * fetches settings asynchronously and hands the parsed object to save. The singleton bean holds no
 * fields of its own, so callers pass the DatabaseHelper to every call.
 */
package nl.velbenix.nnq.utils;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.rest.requests.game.GameSettingsRequest;

import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class GameSettingsService
{
	/**
	 * Primary key of the single settings row, used by load and getFromDatabase and by save when no
	 * id is set.
	 */
	public static final int sDefaultId = 1;


	public GameSettings load(DatabaseHelper pDatabaseHelper)
	{
		GameSettings game_settings = getFromDatabase(pDatabaseHelper);

		if (game_settings == null)
		{
			// The default is not written to the database; it lives only until something saves it.
			game_settings = createDefault();
		}

		return game_settings;
	}

	public boolean save(DatabaseHelper pDatabaseHelper, GameSettings pSettings)
	{
		boolean success = true;

		try
		{
			Dao<GameSettings, Integer> dao = pDatabaseHelper.getDao(GameSettings.class);
			if (pSettings.id == null)
			{
				// An id already set, for example one parsed from the server, is kept as is, but
				// load only ever reads id 1.
				pSettings.id = sDefaultId;
			}

			// Upsert: update returns the number of rows changed, so 0 means no row with this id
			// exists yet and create inserts it. success turns false only when both calls return 0
			// or an SQLException occurs.
			int result = dao.update(pSettings);

			if (result == 0)
			{
				result = dao.create(pSettings);
			}

			if (result == 0)
			{
				success = false;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	public void updateFromRemote(Context pContext, Session pSession, final DatabaseHelper pDatabaseHelper)
	{
		RestRequest request = new GameSettingsRequest(pContext, pSession);
		request.setResultListener(new RestRequest.ResultListener()
		{
			@Override
			public void onRestRequestSuccess(RestResponse pResponse)
			{
				JSONObject data = pResponse.getData(JSONObject.class);

				if (data != null)
				{
					try
					{
						if (data.has("game_settings"))
						{
							JSONObject game_settings_json = data.getJSONObject("game_settings");
							ObjectMapper mapper = new ObjectMapper();

							// Jackson maps the nested object to GameSettings; the more specific
							// mapping and parse exceptions are caught before IOException, which
							// they extend.
							GameSettings game_settings = mapper.readValue(game_settings_json.toString(), GameSettings.class);

							save(pDatabaseHelper, game_settings);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (JsonMappingException e)
					{
						e.printStackTrace();
					}
					catch (JsonParseException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			// Failures are ignored, so the locally stored settings stay as they were.
			@Override
			public void onRestRequestFailure(RestResponse pResponse, CustomError pError)
			{
			}
		});
		request.execute();
	}



	private GameSettings createDefault()
	{
		GameSettings game_settings = new GameSettings();
		game_settings.id = sDefaultId;

		return game_settings;
	}

	private GameSettings getFromDatabase(DatabaseHelper pDatabaseHelper)
	{
		try
		{
			Dao<GameSettings, Integer> dao = pDatabaseHelper.getDao(GameSettings.class);

			QueryBuilder<GameSettings, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("id", sDefaultId);

			PreparedQuery<GameSettings> preparedQuery = queryBuilder.prepare();
			List<GameSettings> results = dao.query(preparedQuery);
			if (!results.isEmpty())
			{
				return results.get(0);
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
