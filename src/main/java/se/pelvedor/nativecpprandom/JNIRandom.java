/*
 * Declares two instance methods implemented in a native library that loads when the class
 * initializes.
 */
package se.pelvedor.nativecpprandom;

public class JNIRandom {

	static {
		// If the library cannot be found, UnsatisfiedLinkError is thrown and the class is
		// unusable.
		System.loadLibrary("native-random");
	}

	public native long Random();
	public native void Seed(int seed);

	
	
}
