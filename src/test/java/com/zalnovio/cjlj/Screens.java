package com.zalnovio.cjlj;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import shopstub.AppStart;
import shopstub.ShopServer;

/** Drives the app's screens against the stand-in server, as a person on the device would. */
final class Screens {

    /** The stand-in server back in its seeded state, and the demo user signed in. */
    static void freshShop() {
        ShopServer.reset();
        AppStart.signIn();
    }

    static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen the activity started last, as Android would. */
    static Activity openNext(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the view, then the main looper runs (ButterKnife's click debounce clears there). */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on other threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            SystemClock.sleep(20);
        }
    }

    /** Waits until the home screen's banner holds that many pages. */
    static void waitForBanners(Activity home, int count) {
        ViewGroup banner = home.findViewById(R.id.banner);
        waitUntil(() -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (banner.getChildAt(i) instanceof ViewPager) {
                    PagerAdapter pages = ((ViewPager) banner.getChildAt(i)).getAdapter();
                    return pages != null && pages.getCount() == count;
                }
            }
            return false;
        });
    }

    /** Lets answers that should change nothing arrive. */
    static void settle() throws InterruptedException {
        AppStart.waitForAnswers(700);
    }

    /** A finger drags the view by dy pixels (negative: up). */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Asks the stand-in server directly, as the demo user, to read what it holds. */
    static JsonObject ask(String controller, String action, String... form) throws Exception {
        StringBuilder body = new StringBuilder("token=demo-token");
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://www.shop.example/app.php?c=" + controller + "&a=" + action).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
