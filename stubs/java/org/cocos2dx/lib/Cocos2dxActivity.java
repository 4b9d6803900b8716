/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine is not rebuilt:
 * this is a plain Activity that keeps itself for getContext() and applies the immersive flags in setSystemUI().
 * No GL, no Lua.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Activity sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setSystemUI() {
        if (sContext != null && sContext.getWindow() != null) {
            sContext.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
