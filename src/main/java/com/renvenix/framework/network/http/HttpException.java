/*
 * A checked exception for a failed HTTP request, with an optional message and cause.
 */
package com.renvenix.framework.network.http;

/**
 * A failed HTTP request.
 */
public class HttpException extends Exception {

	public HttpException() {
		super();
	}

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
