package com.raltatec.android.CGEN;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;

import platform.PlatformServer;

/**
 * Plays the device, the store and the user around the app under Robolectric, for the start and the tests: the
 * launcher intent, the expansion file, permission prompts, the main looper with the network, started activities.
 */
public final class Device {
    public static final List<Activity> started = new ArrayList<>();
    /**
     * The LUA_LOG environment variable overrides the default path.
     */
    static final File LUA_LOG = new File(System.getenv().getOrDefault("LUA_LOG", "target/lua.log"));
    static long luaMark;

    /** Launches ZuoYaoJi from the launcher intent, answering the first-open dialog and granting what it asks. */
    public static ZuoYaoJi launch(boolean obb) throws Exception {
        prepare();
        // lua() returns only text written after this mark.
        luaMark = LUA_LOG.length();
        // The same path the tests expect in zipFilePath.
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.raltatec.android.CGEN/main.24.com.raltatec.android.CGEN.obb");
        if (obb) {
            file.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                // Only the length is set; the content is never written.
                f.setLength(154072589L);
            }
        } else {
            // Removes a file left by an earlier launch in this JVM.
            file.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZuoYaoJi activity = Robolectric.buildActivity(ZuoYaoJi.class, launch).setup().get();
        started.add(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        // Answered only when a dialog is showing; a later start may show none.
        if (first != null && first.isShowing()) {
            ((android.support.v7.app.AlertDialog) first).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Grants first, then settles, and follow picks up any relaunch the app started.
        grantAsked(activity);
        settle();
        return (ZuoYaoJi) follow();
    }

    /**
     * A new device for each test: the platform server stand-in runs, no Play services app answers, and the app's
     * singletons and held activities from an earlier test in this JVM are forgotten.
     */
    public static void prepare() throws Exception {
        PlatformServer.start();
        forgetSingletons();
        started.clear();
        // Install-time permissions that the app never asks for at run time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // A bind to the ad id service fails instead of waiting for an answer.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** The app's static fields that hold its own instance, a Context or a Handler: found once, on the first prepare. */
    static List<Field> held;

    static void forgetSingletons() throws Exception {
        // The classpath scan is slow, so it runs once and the field list is reused.
        if (held == null) {
            held = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path root = Paths.get(entry);
                // Only directories holding app classes are walked; jar entries fail isDirectory
                // and are skipped.
                if (!Files.isDirectory(root.resolve("id/co/raltatec"))) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        // A path such as id/co/raltatec/X.class becomes id.co.raltatec.X.class.
                        String name = root.relativize(f).toString().replace(File.separatorChar, '.');
                        if (name.endsWith(".class") && name.matches(APP_CLASSES)) {
                            // false: no static initializer runs during the scan. 6 is the length
                            // of ".class".
                            Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, Device.class.getClassLoader());
                            for (Field field : c.getDeclaredFields()) {
                                int m = field.getModifiers();
                                // Static non-final fields typed as their own class, any Context,
                                // or exactly Handler; Handler subclasses are not matched.
                                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (field.getType() == c
                                        || Context.class.isAssignableFrom(field.getType()) || field.getType() == Handler.class)) {
                                    field.setAccessible(true);
                                    held.add(field);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (Field field : held) {
            // Resetting these gives the next test fresh singletons and no stale activity.
            field.set(null, null);
        }
    }

    /**
     * Matches a top-level class or one nested level: "A.class" and "A$B.class", but not
     * "A$B$C.class".
     */
    static final String APP_CLASSES = "(id\\.co\\.raltatec|com\\.raltatec|org\\.cocos2dx|com\\.moengage|com\\.linecorp|com\\.xiaomi"
            + "|com\\.android\\.vending|com\\.google\\.android\\.gms\\.(games|plus))\\.[^$]*(\\$[^$]*)?\\.class";

    /** Grants each permission the activity asks for, as the user would at the system prompt. */
    public static void grantAsked(Activity activity) {
        // Granting one request may make the app ask the next, so idle and look again.
        while (answerPermission(activity, true)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the pending system permission prompt, if any; false when none is pending. */
    public static boolean answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The shadow keeps the last request after it is answered; only this Activity flag marks it
        // as still pending.
        if (asked == null || !(Boolean) ReflectionHelpers.getField(activity, "mHasCurrentPermissionsRequest")) {
            return false;
        }
        if (grant) {
            // Granted before dispatch so permission checks in the callback already succeed.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The platform path that delivers a result, so the pending flag clears as it would on a
        // device.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        return true;
    }

    /** Runs the main looper until it, the app's HTTP calls and the platform server stand-in are quiet. */
    public static void settle() throws InterruptedException {
        // Returns after 300 ms with nothing changing, or after 30 s in all.
        long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 300) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = PlatformServer.start().log().size();
            // A new log entry, a running call or queued main work restarts the quiet window.
            if (n != seen || calling() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = n;
                quiet = System.currentTimeMillis();
            }
            // Gives background threads time to run between checks.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An AsyncTask or an OkHttp call is running: OkHttp names the thread of a call, its callback included, after its URL. */
    static boolean calling() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Queued tasks count too, not just running ones.
        if (tasks.getActiveCount() + tasks.getQueue().size() > 0) {
            return true;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Starts each activity that the app started (a relaunch of the game included); returns the newest one. */
    public static Activity follow() throws Exception {
        // started must not be empty, or this throws.
        Activity last = started.get(started.size() - 1);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component, such as the settings screen, are skipped.
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Each new activity is granted and settled and may start others, which this loop then
            // follows.
            last = Robolectric.buildActivity(cls, next).setup().get();
            started.add(last);
            grantAsked(last);
            settle();
        }
        return last;
    }

    /** Hands an activity's result back to the activity that asked for it. */
    public static void returnResult(Activity from, Activity to) throws InterruptedException {
        // The result code and data are whatever from set before finishing.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /** The dialog fragments on the activity's screen, by tag. */
    public static List<String> dialogs(Activity activity) {
        List<String> tags = new ArrayList<>();
        // Every fragment's tag is listed, not only dialogs, and null tags included.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            tags.add(f.getTag());
        }
        return tags;
    }

    /** The Lua chunks the engine stand-in received since the last launch. */
    public static String lua() throws Exception {
        if (!LUA_LOG.exists()) {
            return "";
        }
        byte[] all = Files.readAllBytes(LUA_LOG.toPath());
        // Mark 100 and 250 bytes give the 150 bytes from offset 100; a file shorter than the mark
        // gives "".
        return new String(all, (int) Math.min(luaMark, all.length), (int) Math.max(0, all.length - luaMark),
                StandardCharsets.UTF_8);
    }

    /** Registers a new platform account through the login screen, as a player would, and hands the result back. */
    public static ZuoYaoJi register(ZuoYaoJi game, String aName) throws Exception {
        // Login starts the welcome activity, which follow picks up below.
        RaltatecAndroidSdk.getInstance(game).login();
        settle();
        Activity welcome = follow();
        click(fragment(welcome, "WelcomeDialogFragment"), R.id.btnLoginMG);
        click(fragment(welcome, "RaltatecLoginDialogFragment"), R.id.btnLoginRegister);
        DialogFragment form = fragment(welcome, "RegistrationDialogFragment");
        text(form, R.id.edtRegistrationUsername, aName);
        text(form, R.id.edtRegistrationPassword, "secret1");
        text(form, R.id.edtRegistrationPasswordConf, "secret1");
        text(form, R.id.edtRegistrationEmail, aName + "@mail.example");
        click(form, R.id.btnCompleteRegistration);
        // The welcome activity's result goes back to the game, as on a device.
        returnResult(welcome, game);
        return game;
    }

    public static DialogFragment fragment(Activity a, String aTag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(aTag);
    }

    public static void click(DialogFragment f, int aId) throws Exception {
        f.getView().findViewById(aId).performClick();
        settle();
    }

    public static void text(DialogFragment f, int aId, String aText) {
        ((TextView) f.getView().findViewById(aId)).setText(aText);
    }

    /** The message of the status dialog on the activity's screen. */
    public static String status(Activity a) {
        return ((TextView) fragment(a, "StatusDialogFragment").getView().findViewById(R.id.txtLabel)).getText().toString();
    }

    /** The last request the platform server stand-in answered. */
    public static String last() {
        List<String> log = PlatformServer.start().log();
        // Throws when no request has been answered yet.
        return log.get(log.size() - 1);
    }
}
