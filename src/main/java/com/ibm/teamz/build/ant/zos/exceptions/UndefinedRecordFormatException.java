package com.ibm.teamz.build.ant.zos.exceptions;

/**
 * Thrown when a member's record format does not fit the way it is read: record format U is
 * required when the statistics come from the SSI timestamp, and rejected otherwise.
 */
public class UndefinedRecordFormatException extends Exception {

	private static final long serialVersionUID = 1L;
}
