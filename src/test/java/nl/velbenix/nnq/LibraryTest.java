/*
 * Robolectric tests of the library parts the app builds on, driven directly without screens. They
 * cover JsonSqlitePersister writing server JSON into the ORMLite database, REST requests reading
 * the result envelope and reporting failures, and OrmliteSectionCursorAdapter laying out sections.
 * The REST cases go through send, which runs a login request and collects what its listener
 * receives; the status-code case also uses a JDK HttpServer on a free local port.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.obrorex.codex.adapters.OrmliteSectionCursorAdapter;
import nl.obrorex.codex.adapters.StaticViewAdapter;
import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.sqlite.JsonSqlitePersister;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.rest.requests.session.CreateEmailSessionRequest;

/** The library jobs the app rests on: storing server JSON, the REST envelope, sectioned lists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void persisterStoresAGameWithItsPlayersRoundsAndPlaysAndUpdatesItById() throws Exception
	{
		DatabaseHelper helper = DatabaseHelper.getHelper(mContext);
		// org.json reads the single-quoted strings; the second play carries only id and question,
		// and score_a is an explicit null.
		String game = "{'id':7,'type':'MULTIPLAYER','state':'PLAYING','substate':'WAIT_FOR_BOTH','round':'ROUND_A','score_a':null,"
				+ "'player_a':{'id':1,'nickname':'anna'},'player_b':{'id':2,'nickname':'bert'},"
				+ "'round_a':{'id':3,'plays':[{'id':30,'question':'Hoofdstad?','right':'Amsterdam','answer_a':'RIGHT','time_a':4.5},{'id':31,'question':'Rivier?'}]}}";
		// persistArray returns the ids of the top-level objects it stored, here only 7.
		List<Object> ids = new JsonSqlitePersister(helper.getWritableDatabase()).persistArray(Game.class, new org.json.JSONArray("[" + game + "]"));
		assertEquals(Arrays.asList((Object) 7), ids);

		Dao<Game, Integer> games = helper.getDao(Game.class);
		Game stored = games.queryForId(7);
		assertEquals("anna", stored.player_a.nickname);
		assertEquals("bert", stored.player_b.nickname);
		assertEquals(Game.Substate.WAIT_FOR_BOTH, stored.substate);
		assertEquals(2, stored.round_a.plays.size());
		// The explicit type arguments choose the play DAO type that getDao returns.
		GameRoundAPlay first = helper.<Dao<GameRoundAPlay, Integer>, GameRoundAPlay>getDao(GameRoundAPlay.class).queryForId(30);
		assertEquals(GameRoundAPlay.Answer.RIGHT, first.answer_a);
		assertEquals(4.5f, first.time_a, 0.001f);
		// play_started is not in the JSON, so only the app holds it; it is set here to check that
		// the next persist keeps it.
		first.play_started = true;
		first.update();

		// An update by id changes what is sent, keeps what only the app knows, and adds no row.
		new JsonSqlitePersister(helper.getWritableDatabase()).persistObject(Game.class, new JSONObject(game.replace("PLAYING", "FINISHED").replace("'bert'", "'berend'")));
		assertEquals(1, games.countOf());
		stored = games.queryForId(7);
		assertEquals(Game.State.FINISHED, stored.state);
		assertEquals("berend", stored.player_b.nickname);
		assertTrue(helper.<Dao<GameRoundAPlay, Integer>, GameRoundAPlay>getDao(GameRoundAPlay.class).queryForId(30).play_started);
		DatabaseHelper.releaseHelper();
	}

	@Test
	public void restRequestReadsTheEnvelopeAndReportsEachFailureInOrder()
	{
		// The account must exist for the first login to succeed.
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		Object[] ok = send("geheim");
		assertTrue(((RestResponse) ok[0]).isOk());
		assertTrue(((JSONObject) ((nl.velbenix.nnq.rest.NnqRestResponse) ok[0]).getData(JSONObject.class)).has("session_id"));

		Object[] refused = send("fout");
		assertFalse(((RestResponse) refused[0]).isOk());
		// A refused login is reported with an error code above 1000.
		assertTrue(((CustomError) refused[1]).getCode() > 1000);

		// The URL is saved so it can be restored after the bad-URL cases.
		String server = Constants.sServerUrl;
		// This page answers without the result envelope, which is reported as a parsing error.
		Constants.sServerUrl = TestApp.sServer.baseUrl() + "/?q=node/686&page=";
		assertEquals("rest parsing error", ((CustomError) send("geheim")[1]).getMessage());
		// An HTTP 404 becomes the error's code.
		Constants.sServerUrl = TestApp.sServer.baseUrl() + "/avatar/999";
		assertEquals(Integer.valueOf(404), ((CustomError) send("geheim")[1]).getCode());
		// Once the server is stopped, nothing listens at the restored URL, so the request gets no
		// response and a no-connection error.
		TestApp.sServer.stop();
		Constants.sServerUrl = server;
		Object[] offline = send("geheim");
		assertNull(offline[0]);
		assertEquals("geen verbinding", ((CustomError) offline[1]).getLocalizedMessage());
	}

	@Test
	public void requestsAnswered201Or204Succeed() throws Exception
	{
		// A one-element array lets the handler read the status that the test changes later.
		int[] status = { 204 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = status[0] == 204 ? new byte[0] : "{\"result\":true,\"data\":{}}".getBytes("UTF-8");
			// For the JDK server a length of -1 means no body, which a 204 must not have; a 201
			// sends the envelope with its exact length.
			exchange.sendResponseHeaders(status[0], body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 at creation lets the system pick a free port, which is read back here.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Stays null until a listener runs, which is what the wait checks.
		Boolean[] deleted = new Boolean[1];
		HttpRequest.create(HttpRequest.Method.DELETE, url).build().execute(mContext, new HttpRequest.ResultListener()
		{
			@Override
			public void onHttpRequestSuccess(org.apache.http.HttpResponse response)
			{
				deleted[0] = true;
			}

			@Override
			public void onHttpRequestFailure(org.apache.http.HttpResponse response, CustomError error)
			{
				deleted[0] = false;
			}
		});
		Ui.until(() -> deleted[0] != null);
		assertTrue(deleted[0]);

		status[0] = 201;
		Constants.sServerUrl = url;
		// With the REST URL pointed at this server, send's login gets a 201 with an envelope; slot
		// 2 is true only if the success listener ran.
		assertEquals(true, send("geheim")[2]);
		server.stop(0);
	}

	/** Logs in by e-mail and returns the response and error the listener was given. */
	private Object[] send(String password)
	{
		// Slot 0 holds the response, slot 1 the error and slot 2 whether success was reported;
		// slot 2 stays null until a listener runs, which ends the wait.
		Object[] result = new Object[3];
		CreateEmailSessionRequest request = new CreateEmailSessionRequest(mContext, "anna@example.com", password);
		request.setResultListener(new RestRequest.ResultListener()
		{
			@Override
			public void onRestRequestSuccess(RestResponse response)
			{
				result[0] = response;
				result[2] = true;
			}

			@Override
			public void onRestRequestFailure(RestResponse response, CustomError error)
			{
				result[0] = response;
				result[1] = error;
				result[2] = false;
			}
		});
		request.execute();
		Ui.until(() -> result[2] != null);
		return result;
	}

	@Test
	public void sectionAdapterHeadsEachSectionThatHasRows()
	{
		OrmliteSectionCursorAdapter adapter = new OrmliteSectionCursorAdapter(mContext, nl.obrorex.codex.R.layout.list_item_section, nl.obrorex.codex.R.id.section_textview);
		StaticViewAdapter top = new StaticViewAdapter(mContext, R.layout.view_new_game_button);
		StaticViewAdapter hidden = new StaticViewAdapter(mContext, R.layout.list_item_connect_facebook);
		hidden.setVisible(false);
		adapter.setHeaderSection(top);
		adapter.addSection("Jouw beurt", new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b"))));
		adapter.addSection("Koppelen", hidden);
		adapter.addSection("Oude spellen", new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("c"))));

		// The count is each section's header plus its rows, with the header section as one row: 1
		// + (1 + 2) + (1 + 1) = 6, and the invisible section adds nothing.
		assertEquals(6, adapter.getCount());
		FrameLayout parent = new FrameLayout(mContext);
		assertEquals("Jouw beurt", header(adapter.getView(1, null, parent)));
		assertEquals("a", ((TextView) adapter.getView(2, null, parent)).getText().toString());
		assertEquals("Oude spellen", header(adapter.getView(4, null, parent)));
		// Header rows are disabled and ordinary rows are enabled.
		assertFalse(adapter.isEnabled(4));
		assertTrue(adapter.isEnabled(5));

		hidden.setVisible(true);
		adapter.notifyDataSetChanged();
		// Once visible, the section adds a header and its one view, which gives 8 and puts its
		// header at position 4.
		assertEquals(8, adapter.getCount());
		assertEquals("Koppelen", header(adapter.getView(4, null, parent)));
	}

	private static String header(android.view.View view)
	{
		// Reads the header text from the library's section layout.
		return ((TextView) view.findViewById(nl.obrorex.codex.R.id.section_textview)).getText().toString();
	}
}
