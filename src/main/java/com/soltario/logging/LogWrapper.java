/*
 * Static helpers that forward debug and error messages to a commons-logging log named after
 * LogWrapper.
 */
package com.soltario.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogWrapper {
	private static final Log log = LogFactory.getLog(LogWrapper.class);

	public static void debug(String message) {
		log.debug(message);
	}

	public static void error(String message, Throwable t) {
		log.error(message, t);
	}
}
