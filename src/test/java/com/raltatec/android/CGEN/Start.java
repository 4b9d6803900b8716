/*
 * Runs one Robolectric test from the command line: main hands its arguments through a system
 * property to the nested Run test. That test launches the game, makes each requested bridge call
 * in argument order, then prints the activities reached, the alert dialogs shown, the Lua chunks
 * and the server request log. The exit status is 0 when the test passes and 1 otherwise, with
 * failure traces on standard error.
 */
package com.raltatec.android.CGEN;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * The start: launches ZuoYaoJi from its launcher intent in Robolectric with the platform server stand-in, plays the
 * user and the store, makes the Lua bridge calls named in the arguments as the game's Lua would, and prints what the
 * app did. Arguments: "no-obb" (the expansion file is absent), and calls such as "CommonSDK_Utils.Login" or
 * "CommonSDK_Utils.UserInformation:7,Hero,10,1,0,m".
 */
public class Start {
    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so they travel space-joined in start.args; an
        // argument that itself contains a space is split apart again when the test reads it.
        System.setProperty("start.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // Trimming before splitting on runs of spaces avoids an empty first element; with no
            // arguments the array holds one empty string, which makes no call and launches with
            // the expansion file.
            String[] args = System.getProperty("start.args").trim().split(" +");
            Activity screen = Device.launch(!Arrays.asList(args).contains("no-obb"));
            for (String call : args) {
                if (call.contains(".") && !call.equals("no-obb")) {
                    screen = call(call);
                }
            }
            System.out.println("== screens reached");
            for (Activity a : Device.started) {
                TextView download = a.findViewById(R.id.statusText);
                System.out.println(a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : "")
                        + " dialogs " + Device.dialogs(a) + (download == null ? "" : " download screen: " + download.getText()));
            }
            // Only dialogs with the standard message view, such as alert dialogs, are printed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                if (message != null) {
                    System.out.println("alert dialog" + (d.isShowing() ? " showing: " : ": ") + message.getText());
                }
            }
            System.out.println("== Lua chunks the engine received\n" + Device.lua());
            System.out.println("== requests the platform server stand-in answered");
            PlatformServer.start().log().forEach(System.out::println);
        }

        /** Makes one Lua bridge call, e.g. "CommonSDK_Utils.Pay2:o1,15000,Gems,100 gems,100,gem_100". */
        static Activity call(String call) throws Exception {
            // Worked example: CommonSDK_Utils.UserInformation:7,Hero,10,1,0,m splits at the first
            // colon into class CommonSDK_Utils, method UserInformation and six values; the -1
            // limit keeps empty trailing values so the count still matches the parameters.
            String[] parts = call.split(":", 2);
            String[] values = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
            Class<?> cls = Class.forName("com.raltatec.android.CGEN." + parts[0].substring(0, parts[0].indexOf('.')));
            String name = parts[0].substring(parts[0].indexOf('.') + 1);
            for (Method m : cls.getMethods()) {
                // The first public method with that name and parameter count is used; overloads of
                // equal length are not told apart by type.
                if (m.getName().equals(name) && m.getParameterCount() == values.length) {
                    Object[] in = new Object[values.length];
                    for (int i = 0; i < in.length; i++) {
                        Class<?> t = m.getParameterTypes()[i];
                        // Values become int, float or boolean where the parameter asks for it and
                        // stay strings otherwise; in the example the fourth value 1 becomes the
                        // int server id.
                        in[i] = t == int.class ? Integer.parseInt(values[i])
                                : t == float.class ? Float.parseFloat(values[i])
                                : t == boolean.class ? Boolean.parseBoolean(values[i]) : values[i];
                    }
                    // The bridge methods are static, so no target object is passed; the return
                    // value, or null for a void method, is printed.
                    System.out.println("Lua calls " + call + " -> " + m.invoke(null, in));
                    Device.settle();
                    // After settling, Device.follow gives the activity the call led to, which
                    // becomes the current screen.
                    return Device.follow();
                }
            }
            // An unknown class already fails in Class.forName; this covers a known class with no
            // method of that name and parameter count.
            throw new IllegalArgumentException("no such bridge call: " + call);
        }
    }
}
