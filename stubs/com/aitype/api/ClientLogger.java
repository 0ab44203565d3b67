package com.aitype.api;

/**
 * Stand-in for the logging interface of the outside prediction SDK, which cannot be had: only the
 * members its callers use. setup.AndroidLogger implements it.
 */
public interface ClientLogger {
	void info(String logString);

	void error(String logString, Throwable ex);
}
