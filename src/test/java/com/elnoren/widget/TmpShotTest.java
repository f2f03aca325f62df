package com.elnoren.widget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    @Test
    public void shot() throws Exception {
        String name = "reader_book.epub";
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/" + name)) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderEx4Phone.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(f));
        ReaderEx4Phone r = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (true) { r.viewToolBar(); shadowOf(Looper.getMainLooper()).idle(); }
        View root = r.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot.png", "/tmp/rd/shot.png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
