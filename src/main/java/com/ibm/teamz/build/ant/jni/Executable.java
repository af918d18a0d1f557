package com.ibm.teamz.build.ant.jni;

/**
 * Loads the JNI library that holds the natives of this package, such as the BLDL and STOW
 * calls of ISPFStatistics.
 */
public class Executable {

	private static final String NATIVE_LIBRARY = "teamzjni";

	public static void loadNativeLibrary() {
		System.loadLibrary(NATIVE_LIBRARY);
	}
}
