/*
 * Tests the building blocks beneath the flash jobs one at a time: SerialExecutor's rule that a new
 * task cancels the current one, the SOS timing of FlashStrobeSOSRunnable, the mapping from dial
 * angle to strobe period, the pixel test of ImageTouchArea, and how stored preferences meet
 * defaults at launch. Pieces are built directly or through Phone, and private fields are reached
 * by reflection where no getter exists. Phone.reset after each test clears the static state that
 * FlashManager, StrobeRegulator and FlashStrobeSOSRunnable keep.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The rules that the torch jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FlashRulesTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void aNewTaskCancelsTheTaskThatRuns() throws Exception {
        SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        CountDownLatch next = new CountDownLatch(1);
        executor.execute(() -> {
            started.countDown();
            while (!Thread.interrupted()) {
                Thread.yield();
            }
            interrupted.countDown();
        });
        assertTrue(started.await(2, TimeUnit.SECONDS));
        executor.execute(next::countDown);
        assertTrue(interrupted.await(2, TimeUnit.SECONDS));
        assertTrue(next.await(2, TimeUnit.SECONDS));
        // Ends this test's own executor thread, which FlashManager does not use.
        executor.executorService.shutdownNow();
    }

    @Test
    public void aTaskCancelledBeforeItStartsLetsTheNextOneRun() throws Exception {
        SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch next = new CountDownLatch(1);
        // The service's one thread is busy, so the first task waits in its queue.
        executor.executorService.submit(() -> busy.await(2, TimeUnit.SECONDS));
        // This task sits queued behind the blocker and is cancelled by the next execute. The next
        // task must still run once the blocker ends, so a task cancelled while queued must not
        // stall the chain.
        executor.execute(() -> { });
        executor.execute(next::countDown);
        busy.countDown();
        assertTrue(next.await(2, TimeUnit.SECONDS));
        executor.executorService.shutdownNow();
    }

    @Test
    public void sosRunsItsRoundsWithoutTheStartEntry() throws Exception {
        Phone.ready();
        // Marks a camera as present, so init prepares FlashManager to drive the torch before the
        // SOS runnable uses it.
        FlashPreferencesManager.HAS_CAMERA = 1;
        FlashManager manager = FlashManager.getSingletonObject();
        manager.with(Phone.app(), null, FlashPreferencesManager.getSingletonObject());
        manager.init();
        // The last short pulse of a round is lit; its 300 and the closing gap of 1500 are left.
        new FlashTask().callFlash();
        FlashStrobeSOSRunnable.i = 17;

        List<Long> times = new ArrayList<>();
        List<Boolean> lit = new ArrayList<>();
        Phone.cameraManager().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // The list pair is guarded by times because the callback and the polling loop are
                // on different threads.
                synchronized (times) {
                    times.add(System.nanoTime() / 1000000);
                    lit.add(enabled);
                }
            }
        }, new Handler(Looper.getMainLooper()));
        // Runs on a plain thread so it can be interrupted and joined directly.
        Thread sos = new Thread(new FlashStrobeSOSRunnable(new FlashTask()));
        sos.start();
        long end = System.currentTimeMillis() + 6000;
        // Waits for eight changes, which give the seven gaps checked below, or for six seconds.
        while (times.size() < 8 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        sos.interrupt();
        sos.join();
        manager.closeFlash();

        // Dark for the gap of 1500, then the next round: on for short 300, off for 150, ..., the
        // gap of 500.
        assertEquals(false, lit.get(0));
        assertEquals(true, lit.get(1));
        long[] waits = {1500, 300, 150, 300, 150, 300, 500};
        // Each gap must reach its planned wait and stay under it plus 120 ms, leaving room for
        // scheduling. For example, gap 0 must fall in [1500, 1620).
        for (int i = 0; i < waits.length; i++) {
            long wait = times.get(i + 1) - times.get(i);
            assertTrue("wait " + i + " was " + wait, wait >= waits[i] && wait < waits[i] + 120);
        }
    }

    @Test
    public void theDialsAnglePicksTheStrobePeriod() throws Exception {
        Phone.ready();
        Robolectric.buildActivity(MainActivity.class).setup();
        StrobeRegulator regulator = StrobeRegulator.getInstance();
        RotationGestureListener dial =
                (RotationGestureListener) Phone.get(StrobeRegulator.class, regulator, "rotationGestureListener");

        assertEquals(0, regulator.getValueStrobe(), 0);          // at rest: a steady light
        dial.move(-15);                                           // counterclockwise: slowest first
        assertEquals(1236.068f, regulator.getValueStrobe(), 0);
        dial.move(-30);
        assertEquals(763.932f, regulator.getValueStrobe(), 0);
        dial.move(-135);
        assertEquals(111.456f, regulator.getValueStrobe(), 0);
        dial.move(180);                                           // back at 0, clockwise: 12
        assertEquals(12, regulator.getIndex());
        dial.move(45);
        assertEquals(10.050f, regulator.getValueStrobe(), 0);
        dial.move(300);                                           // 345 degrees: one step from the top
        assertEquals(1236.068f, regulator.getValueStrobe(), 0);
    }

    @Test
    public void onlyOpaquePixelsOfTheButtonCountAsTouches() {
        ImageView button = new ImageView(Phone.app());
        button.setImageDrawable(new BitmapDrawable(Phone.app().getResources(),
                BitmapFactory.decodeResource(Phone.app().getResources(), R.drawable.button_start)));
        // Twice the bitmap's size: the touch is mapped back through the image matrix.
        button.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Layout sets the view's frame, which fixes the image matrix before ImageTouchArea maps
        // touches back to bitmap pixels.
        button.layout(0, 0, 400, 400);
        ImageTouchArea area = new ImageTouchArea(Phone.app(), button);

        // The centre of the view maps to the bitmap's centre, an opaque pixel.
        assertTrue(area.isTouchArea(down(200, 200)));
        assertFalse(area.isTouchArea(down(20, 20)));     // transparent corner
        assertFalse(area.isTouchArea(down(-10, 200)));   // off the bitmap
        assertFalse(area.isTouchArea(down(200, 420)));
    }

    private static MotionEvent down(float x, float y) {
        // Down time and event time are both now. Only the action and the point matter to
        // isTouchArea here.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void storedPreferencesStayAndOnlyMissingOnesGetDefaults() {
        Phone.withCameraAndFlash();
        Phone.prefs().edit()
                .putInt("has_flash", 1).putInt("on_flash_started", 0).putInt("on_compass", 0)
                .putInt("on_animation_hand", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(0, FlashPreferencesManager.ON_FLASH);
        assertEquals(0, FlashPreferencesManager.ON_COMPASS);
        assertEquals(1, FlashPreferencesManager.ON_ANIMATION_HAND);
        assertEquals(1, FlashPreferencesManager.ON_VIBRATOR);
        // With has_flash stored, a missing sound setting gets no default.
        assertEquals(FlashPreferencesManager.NO_EXISTS, FlashPreferencesManager.ON_SOUND);
    }
}
