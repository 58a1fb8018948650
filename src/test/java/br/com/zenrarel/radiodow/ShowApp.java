/*
 * Builds the launcher screen against the running stub server, lays it out at a fixed size and
 * prints its view tree as indented text. show opens the activity and idles the main looper so that
 * posted work has run. It then measures and lays out the decor view before print walks it, and the
 * optional PNG is drawn from that same laid-out view.
 */
package br.com.zenrarel.radiodow;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zenrarel.radiodow.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command: starts the stub API server, launches the launcher activity under
 * Robolectric and prints what its screen shows; where native graphics run
 * (-Drobolectric.graphicsMode=NATIVE, Linux x86_64) it also saves target/login.png.
 * Surefire's default includes do not match this name, so the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp extends AppTestSupport {

    @Test
    public void show() throws Exception {
        System.out.println("stub API server: " + server.baseUrl());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The exact 480 by 800 specs give every view a size before the tree is printed or drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        print(decor, "");
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The bitmap matches the layout size, so the image holds the whole screen; PNG is
            // lossless, so the quality value of 100 has no effect.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/login.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/login.png");
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children, so the printout
        // shows only what is on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The hint is added only for TextViews that have one; an EditText is a TextView, so an
        // empty field prints both its empty text and its hint.
        String hint = view instanceof TextView && ((TextView) view).getHint() != null
                ? " hint \"" + ((TextView) view).getHint() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + hint);
        // Children are printed depth first, each level indented two spaces more than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
