/*
 * Starts StubServer, launches one app activity under Robolectric, runs it for about five seconds,
 * and then writes its visible texts and a PNG of its window to disk. The intent comes from the
 * activity system property, or from the package's launch intent when that property is empty.
 * Extras are parsed from the extras property. If the first activity starts a screen with an
 * explicit component while it runs, that screen is built and becomes the one captured. Any later
 * starts are only listed in target/screen.txt.
 */
package com.qualelio.vrplayerbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command (not a test: its name does not end in Test). Starts the stand-in server and
 * an activity of the app under Robolectric, writes the texts on its screen to target/screen.txt and
 * saves a screenshot.
 * -Dactivity=class name (default: the launcher), -Dextras="name=text;int:name=1;int[]:name=1,2",
 * -Dscreenshot=path (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    /**
     * Runs as a JUnit test only so that the Robolectric runner provides the Android environment,
     * the graphics mode and the screen size; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // An empty activity property selects the launcher intent; any other value is used as a
        // fully qualified class name for an explicit component.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // Example: extras="title=Hi;int:id=7;int[]:ids=1, 2" gives a String extra title="Hi", an
        // int extra id=7 and an int[] extra ids={1,2}. An unset property splits into one empty
        // segment, which is skipped, as is the empty piece that a doubled ';' leaves.
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            // Splits at the first '=', so a value may itself contain '=': "q=a=b" gives key q and
            // value "a=b". A segment with no '=' makes substring(0, -1) throw.
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (key.startsWith("int[]:")) {
                String[] parts = value.split(",");
                int[] ints = new int[parts.length];
                // Each element is trimmed, so spaces after commas are allowed; a non-numeric
                // element throws NumberFormatException.
                for (int i = 0; i < parts.length; i++) ints[i] = Integer.parseInt(parts[i].trim());
                intent.putExtra(key.substring(6), ints);
            } else if (key.startsWith("int:")) {
                intent.putExtra(key.substring(4), Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window so that views are measured and laid out, which the
        // screenshot needs. first is kept to tell whether the handover to a second screen has
        // already happened.
        Activity first = Robolectric.buildActivity(cls, intent).setup().visible().get(), activity = first;
        StringBuilder over = new StringBuilder();
        // a launcher that opens the next screen hands over to it; screens that one opens over itself are named
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each start is handled
            // exactly once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A start counts as a handover only while the first activity is still current. After
            // that, starts made by the new screen are recorded with their extras instead of being
            // built.
            if (next != null && next.getComponent() != null && activity == first) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(nextCls, next).setup().visible().get();
            } else if (next != null && next.getComponent() != null) {
                over.append("Opened over it: ").append(next.getComponent().getClassName()).append(' ').append(next.getExtras()).append('\n');
            }
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("Screen: " + activity.getClass().getName() + "\n" + over);
        texts.append(FragmentTestSupport.texts(root));
        // The Math.max(…, 1) calls keep createBitmap from receiving a zero size when the decor
        // view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        texts.append("Screenshot: ").append(path).append('\n');
        // Written last, so the text file also lists the screenshot path; UTF-8 keeps non-ASCII
        // screen text intact.
        try (FileOutputStream out = new FileOutputStream("target/screen.txt")) {
            out.write(texts.toString().getBytes("UTF-8"));
        }
    }
}
