// Stand-in for the crash reports' server, which can't be had here: a small HTTP server on
// loopback that stores the text of each report posted to it (form field "data").
package crashreceiver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportReceiver
{
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public ReportReceiver() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			for (String pair : body.split("&"))
				if (pair.startsWith("data=")) reports.add(URLDecoder.decode(pair.substring(5), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	/** The address to put in CrashConfig.reportUrl. */
	public String url()
	{
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/errors/report.ashx";
	}

	public void stop()
	{
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
