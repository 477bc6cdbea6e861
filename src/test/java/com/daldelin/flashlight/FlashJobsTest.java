/*
 * Drives MainActivity under Robolectric to check the torch, the strobe dial, the SOS button and
 * the leave-time notification end to end, by dispatching touch events and reading the torch state
 * that the shadow CameraManager reports. Each test starts with launch, which commits the
 * flash-at-start and notification settings before the activity is built, so they are present at
 * creation. Flash jobs run on FlashManager's executor thread, the one Phone.reset shuts down, so
 * results are polled with await, which also idles the main looper, or counted through a torch
 * callback. Private fields of the activity are read by reflection through Phone.get.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The torch, strobe, SOS and notification, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlashJobsTest {

    /**
     * Kept so tests can move the activity through pause, stop and restart after launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    private void launch(boolean flashAtStart, boolean notification) {
        Phone.ready();
        // The settings are stored as 1 for on and 0 for off, and commit writes them synchronously
        // before the activity exists.
        Phone.prefs().edit()
                .putInt("on_flash_started", flashAtStart ? 1 : 0)
                .putInt("on_notificator", notification ? 1 : 0).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the messages posted during startup, so work queued by creation has happened before
        // the test acts.
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier condition) {
        // Polls for up to 3000 ms of wall time and fails with "timed out" after that. Each pass
        // runs pending main-looper messages, where the torch callbacks are delivered, then yields
        // so the flash thread can make progress.
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the meta state is 0. The coordinates are
        // in the view's own frame.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(int id, float x, float y) {
        // A down followed by an up at the same point, as a finger tap would send.
        touch(activity.findViewById(id), MotionEvent.ACTION_DOWN, x, y);
        touch(activity.findViewById(id), MotionEvent.ACTION_UP, x, y);
    }

    private ButtonView button(String name) throws Exception {
        // Reads the activity's private field by name. isPressed on the result tells whether the
        // button is shown as pressed.
        return (ButtonView) Phone.get(MainActivity.class, activity, name);
    }

    /** Counts the torch's changes, as the system's torch callback reports them. */
    private static AtomicInteger torchChanges() {
        // Each on or off reported for any camera adds one. Delivery goes through a main-looper
        // handler, so the count advances when that looper is idled, as await does.
        AtomicInteger changes = new AtomicInteger();
        Phone.cameraManager().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                changes.incrementAndGet();
            }
        }, new Handler(Looper.getMainLooper()));
        return changes;
    }

    @Test
    public void torchComesOnAtLaunchWithSoundAndVibration() throws Exception {
        // Flash at start and the notification are both on. Beyond the lit torch, the pressed
        // button, the started sound and a 150 ms vibration are expected.
        launch(true, true);
        await(Phone::torchOn);
        assertTrue(button("buttomView").isPressed());
        MediaPlayer sound = (MediaPlayer) Phone.get(MainActivity.class, activity, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        assertEquals(150, shadowOf(MainActivity.vibrator).getMilliseconds());
    }

    @Test
    public void torchStaysOffAtLaunchWhenFlashAtStartIsOff() throws Exception {
        launch(false, true);
        // Gives the flash thread time to act, so a torch started at launch would be on by the
        // check.
        Thread.sleep(200);
        assertFalse(Phone.torchOn());
        assertFalse(button("buttomView").isPressed());
        // The touch sound follows its own setting.
        tap(R.id.regulator, 100, 100);
        MediaPlayer sound = (MediaPlayer) Phone.get(MainActivity.class, activity, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
    }

    @Test
    public void touchOnTheButtonTogglesTheTorch() throws Exception {
        launch(false, true);
        // The centre point (100, 100) lies on an opaque part of the button. The first tap lights
        // the torch and the second turns it off.
        tap(R.id.regulator, 100, 100);
        await(Phone::torchOn);
        assertTrue(button("buttomView").isPressed());
        tap(R.id.regulator, 100, 100);
        await(() -> !Phone.torchOn());
        // A corner of the button is transparent: nothing happens.
        tap(R.id.regulator, 3, 3);
        Thread.sleep(200);
        assertFalse(Phone.torchOn());
        assertFalse(button("buttomView").isPressed());
    }

    @Test
    public void turningTheDialStartsAStrobeThatATouchStops() throws Exception {
        launch(false, true);
        View dial = activity.findViewById(R.id.regulator);
        long down = SystemClock.uptimeMillis();
        // Clockwise along the dial's ring, from its top right.
        for (int i = 0; i <= 10; i++) {
            double angle = Math.toRadians(-75 + 5 * i);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            dial.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action,
                    (float) (100 + 80 * Math.cos(angle)), (float) (100 + 80 * Math.sin(angle)), 0));
        }
        // Registered just before the up event, so it counts the changes made by the strobe that
        // follows the turn.
        AtomicInteger changes = torchChanges();
        float ringX = (float) (100 + 80 * Math.cos(Math.toRadians(-25)));
        float ringY = (float) (100 + 80 * Math.sin(Math.toRadians(-25)));
        dial.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, ringX, ringY, 0));

        assertTrue(StrobeRegulator.getInstance().getValueStrobe() > 0);
        // Four changes means at least two on and off cycles, so the torch is blinking rather than
        // merely lit.
        await(() -> changes.get() >= 4);
        assertTrue(button("buttomView").isPressed());
        // A tap on the ring, without a turn, keeps the period.
        float period = StrobeRegulator.getInstance().getValueStrobe();
        tap(R.id.regulator, ringX, ringY);
        assertEquals(period, StrobeRegulator.getInstance().getValueStrobe(), 0);

        // The centre tap stops the strobe.
        tap(R.id.regulator, 100, 100);
        await(() -> !Phone.torchOn());
        // The 100 ms wait lets any change already in flight land. The next 200 ms must then bring
        // none, which shows the loop ended instead of passing through an off phase.
        Thread.sleep(100);
        int after = changes.get();
        Thread.sleep(200);
        assertEquals(after, changes.get());
        assertFalse(button("buttomView").isPressed());
    }

    @Test
    public void sosStartsThePatternAndAnotherTouchStopsIt() throws Exception {
        launch(false, true);
        AtomicInteger changes = torchChanges();
        // The point (48, 48) is used as an opaque spot of the SOS button, and the tap must mark
        // that button pressed at once.
        tap(R.id.sos, 48, 48);
        assertTrue(button("buttomViewSOS").isPressed());
        // Three changes mean the pattern is running, not a single on.
        await(() -> changes.get() >= 3);
        tap(R.id.sos, 48, 48);
        await(() -> !Phone.torchOn());
        assertFalse(button("buttomViewSOS").isPressed());
        // After the stop, a quiet 400 ms window proves that no further SOS rounds run.
        Thread.sleep(100);
        int after = changes.get();
        Thread.sleep(400);
        assertEquals(after, changes.get());
    }

    @Test
    public void leavingWithTheTorchOnPostsANotificationWhoseDismissalTurnsItOff() throws Exception {
        launch(true, true);
        await(Phone::torchOn);
        NotificationManager notifications =
                (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);

        controller.pause().stop();
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(Phone.torchOn());
        controller.restart();
        assertEquals(0, shadowOf(notifications).size());

        controller.pause().stop();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notification.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        await(() -> !Phone.torchOn());
    }

    @Test
    public void withoutTheNotificationLeavingClosesTheTorch() throws Exception {
        launch(true, false);
        await(Phone::torchOn);
        // No await is used here: the torch must already be off when stop returns, and no
        // notification may be posted.
        controller.pause().stop();
        assertFalse(Phone.torchOn());
        NotificationManager notifications =
                (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
