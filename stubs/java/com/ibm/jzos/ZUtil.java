// Stand-in for z/OS: ZUtil of com.ibm.jzos, only what this project calls; see the README.
package com.ibm.jzos;

public class ZUtil {

	/** The user that this process runs as. */
	public static String getCurrentUser() {
		return System.getProperty("user.name");
	}
}
