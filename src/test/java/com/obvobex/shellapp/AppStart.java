package com.obvobex.shellapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvobex.AppTestCase;
import com.obvobex.core.R;
import com.obvobex.core.dialog.AgreeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (README, "Start the app"): `mvn -B test -Dtest=AppStart`. The default test run
 * leaves this class out. It runs the app in its host against the backend stand-in, agrees as a user
 * would, waits for the home screen, prints the texts on it and writes a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws IOException {
        System.out.println("backend stand-in: " + backend.url());
        final MainActivity activity = launch().get();
        final View splash = activity.findViewById(R.id.qdoo_base_splash_frame);
        await("splash hidden", () -> splash == null || !splash.isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AgreeDialog && dialog.isShowing()) {
            System.out.println("agreement: " + texts(dialog.getWindow().getDecorView()));
            dialog.findViewById(R.id.qdoo_base_agree_dialog_ok).performClick();
        }
        await("home screen", () -> {
            RecyclerView home = activity.findViewById(R.id.qdoo_base_home_recycler);
            return home != null && home.isShown() && home.getChildCount() > 3;
        });
        // The host draws no frames by itself, and an image's fade-in only runs while it is drawn:
        // a first draw starts the fades, the pause lets them end before the picture is taken.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(500);

        System.out.println("texts on screen:");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.start.png", "target/app-start.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
