/*
 * Builds HomeActivity and waits for the classifieds list's adapter to hold rows, then a fixed
 * pause, before reading texts and pixels from the same laid-out window. Nothing is asserted, so it
 * fails only if a step throws.
 */
package com.NorlaVo.EgyPets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: opens the launcher activity against the stand-in
 * backend, prints the texts that are visible and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = home.findViewById(R.id.mrecycle_classifed);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Thread.sleep(1000);
        waitFor(() -> true);
        for (String text : texts(home))
            System.out.println(text);
        View window = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target folder, so that folder must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
