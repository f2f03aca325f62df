/*
 * Launches one activity under Robolectric as a hand-run program. If asked, it first starts a local
 * server from a folder and points the host property at it, then binds the account service and
 * builds the launch intent from system properties. It then prints the visible texts and renders
 * the decor view to a PNG. Last, it prints the server's recorded requests and stops the server.
 * The server and host property are set before the activity is built, so the app's first requests
 * already go to that server.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric (see README): the manifest's launcher, or the activity
 * named by -Dstart.activity with string extras -Dstart.extras=key=value;key=value. Prints the
 * screen's visible texts and writes a screenshot to -Dstart.png (default target/screen.png).
 * With -Dstart.server=FOLDER the server stand-in answers from FOLDER's JSON files and the app's
 * host setting points at it; what the app sent is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        LocalServer server = null;
        // An empty or absent start.server leaves server null, which later skips both the request
        // dump and the stop.
        if (!System.getProperty("start.server", "").isEmpty()) {
            server = new LocalServer(new File(System.getProperty("start.server")));
            System.setProperty("elnoren.host", server.url());
        }
        MainTabActivityTest.bindAccountService(RuntimeEnvironment.getApplication());
        // Robolectric's player plays nothing; it takes every sound as a minute long (the call ringtone...)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent;
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            android.content.Context context = RuntimeEnvironment.getApplication();
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        }
        // Splitting an empty property gives one empty string, whose indexOf is -1, so no extra is
        // added. A pair that starts with '=' is skipped the same way. Only the first '=' splits
        // key from value, so "a=b=c" gives key a and value b=c.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // The class name is read from the intent's component, so the launcher's resolved activity
        // and an explicitly named one are handled the same way.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("Started " + cls.getName() + " in " + activity.getApplication().getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The whole window is measured and laid out at exactly 480 by 800 pixels before drawing,
        // so it fills the bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        if (server != null) {
            for (String request : server.requests()) {
                System.out.println("sent: " + request);
            }
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first and prints each TextView with non-empty text. A view that is
     * not shown is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
