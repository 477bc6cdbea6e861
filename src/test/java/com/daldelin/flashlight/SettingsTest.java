/*
 * Opens FlashSettings from the main screen and checks its two pages: toggles that flip icons,
 * label colours and flags, saving them on back, and on the second page a list of cards that start
 * links, open licenses or open the app's system details. openSettings builds MainActivity, keeps
 * it in the main field for later checks, touches the settings button and builds FlashSettings from
 * the resulting intent. Icons are compared by identity against the ic_on and ic_off arrays read
 * from FlashSettings through Phone.get. Phone is reset after each test.
 */
package com.daldelin.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTypeface;

import java.util.concurrent.TimeUnit;

/** The settings' toggles, cards and licenses, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings, so a test can return to the main screen and check that the saved
     * settings took effect.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    private ActivityController<FlashSettings> openSettings() {
        Phone.ready();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings button reacts to a touch down, not to performClick.
        main.findViewById(R.id.settings).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ActivityController<FlashSettings> controller =
                Robolectric.buildActivity(FlashSettings.class, Phone.started(main, FlashSettings.class)).setup();
        // Lets the pager and its pages finish their posted layout before a test looks for views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static Drawable icon(ImageView view) {
        // The toggle's drawable is layered; the icon proper is layer 0, so it is the one compared.
        return ((LayerDrawable) view.getDrawable()).getDrawable(0);
    }

    private static Drawable[] icons(String name) throws Exception {
        return (Drawable[]) Phone.get(FlashSettings.class, null, name);
    }

    @Test
    public void togglesFlipTheirFlagIconAndLabelAndCloseSavesThem() throws Exception {
        FlashSettings settings = openSettings().get();
        ImageView vibrate = settings.findViewById(R.id.imageView1);
        TextView label = settings.findViewById(R.id.text_vibrate);
        TextView title = settings.findViewById(R.id.title);
        assertSame(icons("ic_on")[0], icon(vibrate));
        ShadowTypeface font = Shadow.extract(title.getTypeface());
        assertTrue(font.getFontDescription().familyName.contains("autobus_bold"));

        vibrate.performClick();
        // The click updates the static flag at once, before anything is saved.
        assertEquals(0, FlashPreferencesManager.ON_VIBRATOR);
        assertSame(icons("ic_off")[0], icon(vibrate));
        // An off label turns the dark colour; the compass's on label below shows the light one.
        assertEquals(Color.parseColor("#433f4d"), label.getCurrentTextColor());
        settings.findViewById(R.id.imageView2).performClick();
        settings.findViewById(R.id.imageView3).performClick();
        settings.findViewById(R.id.imageView4).performClick();
        ImageView compass = settings.findViewById(R.id.imageView5);
        // The compass toggle is clicked three times (off, on, off), so its final state is off.
        compass.performClick();
        // The compass is the fifth off icon and the sixth on icon.
        assertSame(icons("ic_off")[4], icon(compass));
        compass.performClick();
        assertSame(icons("ic_on")[5], icon(compass));
        assertEquals(Color.parseColor("#d5d2dd"),
                ((TextView) settings.findViewById(R.id.text_on_compass)).getCurrentTextColor());
        compass.performClick();

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The six values are joined in a fixed order, so the check does not depend on the order in
        // which the map is iterated. has_camera stays 1 and every toggle is 0.
        assertEquals("{has_camera=1, on_vibrator=0, on_flash_started=0, on_sound=0, on_notificator=0, on_compass=0}",
                stored());

        // The main screen obeys: no vibration on a touch, and the compass says it is off.
        MainActivity.vibrator.cancel();
        ImageView button = main.findViewById(R.id.regulator);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(shadowOf(MainActivity.vibrator).isVibrating());
        main.findViewById(R.id.compass_background).performClick();
        assertEquals(main.getString(R.string.compass_disable_msg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    private String stored() {
        java.util.Map<String, ?> all = Phone.prefs().getAll();
        return "{has_camera=" + all.get("has_camera") + ", on_vibrator=" + all.get("on_vibrator")
                + ", on_flash_started=" + all.get("on_flash_started") + ", on_sound=" + all.get("on_sound")
                + ", on_notificator=" + all.get("on_notificator") + ", on_compass=" + all.get("on_compass") + "}";
    }

    private static void clickCard(FlashSettings settings, int position) {
        ViewPager pager = settings.findViewById(R.id.pager);
        // Child 1 of the pager is the second page, which holds the card list.
        RecyclerView cards = pager.getChildAt(1).findViewById(R.id.recyclerView);
        cards.scrollToPosition(position);
        // Scrolling only posts work; the idle gives the list time to bind the holder, which would
        // otherwise be null.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void secondPageCardsOpenTheirLinksLicensesAndPermissions() {
        FlashSettings settings = openSettings().get();
        ViewPager pager = settings.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ImageView dot2 = settings.findViewById(R.id.page2);
        // The second dot shows the active page image, so the page change reached the navigation
        // bar.
        assertSame(CustomNavigationBar.page_on, dot2.getDrawable());

        clickCard(settings, 0);                                   // ads: nothing
        assertNull(shadowOf(settings).getNextStartedActivity());
        clickCard(settings, 1);
        // Card 1 opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=com.daldelin.flashlight"),
                shadowOf(settings).getNextStartedActivity().getData());
        clickCard(settings, 3);
        assertEquals(Uri.parse(settings.getString(R.string.link_police_privacity)),
                shadowOf(settings).getNextStartedActivity().getData());
        clickCard(settings, 4);
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.daldelin.flashlight", details.getData().toString());

        clickCard(settings, 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The licenses dialog lists two rows, and row 1 opens the second license's title and text.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        Dialog license = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.title_license2),
                ((TextView) license.findViewById(R.id.content1)).getText().toString());
        assertEquals(settings.getString(R.string.license2),
                ((TextView) license.findViewById(R.id.content2)).getText().toString());
    }

    @Test
    public void theCardsComeBackWhenTheScreenIsRecreated() {
        FlashSettings settings = openSettings().recreate().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = settings.findViewById(R.id.pager);
        RecyclerView cards = pager.getChildAt(1).findViewById(R.id.recyclerView);
        // Recreating the screen must rebuild the adapter with all five cards.
        assertEquals(5, cards.getAdapter().getItemCount());
    }

    @Test
    public void rateFallsBackToTheWebLinkWithoutAStore() {
        FlashSettings settings = openSettings().get();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse(settings.getString(R.string.link_app_details) + "com.daldelin.flashlight"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link resolves to an activity, and checkActivities(true) makes intents with
        // no match fail to start. This forces startRateApp onto its fallback.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(Phone.app()).checkActivities(true);

        settings.startRateApp(null);
        // The started intent carries the web link's address, not the store's.
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void aLicenseRowsTagPicksItsText() {
        FlashSettings settings = openSettings().get();
        TextView row = new TextView(settings);
        row.setId(R.id.title_license);
        row.setText("first");
        android.widget.FrameLayout frame = new android.widget.FrameLayout(settings);
        frame.addView(row);
        // showLicense looks up the title_license row inside the view it is given and picks the
        // license from the row's tag.
        settings.showLicense(frame);                              // no tag counts as 0
        assertEquals(settings.getString(R.string.license),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content2)).getText().toString());
        row.setTag(7);
        Dialog before = ShadowDialog.getLatestDialog();
        // A tag of 7 matches no license: no new dialog opens and the activity keeps running.
        settings.showLicense(frame);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(settings.isFinishing());
    }
}
