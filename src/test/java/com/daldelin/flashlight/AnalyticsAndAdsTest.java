/*
 * Checks, under Robolectric, that in-app messaging events reach the FirebaseAnalytics log tag only
 * while MainActivity is resumed, that FileManager keeps campaign records by index in separately
 * named files, and that each screen logs an ad banner request under the AdView tag after its own
 * delay. Every assertion reads log lines through logged, which gathers the messages ShadowLog
 * holds for one tag. The banner checks move the main looper's clock forward with bannersAt.
 * Phone.reset runs after each test so that the static state left by one activity launch does not
 * reach the next.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.Button;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;
import com.google.firebase.inappmessaging.model.Text;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** In-app messaging analytics and the ad banners, through the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAdsTest {

    /**
     * Runs after every test, pass or fail, so the flash executor is stopped and the static fields
     * are cleared before the next test builds an activity.
     */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /**
     * Keeps only each entry's message text, in logging order, so assertions can compare whole
     * lists. ShadowLog keeps every entry of the current test, so the result grows across calls,
     * and it is empty when nothing was logged under the tag.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void clicksAndDisplayErrorsOfCampaignsAreLoggedWhileTheMainScreenIsResumed() {
        Phone.ready();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        InAppMessage message = new InAppMessage(new Text("Hello"), MessageType.MODAL,
                new CampaignMetadata("42", "promo"));
        FirebaseInAppMessaging messaging = FirebaseInAppMessaging.getInstance();

        messaging.messageClicked(message, new Action("https://example.com", new Button(new Text("Open"))));
        messaging.displayErrorEncountered(message,
                FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason.IMAGE_FETCH_ERROR);
        messaging.impressionDetected(message);
        assertEquals(List.of("click_promo 42=Open", "Error_promo 42=IMAGE_FETCH_ERROR"), logged("FirebaseAnalytics"));

        // Once paused, the same click must not add a third line, so the count has to stay at two.
        controller.pause();
        messaging.messageClicked(message, new Action("https://example.com", new Button(new Text("Open"))));
        assertEquals(2, logged("FirebaseAnalytics").size());
    }

    /** Banners asked for once the clock reaches the given time. */
    private static int bannersAt(long time) {
        // The delay is the target minus the current uptime. For example, created at 1000 with a
        // target of 3999, the looper advances 2999 ms; a following call for 4000 advances 1 ms
        // more and runs anything that became due.
        ShadowLooper.idleMainLooper(time - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        return logged("AdView").size();
    }

    private static byte[] name(String name) {
        // Copies the string's bytes into an array of exactly STRING_DATA_LENGHT, zero-filling the
        // rest, so every record has the fixed size that readFile reads back.
        return Arrays.copyOf(name.getBytes(), FileManager.STRING_DATA_LENGHT);
    }

    @Test
    public void campaignRecordsKeepTheirPlaceAndCountInTheirOwnFile() {
        // The first pair writes and fresh instances on the same names read, so the counts and
        // contents below must come from what was stored, not from the writers.
        FileManager names = new FileManager(Phone.app(), "names");
        FileManager clicked = new FileManager(Phone.app(), "clicked");
        names.writeByte(name("first"), 0);
        clicked.writeByte(new byte[] {1}, 0);
        names.writeByte(name("second"), 1);
        clicked.writeByte(new byte[] {0}, 1);

        FileManager namesRead = new FileManager(Phone.app(), "names");
        FileManager clickedRead = new FileManager(Phone.app(), "clicked");
        assertEquals(2, namesRead.NUMBER_OF_ITENS);
        assertEquals(2, clickedRead.NUMBER_OF_ITENS);
        // trim removes the zero padding added by name, since String.trim strips every char up to
        // the space, including the zero char.
        assertEquals("first", new String(namesRead.readFile(0, FileManager.STRING_DATA_LENGHT)).trim());
        assertEquals("second", new String(namesRead.readFile(1, FileManager.STRING_DATA_LENGHT)).trim());
        assertArrayEquals(new byte[] {1}, clickedRead.readFile(0, FileManager.DEFAULT_DATA_LENGHT));
    }

    @Test
    public void eachScreenAsksForItsBannerAfterItsDelay() {
        Phone.ready();
        long created = SystemClock.uptimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, bannersAt(created + 2999));
        assertEquals(1, bannersAt(created + 3000));
        created = SystemClock.uptimeMillis();
        Robolectric.buildActivity(FlashScreen.class).setup();
        assertEquals(1, bannersAt(created + 999));
        assertEquals(2, bannersAt(created + 1000));
        created = SystemClock.uptimeMillis();
        Robolectric.buildActivity(CompassActivity.class).setup();
        assertEquals(2, bannersAt(created + 999));
        assertEquals(3, bannersAt(created + 1000));
    }

    @Test
    public void noBannerIsAskedForAfterTheMainScreenIsDestroyed() {
        Phone.ready();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(0, bannersAt(SystemClock.uptimeMillis() + 5000));
    }
}
