/*
 * Robolectric tests that launch the game with its expansion file present and check the static
 * device and channel calls of MobileUtils and AndroidUtils. Each test sets device state through
 * Robolectric shadows (telephony, secure settings, connectivity, clipboard, process) and then
 * reads it back through these static methods. The methods take no context, so every check depends
 * on the game activity launched at the start of its test.
 */
package com.raltatec.android.CGEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    @Test
    public void mobileUtilsTellLuaTheDevice() throws Exception {
        // Launching comes first because the shadows below configure the system services of this
        // running game, which the static calls then read.
        ZuoYaoJi game = Device.launch(true);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("8944500102198304800");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The expected ID belongs to the three identifiers set just above; once the
        // read-phone-state permission is taken away, the same call returns an empty string.
        assertEquals("00000000-1103-86a8-9ae7-f9742b0e6bf2", MobileUtils.getOpenUDID());
        phone.setReadPhoneStatePermission(false);
        assertEquals("", MobileUtils.getOpenUDID());

        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("noSIM", MobileUtils.SimState());
        phone.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals("lock_by_PIN", MobileUtils.SimState());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("CDMA", MobileUtils.PhoneType());

        // The memory figure comes back as decimal text; the message shows that text if parsing or
        // the positive check fails.
        assertTrue(MobileUtils.getTotalMemory(), Long.parseLong(MobileUtils.getTotalMemory()) > 0);
        assertEquals(game.getCacheDir().getPath(), MobileUtils.getWritablePath());
        // The model text is board, underscore, device, then the model in parentheses: board X,
        // device Y and model Z give X_Y(Z).
        assertEquals(Build.BOARD + "_" + Build.DEVICE + "(" + Build.MODEL + ")", MobileUtils.getDeviceModel());
        // The API level comes back as text and must equal the SDK level this Robolectric run
        // simulates.
        assertEquals("35", MobileUtils.getDeviceAPIVersion());

        // Lua calls from the GL thread, which has no Looper
        Thread gl = new Thread(() -> MobileUtils.setStringToPasteBoard("GIFT-2024"));
        gl.start();
        // Joining before reading the clipboard makes sure the background call has finished, so the
        // check proves the paste-board call works off the main thread.
        gl.join();
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void androidUtilsChannelNetworkPushAndRestart() throws Exception {
        ZuoYaoJi game = Device.launch(true);
        // Channel name and numeric channel ID are fixed values handed to Lua.
        assertEquals("raltatec", AndroidUtils.ChannelName());
        assertEquals(2060, AndroidUtils.ChannelID());

        ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Network codes: Wi-Fi gives 2, mobile data 1 and no active network 0; after the
        // no-network call the public field networkSt holds 0 as well.
        assertEquals(2, AndroidUtils.NetworkSt());
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, AndroidUtils.NetworkSt());
        shadowOf(net).setActiveNetworkInfo(null);
        assertEquals(0, AndroidUtils.NetworkSt());
        assertEquals(0, AndroidUtils.networkSt);

        AndroidUtils.MiPush_setAlias("member-42");
        AndroidUtils.MiPush_subscribe("server-101");
        // Alias and topic are read back from the MiPush client itself, which shows the bridge
        // calls passed them on.
        assertTrue(MiPushClient.getAllAlias(game).contains("member-42"));
        assertTrue(MiPushClient.getAllTopic(game).contains("server-101"));

        // Clearing the killed-process record first makes the later wasKilled check depend only on
        // RestartGame.
        ShadowProcess.clearKilledProcesses();
        AndroidUtils.RestartGame();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(ZuoYaoJi.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A restart both starts the game activity again with CLEAR_TOP and kills the current
        // process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
