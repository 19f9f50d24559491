package com.jh.exception;

public class JHException extends Exception {

	public JHException(String message) {
		super(message);
	}

	public JHException(Throwable cause) {
		super(cause);
	}
}
