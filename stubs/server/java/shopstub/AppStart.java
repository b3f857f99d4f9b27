// Starts the app as a device would, under Robolectric (the host): not a test; `bash stubs/start` runs it.
package shopstub;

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

import com.zalnovio.cjlj.util.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The sign-in stand-in: the demo user's token, saved where the app reads it. */
    public static void signIn() {
        SpUtil.putString(RuntimeEnvironment.getApplication(), "token", "demo-token");
    }

    /** Runs the main looper while the app's network answers arrive, for the given milliseconds. */
    public static void waitForAnswers(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        ShopServer.start();
        signIn();
        List<String> args = Files.readAllLines(new File("target/start-args.txt").toPath(), StandardCharsets.UTF_8);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent;
        if (args.isEmpty() || args.get(0).isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            String name = args.get(0).contains(".") ? args.get(0) : findActivity(args.get(0));
            intent = new Intent(context, Class.forName(name));
        }
        for (String extra : args.subList(Math.min(1, args.size()), args.size())) {
            int eq = extra.indexOf('=');
            intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        waitForAnswers(6000);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName() + " shows:");
        printTexts(decor, "  ");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screens/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    private static String findActivity(String simpleName) {
        for (String pkg : new String[]{"jifenactivity", "my", "activity"}) {
            String name = "com.zalnovio.cjlj." + pkg + "." + simpleName;
            try {
                Class.forName(name);
                return name;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return simpleName;
    }

    /** Prints the shown texts of the view tree, with each view's id name. */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.length() > 0) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
                System.out.println(indent + id + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
