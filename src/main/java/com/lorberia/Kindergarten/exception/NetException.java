/*
 * Checked exception carrying a message and an int error code; constructing it prints the code and
 * the message to standard output.
 */
package com.lorberia.Kindergarten.exception;

/**
 * 网络异常
 */
public class NetException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mErrorCode = NO_ERROR;
	
	private static final int NO_ERROR = 0;
	
	public NetException(String des, int errCode) {
		super(des);
		mErrorCode = errCode;
		System.out.println("mErrorCode :" + mErrorCode + "==" + des);
	}
}
