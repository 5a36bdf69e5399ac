/*
 * Starts the example server on a free port, fetches its WSDL, then posts two hand-built SOAP
 * requests and checks the greet replies.
 */
package com.soltario.example;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class ExampleServerTest {

	private static String read(InputStream in) {
		// The \\A delimiter makes the whole stream one token; an empty stream would make next()
		// throw.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private static String greet(URL url, String name) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Enabling output gives the request a body, so the connection sends a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<greet xmlns=\"http://example.soltario.com\"><name>" + name + "</name></greet>"
				+ "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
		out.close();
		// The body must be closed before the response is read.
		return read(connection.getInputStream());
	}

	@Test
	public void servesTheWsdlAndAnswersSoapCalls() throws Exception {
		Server server = ExampleServer.start(0);
		try {
			// Port 0 was requested, so the bound port has to be read from the first connector.
			URL url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/services/Greeter");

			assertTrue(read(new URL(url + "?wsdl").openStream()).contains("<wsdl:operation name=\"greet\">"));
			assertTrue(greet(url, "Ada").contains(">Hello, Ada!</"));
			assertTrue(greet(url, "Grace").contains(">Hello, Grace!</"));
		}
		finally {
			server.stop();
		}
	}
}
