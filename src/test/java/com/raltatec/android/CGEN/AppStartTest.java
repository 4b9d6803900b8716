package com.raltatec.android.CGEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartAsksPermissionsRestartsAndStartsTheGame() throws Exception {
        Activity game = Device.launch(true);
        assertEquals(2, Device.started.size());
        assertTrue(game instanceof ZuoYaoJi);
        assertTrue(PlatformServer.start().log().toString(), PlatformServer.start().log().toString().contains("/v1/game/init"));
        assertTrue(CommonSDK_Utils.getIsinit());
        assertTrue(Device.dialogs(game).isEmpty());
    }
}
