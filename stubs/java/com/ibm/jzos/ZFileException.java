// Stand-in for z/OS: the exception of com.ibm.jzos that ZFile throws when it fails. Only what
// this project calls; see the README.
package com.ibm.jzos;

import java.io.IOException;

public class ZFileException extends IOException {

	private static final long serialVersionUID = 1L;

	public ZFileException(String message) {
		super(message);
	}
}
