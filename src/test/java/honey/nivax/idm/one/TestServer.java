/*
 * Runs a JDK HttpServer on a loopback port that the system picks, with a cached thread pool so
 * that one slow response does not hold up the others. put registers a Resource under a path and
 * returns it, so a test can set its fields afterwards. serve looks the path up on every request
 * and records the request headers by path. It then answers 404, the refuse code or 401, or sends
 * the body whole or from a bytes= range. url builds addresses from the server's bound port, and
 * stop ends the server without delay.
 */
package honey.nivax.idm.one;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on loopback for the tests: it serves files with Range support, optionally
 * slowly (bytes a second), behind a login, or refuses them, and keeps the headers of the last
 * request for each path.
 */
final class TestServer
{
	/**
	 * refuse, when nonzero, is the status sent instead of the body. login is the user:password
	 * expected in Basic auth. bytesPerSecond 0 means unthrottled. With ranges off, Range is
	 * ignored and Accept-Ranges is left out.
	 */
	static final class Resource
	{
		byte[] body;
		String type = "application/octet-stream", disposition, login;
		int refuse, bytesPerSecond;
		boolean ranges = true;
	}

	final Map<String, Resource> resources = new ConcurrentHashMap<>();
	final Map<String, Map<String, String>> lastHeaders = new ConcurrentHashMap<>();
	private final HttpServer server;

	TestServer() throws IOException
	{
		// Port 0 lets the system choose a free port, which url() reads back; backlog 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
	}

	/** Serves the bytes at the path; the returned resource can be made slow, private or refused. */
	Resource put(String path, byte[] body, String type)
	{
		Resource resource = new Resource();
		resource.body = body;
		if (type != null) resource.type = type;
		resources.put(path, resource);
		return resource;
	}

	String url(String path)
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
	}

	void stop()
	{
		server.stop(0);
	}

	/** Bytes that differ from position to position, so a misplaced part shows. */
	static byte[] data(int length)
	{
		byte[] bytes = new byte[length];
		// The i / 251 term shifts the pattern every 251 bytes, so i * 31 alone no longer repeats
		// every 256: byte 0 is 0, while byte 256 is 7936 + 1, which is 1 mod 256.
		for (int i = 0; i < length; i++) bytes[i] = (byte) (i * 31 + i / 251);
		return bytes;
	}

	private void serve(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> headers = new ConcurrentHashMap<>();
		// Names are lowercased so the range and authorization lookups ignore the client's case;
		// only the first value of each header is kept.
		for (String name : exchange.getRequestHeaders().keySet())
			headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		lastHeaders.put(path, headers);
		Resource resource = resources.get(path);
		try
		{
			if (resource == null || resource.refuse != 0)
			{
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(resource == null ? 404 : resource.refuse, -1);
				return;
			}
			// Compares the whole Authorization header with "Basic " plus the Base64 of the UTF-8
			// login, so any other scheme, user or password gets 401 with a challenge.
			if (resource.login != null && !("Basic " + Base64.getEncoder().encodeToString(resource.login.getBytes("UTF-8")))
				.equals(headers.get("authorization")))
			{
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			int start = 0, end = resource.body.length - 1;
			String range = headers.get("range");
			boolean partial = resource.ranges && range != null && range.startsWith("bytes=");
			if (partial)
			{
				// The limit -1 keeps an empty last part. For a 1000-byte body, bytes=500- gives
				// start 500 and end 999, so the Content-Range is bytes 500-999/1000. An end past
				// the body is capped at its last index.
				String[] bounds = range.substring(6).split("-", -1);
				start = Integer.parseInt(bounds[0].trim());
				if (bounds[1].trim().length() != 0) end = Math.min(end, Integer.parseInt(bounds[1].trim()));
				exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + resource.body.length);
			}
			exchange.getResponseHeaders().add("Content-Type", resource.type);
			if (resource.ranges) exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
			if (resource.disposition != null) exchange.getResponseHeaders().add("Content-Disposition", resource.disposition);
			// The declared length is end - start + 1, for example 500 for bytes 500-999.
			exchange.sendResponseHeaders(partial ? 206 : 200, end - start + 1);
			OutputStream out = exchange.getResponseBody();
			// A throttled resource goes out as bytesPerSecond / 20 bytes every 50 ms, 20 chunks a
			// second: at 1000 bytes a second, 50-byte chunks. max(1, ...) keeps the step at least
			// one byte.
			int step = resource.bytesPerSecond == 0 ? 65536 : Math.max(1, resource.bytesPerSecond / 20);
			for (int at = start; at <= end; at += step)
			{
				out.write(resource.body, at, Math.min(step, end - at + 1));
				out.flush();
				if (resource.bytesPerSecond != 0) Thread.sleep(50);
			}
		}
		catch (IOException | InterruptedException e)
		{
			// The client stopped reading: a paused download.
		}
		finally
		{
			exchange.close();
		}
	}
}
