/*
 * Builds the example reply: the name "Ada" yields "Hello, Ada!", which the server test looks for.
 */
package com.soltario.example;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The example's service: exposed by Jsr181HandlerMapping at /services/Greeter.
 */
@WebService(serviceName = "Greeter")
public class Greeter {

	@WebMethod
	public String greet(@WebParam(name = "name") String name) {
		return "Hello, " + name + "!";
	}
}
