// Stand-in for AndEngine's GLState (nothing is drawn, so it changes nothing).
package org.andengine.opengl.util;

public class GLState {

    public void enableDither() {
    }
}
