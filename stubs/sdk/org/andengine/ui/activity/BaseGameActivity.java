// Stand-in for AndEngine's BaseGameActivity, with no rendering. onCreate makes the engine from
// onCreateEngineOptions and shows a plain view whose touches go to the engine. The first onResume (where
// the engine's surface would be ready) creates the game on the main thread: onCreateResources, then, as
// each callback reports, onCreateScene (the scene goes to the engine) and onPopulateScene; an exception from
// a step is thrown on rather than logged. onResume starts the engine's ticks and onPause stops them.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {

    protected Engine mEngine;
    private boolean mCreateGameCalled;

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        final View renderView = new View(this);
        renderView.setOnTouchListener(mEngine);
        setContentView(renderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mCreateGameCalled) {
            mCreateGameCalled = true;
            try {
                onCreateResources(new GameCreation());
            } catch (final Exception e) {
                throw failed(e);
            }
        }
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }

    private static RuntimeException failed(final Exception pException) {
        return pException instanceof RuntimeException ? (RuntimeException) pException
                : new RuntimeException(pException);
    }

    /** Takes each step's callback and runs the next step. */
    private class GameCreation implements IGameInterface.OnCreateResourcesCallback,
            IGameInterface.OnCreateSceneCallback, IGameInterface.OnPopulateSceneCallback {

        @Override
        public void onCreateResourcesFinished() {
            try {
                onCreateScene(this);
            } catch (final Exception e) {
                throw failed(e);
            }
        }

        @Override
        public void onCreateSceneFinished(final Scene pScene) {
            mEngine.setScene(pScene);
            try {
                onPopulateScene(pScene, this);
            } catch (final Exception e) {
                throw failed(e);
            }
        }

        @Override
        public void onPopulateSceneFinished() {
        }
    }
}
