/*
 * Checks Meteorology against a local HTTP server that is started before each test and stopped
 * after it. The server records the raw query and the Authorization header of the latest request,
 * then answers with whatever reply holds at that moment. Tests set reply or askAuthorization
 * before calling loadWeather to steer the answer, then read query and authorization to see what
 * was sent. The proxy properties are set only after the server starts, because its port is known
 * only then, and both are cleared in stopFeed.
 */
package org.lanbetec.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed is a local server reached as the JVM's HTTP proxy, so it gets the feed's full URL. */
@RunWith(RobolectricTestRunner.class)
public class MeteorologyTest {
	/**
	 * One sunny condition at 10 ºC and 50 ºF, the values the tests expect back from
	 * getWeatherTemp.
	 */
	private static final String REPLY = "{\"data\":{\"current_condition\":[{\"humidity\":\"50\",\"temp_C\":\"10\",\"temp_F\":\"50\",\"weatherDesc\":[{\"value\":\"Sunny\"}]}]}}";
	private HttpServer server;
	private String reply = REPLY;
	private boolean askAuthorization;
	private String query;
	private String authorization;

	@Before
	public void startFeed() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back for the proxy port
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// A 401 with a Basic challenge and no body prompts the client to retry with an
			// Authorization header, which the second request records.
			if (askAuthorization && authorization == null) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"feed\"");
				exchange.sendResponseHeaders(401, -1);
			} else {
				// The reply is read on every request, so a test can swap it between two
				// loadWeather calls.
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopFeed() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void loadsTheWeatherOfAnIp() {
		Meteorology meteorology = new Meteorology("81.9.1.1");
		assertEquals("OK", meteorology.loadWeather());
		// The query is raw, so the address must come first, undecoded, before the next parameter.
		assertTrue(query, query.startsWith("q=81.9.1.1&"));
		assertEquals("Sunny", meteorology.getWeatherCondition());
		assertEquals("10 ºC", meteorology.getWeatherTemp());
	}

	@Test
	public void asksForCoordinatesAsOneQuery() {
		assertEquals("OK", new Meteorology("40.4", "-3.7").loadWeather());
		assertTrue(query, query.startsWith("q=40.4,-3.7&"));
	}

	@Test
	public void givesFahrenheitForAnyOtherUnit() {
		Meteorology meteorology = new Meteorology("81.9.1.1");
		meteorology.setUnit(1);
		meteorology.loadWeather();
		assertEquals("50 ºF", meteorology.getWeatherTemp());
	}

	@Test
	public void reportsFailures() {
		assertEquals("KO", new Meteorology().loadWeather());

		Meteorology meteorology = new Meteorology("81.9.1.1");
		assertEquals("OK", meteorology.loadWeather());
		// An error body with no current_condition makes loading fail and leaves both getters
		// empty, even after an earlier success.
		reply = "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}";
		assertEquals("KO", meteorology.loadWeather());
		assertEquals("", meteorology.getWeatherCondition());
		assertEquals("", meteorology.getWeatherTemp());

		// A non-numeric temp_C gives its own parse failure code, unlike the plain failure.
		reply = REPLY.replace("\"temp_C\":\"10\"", "\"temp_C\":\"ten\"");
		assertEquals("KOparse", meteorology.loadWeather());
	}

	@Test
	public void endsEveryLineWithNewline() throws Exception {
		byte[] text = "a\r\nb\r\n".getBytes(StandardCharsets.UTF_8);
		// CRLF line ends become single newlines, and null input gives an empty string.
		assertEquals("a\nb\n", Meteorology.convertStreamToString(new ByteArrayInputStream(text)));
		assertEquals("", Meteorology.convertStreamToString(null));
	}

	@Test
	public void joinsTheConditionFields() {
		Meteo meteo = new Gson().fromJson(REPLY, Meteo.class);
		// The fields are joined with no separator: humidity 50, temp_C 10, temp_F 50, then Sunny.
		assertEquals("501050Sunny", meteo.data.current_condition.get(0).toString());
	}

	@Test
	public void answersBasicAuthenticationWithEmptyCredentials() {
		askAuthorization = true;
		assertEquals("OK", new Meteorology("81.9.1.1").loadWeather());
		assertEquals("Basic Og==", authorization);
	}
}
