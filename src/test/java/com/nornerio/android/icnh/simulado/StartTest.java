/*
 * Checks that the launcher's first activity finishes once it has opened MainActivity with three
 * simulados listed, then renders that screen; NATIVE graphics mode is needed for the drawing to
 * produce real pixels.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Also the README's start command: it prints the screen the launcher reaches and writes a PNG of
 * it to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesMainScreenWithTheSimuladosListed() throws IOException {
        Activity splash = launch();
        MainActivity main = follow(splash);
        assertTrue(splash.isFinishing());
        RecyclerView list = main.findViewById(R.id.historical_list);
        assertEquals(3, list.getAdapter().getItemCount());

        View root = main.getWindow().getDecorView();
        // The window has no real screen, so it is measured and laid out at a fixed 1080 by 1920
        // before being drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The target directory must already exist; try-with-resources closes the stream once the
        // PNG is written.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + splash.getClass().getSimpleName() + ", opened "
                + main.getClass().getSimpleName() + "; screenshot: " + png.getAbsolutePath());
    }
}
