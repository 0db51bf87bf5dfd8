package com.c2k.utils.exceptions;

/**
 * Checked exception of the files utilities: a message of their own checks, or the failure that
 * it wraps as its cause.
 */
public class FilesException extends Exception {

	private static final long serialVersionUID = 1L;

	public FilesException(String msg) {
		super(msg);
	}

	public FilesException(Exception e) {
		super(e);
	}
}
