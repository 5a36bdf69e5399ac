/*
 * Boots the example web service in an embedded Jetty, for manual runs and for tests.
 */
package com.soltario.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts an embedded Jetty whose DispatcherServlet loads example-servlet.xml, on the port given
 * as the first argument, 8080 when none is given.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}

	/**
	 * A port of 0 lets Jetty pick a free port, which the test reads back. The server is returned
	 * already started, and the caller must stop it.
	 */
	public static Server start(int port) throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(DispatcherServlet.class, "/")
				.setInitParameter("contextConfigLocation", "classpath:example-servlet.xml");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}
}
