/*
 * A Cocos2d-x GL surface view subclass that only forwards its Context.
 */
package com.raltatec.android.CGEN;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
    public LuaGLSurfaceView(Context context) {
        super(context);
    }
}
