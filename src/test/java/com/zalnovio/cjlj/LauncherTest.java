package com.zalnovio.cjlj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsThroughTheManifestAndShowsTheShopHome() throws Exception {
        Screens.freshShop();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof CaiNiaoApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.zalnovio.cjlj.jifenactivity.NewJifenActivity", launch.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(home.findViewById(R.id.banner) instanceof Banner);
        Screens.waitForBanners(home, 3);
        GridView grid = home.findViewById(R.id.newjifen_mygridview);
        Screens.waitUntil(() -> grid.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.newjifen_more).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.newjifen_gocart).getVisibility());
    }
}
