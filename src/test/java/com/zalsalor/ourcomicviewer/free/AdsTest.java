/*
 * Tests how the main screen's banner area is filled and rotated, depending on the SIM country; how
 * AdsController7 stores ad settings read from JSON control text; and how the image viewer asks for
 * interstitial ads. The rotation tests move the main looper's clock and check which banner view is
 * visible after each tick. Settings written by parsorControlText persist between calls, so the
 * later steps in each test depend on values from the earlier ones. The viewer test counts
 * broadcast intents to find when the show-ads signal is sent.
 */
package com.zalsalor.ourcomicviewer.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The banner rotation on the ad stand-ins, the interstitial, and the ad settings. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Holds the image folder that the viewer test opens.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the banner at the given position in the ads layout: in Korea, Adam at 0 and AdMob at
     * 1.
     */
    private static View banner(TabMainActivity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.ads_layout)).getChildAt(index);
    }

    @Test
    public void outsideKoreaOnlyTheAdmobBannerShows() {
        // If the SIM country is not set to kr, the layout gets a single child, the AdMob view.
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ViewGroup ads = (ViewGroup) a.findViewById(R.id.ads_layout);
        assertEquals(1, ads.getChildCount());
        assertTrue(banner(a, 0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, banner(a, 0).getVisibility());
    }

    @Test
    public void inKoreaTheNetworksRotateByTheirCountsAndOnAFailedLoad() {
        // The country is set before the activity is built, so setup already sees it when the
        // banners are made.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("kr");
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabMainActivity a = controller.get();
        View adam = banner(a, 0);
        View admob = banner(a, 1);
        assertTrue(adam instanceof net.daum.adam.publisher.AdView);
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);

        // Adam is shown first; its failed load switches the banner to AdMob at once.
        assertEquals(View.VISIBLE, admob.getVisibility());
        assertEquals(View.GONE, adam.getVisibility());

        // Each network stays for its count (2 by default) of 30-second ticks.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One 30-second tick has passed: AdMob is still shown, as its count is 2.
        looper.idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, adam.getVisibility());
        // Now at 59 seconds, runOneTask runs the next queued task, the tick due at 60 seconds,
        // which ends AdMob's second tick and hands over to Adam.
        looper.idleFor(Duration.ofSeconds(29));
        looper.runOneTask();
        assertEquals(View.VISIBLE, adam.getVisibility());
        assertEquals(View.GONE, admob.getVisibility());
        // Adam fails to load too, and the banner moves on again.
        looper.idle();
        assertEquals(View.GONE, adam.getVisibility());
        assertEquals(View.VISIBLE, admob.getVisibility());

        // Paused, the rotation stops; resumed, it starts again from the first network.
        controller.pause();
        looper.idle();
        // A next scheduled time of zero means nothing is queued on the main looper.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        controller.resume();
        looper.idle();
        // After resume the next tick is due one ADS_LOAD_TIME from now, allowing 100 ms of slack;
        // AdMob is visible again because Adam's load fails once more.
        assertEquals(SystemClock.uptimeMillis() + AdsController7.ADS_LOAD_TIME, looper.getNextScheduledTaskTime().toMillis(), 100);
        assertEquals(View.VISIBLE, admob.getVisibility());
        // Even after the full teardown nothing stays queued, so the rotation ends with the
        // activity.
        controller.pause().stop().destroy();
        looper.idle();
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());

        // With both counts at zero no banner shows, and the rotation's tick still comes back.
        AdsController7.parsorControlText(context, "{\"adam_count\":0,\"admob_count\":0}");
        // The zero counts are read when the new activity is built, so it gets no banner views at
        // all.
        TabMainActivity none = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.ads_layout)).getChildCount());
        looper.idleFor(Duration.ofSeconds(30));
        // 30 seconds later a tick is queued again one ADS_LOAD_TIME ahead.
        assertEquals(SystemClock.uptimeMillis() + AdsController7.ADS_LOAD_TIME, looper.getNextScheduledTaskTime().toMillis(), 100);
    }

    @Test
    public void controlTextStoresAdSettingsAndKeepsWhatIsAbsent() {
        // All five settings are written in one call and can be read back one by one.
        AdsController7.parsorControlText(context, "{\"first_ad\":1,\"adam_id\":\"A-1\",\"adam_count\":3,\"admob_id\":\"M-1\",\"admob_count\":4}");
        assertEquals(1, AdsController7.getFirstAd(context));
        assertEquals("A-1", AdsController7.getAdamID(context));
        assertEquals(3, AdsController7.getAdamCount(context));
        assertEquals("M-1", AdsController7.getAdmobID(context));
        assertEquals(4, AdsController7.getAdmobCount(context));

        // A first network past the last is dropped; absent and null keys keep their values.
        AdsController7.parsorControlText(context, "{\"first_ad\":2,\"adam_count\":5,\"admob_id\":null}");
        assertEquals(1, AdsController7.getFirstAd(context));
        assertEquals(5, AdsController7.getAdamCount(context));
        assertEquals("M-1", AdsController7.getAdmobID(context));
        // An empty text and one that is not JSON change nothing and throw nothing: the count stays
        // at 5.
        AdsController7.parsorControlText(context, "");
        AdsController7.parsorControlText(context, "not json");
        assertEquals(5, AdsController7.getAdamCount(context));
    }

    @Test
    public void viewerAsksForAnInterstitialAndSignalsAdsEveryHundredTouches() throws Exception {
        // A folder with a single 60 by 80 PNG, opened in the viewer through the test helpers.
        File dir = storage.newFolder("c1");
        TestFiles.png(dir, "p1.png", 60, 80);
        ImageViewActivity a = ViewerTest.open(dir, "p1.png").get();
        // The first interstitial is kept so the test can tell later when the viewer has made a new
        // one.
        InterstitialAd first = a.interstitialAd;
        assertNotNull(first);

        View page = a.findViewById(R.id.matrix_image_view);
        int sent = 0;
        // Every broadcast sent so far is counted again after each touch, because the shadow keeps
        // them all; after 102 touches the count is the total.
        for (int touch = 1; touch <= 102; touch++) {
            // A drag, so that no page turns.
            ViewerTest.touch(page, MotionEvent.ACTION_DOWN, 100, 100);
            ViewerTest.touch(page, MotionEvent.ACTION_MOVE, 200, 300);
            ViewerTest.touch(page, MotionEvent.ACTION_UP, 200, 300);
            sent = 0;
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (Utilities.INTENT_SHOW_ADS.equals(intent.getAction()))
                    sent++;
            // Up to the hundredth touch nothing has been sent.
            if (touch == 100)
                assertEquals(0, sent);
        }
        // By the 102nd touch exactly one show-ads broadcast has gone out.
        assertEquals(1, sent);

        // The broadcast makes the viewer ask for a new interstitial, whose load fails.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Main-looper tasks run one at a time, until the viewer has swapped its interstitial or
        // none are left.
        while (a.interstitialAd == first && !looper.isIdle())
            looper.runOneTask();
        assertNotSame(first, a.interstitialAd);
        int[] failed = {0};
        // The listener goes on the new ad before its load is finished, so the failure reaches the
        // counter.
        a.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed[0]++;
            }
        });
        looper.idle();
        // Idling delivers the failure exactly once.
        assertEquals(1, failed[0]);
    }
}
