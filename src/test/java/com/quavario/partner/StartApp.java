/*
 * Walks the app screen by screen under Robolectric. Each round builds the activity named by the
 * current intent and lets the main looper and clock run with settle. It then prints the title and
 * visible texts, saves a PNG, and takes the next intent the app started by itself. The shadow
 * application's queue of started activities is the only link between screens, so the walk stops
 * when a screen starts nothing or after MAX_SCREENS.
 */
package com.quavario.partner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavario.partner.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test of the suite (its name does not end in Test, so the plain test
 * run skips it):
 * <pre>mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * It starts the replacement server, launches the app's launcher intent under Robolectric and
 * follows the screens the app opens by itself (the splash moves on after its 3 s). For each screen
 * it prints the title and the visible texts and saves a screenshot under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Caps the walk, for example if two screens keep starting each other.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        TestServer.start();
        System.out.println("replacement server: " + System.getProperty("partner.api.base"));

        Context context = RuntimeEnvironment.getApplication();
        // Without a launcher intent, intent is null and the loop does not run.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();

        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed so the screen sees the extras its opener set.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            // A screen that finishes during setup is reported without texts or a screenshot, but
            // whatever it started is still followed.
            if (activity.isFinishing()) {
                System.out.println("\n[" + n + "] " + screen.getSimpleName() + " finished at once");
            } else {
                System.out.println("\n[" + n + "] " + screen.getSimpleName() + " — " + title(activity));
                for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                    System.out.println("    " + text);
                }
                // The two-digit step number comes first, so files such as 01-HelloActivity.png
                // sort in visiting order.
                File png = new File(dir, String.format("%02d-%s.png", n, screen.getSimpleName()));
                screenshot(activity, png);
                System.out.println("    screenshot: " + png.getPath());
                // A splash moves on by a timer: let the app's own time pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
                settle();
            }
            // Takes the oldest start the shadow recorded; null ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("\nno further screen opened by itself");
    }

    /** Runs the main looper for 2 s, in step with the clock, while answers and images come in. */
    private static void settle() throws InterruptedException {
        // idleFor advances the looper's clock by 50 ms, and sleep gives real time to threads
        // outside the looper, so 40 rounds cover about 2 s of both.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String title(Activity activity) {
        // Prefers the text of title_tv_title in a custom action-bar view. A missing bar or view,
        // or empty text, falls back to the activity title.
        View bar = activity.getActionBar() == null ? null : activity.getActionBar().getCustomView();
        View title = bar == null ? null : bar.findViewById(R.id.title_tv_title);
        if (title instanceof TextView && ((TextView) title).getText().length() > 0) {
            return ((TextView) title).getText().toString();
        }
        return String.valueOf(activity.getTitle());
    }

    private static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                // Newlines become spaces so each text prints on one line.
                texts.add(tv.getText().toString().replace('\n', ' '));
            } else if (view instanceof EditText && tv.getHint() != null) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // An unlaid-out decor would give a zero-size bitmap, which createBitmap rejects, so it is
        // laid out at the display size. Under w360dp-h640dp at xhdpi (2×), that is 720 × 1280 px.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        try {
            // The quality value 100 is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closes the file even when compress throws.
            out.close();
        }
    }
}
