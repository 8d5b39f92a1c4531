// Stand-in for AndEngine's Engine: no rendering. While started it ticks on the main looper every
// TICK_INTERVAL ms of SystemClock.uptimeMillis (so a paused Robolectric looper advances it when a test idles
// it), passing the seconds since the last tick to the scene. Touches on the view it listens to reach the
// scene in camera coordinates.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {

    /** 50 ticks a second. */
    private static final long TICK_INTERVAL = 20;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            final float secondsElapsed = (now - mLastTick) / 1000f;
            mLastTick = now;
            if (mScene != null) {
                mScene.onUpdate(secondsElapsed);
            }
            mHandler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK_INTERVAL);
        }
    }

    public void stop() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    /** Scales the view's coordinates to the camera's; every touch is taken, as the render view takes them. */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        if (mScene != null) {
            final Camera camera = mEngineOptions.getCamera();
            final float x = camera.getXMin() + pMotionEvent.getX() * camera.getWidth() / pView.getWidth();
            final float y = camera.getYMin() + pMotionEvent.getY() * camera.getHeight() / pView.getHeight();
            mScene.onSceneTouchEvent(TouchEvent.obtain(x, y, pMotionEvent.getActionMasked()));
        }
        return true;
    }
}
