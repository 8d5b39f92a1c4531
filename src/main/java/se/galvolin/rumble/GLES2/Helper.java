/*
 * Decides from the device configuration whether OpenGL ES 2.0 is available, logging the required
 * version in hex.
 */
package se.galvolin.rumble.GLES2;

import android.app.ActivityManager;
import android.util.Log;

public class Helper {

	// Checks whether the device supports OpenGL ES 2.0
	public static boolean hasGLES2support(ActivityManager activityService) {
		
		int glversion = activityService.getDeviceConfigurationInfo().reqGlEsVersion;
	    Log.d("GLHelper", "Your openGL version is "+ Integer.toHexString(glversion));
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0 and
		// higher versions also pass.
		return (activityService.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000);
	}

}
