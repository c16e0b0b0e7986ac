// Stand-in for the weather feed that Meteorology asks, which can't be reached here. It listens on
// 127.0.0.1:PORT and is reached as the HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
// so it receives the feed's full URL, and answers its q with the feed's JSON from a file of
// observations, one a line: query;humidity;temp_C;description.
// Run: java stubs/WeatherServer.java PORT stubs/observations.txt
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class WeatherServer {
	public static void main(String[] args) throws Exception {
		List<String[]> observations = Files.readAllLines(Path.of(args[1])).stream()
			.filter(line -> !line.isBlank()).map(line -> line.split(";")).toList();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String q = "";
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
				if (pair.startsWith("q="))
					q = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
			String[] found = find(observations, q);
			String body = found == null
				? "{\"data\":{\"error\":[{\"msg\":\"Unable to find any matching weather location to the query submitted!\"}]}}"
				: String.format("{\"data\":{\"current_condition\":[{\"humidity\":\"%s\",\"temp_C\":\"%s\",\"temp_F\":\"%d\",\"weatherDesc\":[{\"value\":\"%s\"}]}]}}",
					found[1], found[2], Math.round(Integer.parseInt(found[2]) * 9 / 5.0 + 32), found[3]);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	// A lat,lng query takes the line with the nearest coordinates, any other the line with that query.
	static String[] find(List<String[]> observations, String q) {
		double[] point = coordinates(q);
		if (point == null)
			return observations.stream().filter(observation -> observation[0].equals(q)).findFirst().orElse(null);
		String[] nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (String[] observation : observations) {
			double[] other = coordinates(observation[0]);
			double distance = other == null ? Double.MAX_VALUE : Math.hypot(point[0] - other[0], point[1] - other[1]);
			if (distance < nearestDistance) {
				nearest = observation;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	static double[] coordinates(String q) {
		String[] parts = q.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
