/*
 * A two-page settings screen, switched by swiping, where the first page shows five toggle icons
 * and the second shows a list of option cards. Each toggle's on/off state is a static int flag on
 * FlashPreferencesManager. onCreate loads the font and the on/off icon arrays into static fields,
 * which the static nested fragments then read. The first page's fragment binds the static icon
 * views, records their ids in id[] and calls load() to paint them. Each toggle callback flips its
 * flag, repaints its icon and recolours its label, and close() (also reached through back) saves
 * the flags and finishes.
 */
package com.daldelin.flashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FlashSettings extends AppCompatActivity{
    /**
     * Page count reported by the pager adapter: getItem builds position 0 as the toggle page and
     * every other position as the card list.
     */
    private static int NUM_PAGES = 2;
    /**
     * Card data for the second page, built once by the pager adapter and, being static, kept
     * across activity instances.
     */
    private static List<ObjectSettings> settings;
    /**
     * Rebuilt in each onCreate and shown as a list by the dialog in startLicenseApp.
     */
    private static List<ObjectLicense> licenses;
    private static ImageView tmp_b,tmp;
    /**
     * Toggle icons bound by ViewPageFragment; they stay null until that fragment's view is
     * created, so load() and the start* callbacks depend on it having run first.
     */
    private static ImageView vibrateView,flashView,soundView,notificationView,compassView;
    private Context context;
    /**
     * Singleton handle used for save(); the flags themselves are static fields, read both through
     * this reference and through the class.
     */
    public static FlashPreferencesManager flashPreferencesManager;
    private static Typeface custom_font;
    private CustomNavigationBar navigation;
    /**
     * Icon sets indexed per toggle: ic_on has six entries and ic_off five, so the compass icon
     * sits at ic_on[5] but at ic_off[4]. setBackgroundOn and setBackgroundOff hold that mapping.
     */
    private static Drawable[] ic_on,
            ic_off;
    /**
     * View ids of the toggles, filled by ViewPageFragment: slots 0 to 3 hold vibrate, flash, sound
     * and notification, and slot 5 holds compass.
     */
    private static int [] id = new int[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settingsmenu);
        // Application context, later used by showDialog to build its Dialog.
        context = getApplicationContext();
        navigation = findViewById(R.id.navigation);

        //FONTES CUSTOMIZADAS
        custom_font = Typeface.createFromAsset(getAssets(),  "fonts/autobus_bold.ttf");

        //ATTACHED FUNCTIONALITY THE PREFERENCE
        flashPreferencesManager = FlashPreferencesManager.getSingletonObject();
        // Both arrays are replaced on each onCreate, and the static fragments use whatever the
        // latest activity loaded.
        ic_on = new Drawable[6];
        ic_off = new Drawable[5];
        ic_on[0] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_cell_white);
        ic_on[1] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_shutdown_white);
        ic_on[2] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_sound_white);
        ic_on[3] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_clock_white);
        ic_on[4] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_ads);
        ic_on[5] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_icon_compass_white);

        ic_off[0] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_cell);
        ic_off[1] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_shutdown);
        ic_off[2] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_sound);
        ic_off[3] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_clock);
        ic_off[4] = AppCompatResources.getDrawable(getApplicationContext(),R.drawable.ic_icon_compass);

        ViewPager pager = findViewById(R.id.pager);
        PagerAdapter pagerAdapter = new ViewSlidePagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Each page change passes the new index to the navigation bar so that it follows the
        // pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                navigation.setState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //CRIATOR DE LICENSA
        licenses = new ArrayList<>();
        licenses.add(new ObjectLicense(getResources().getString(R.string.title_license1)));
        licenses.add(new ObjectLicense(getResources().getString(R.string.title_license2)));
    }



    /**
     * Matches the view's id against id[] to pick its off icon and wraps it in a fresh
     * LayerDrawable; a view whose id matches no slot keeps its current image. Example:
     * compassView's id equals id[5], so it gets ic_off[4].
     */
    private static void setBackgroundOff(ImageView view){
        if(id[0] == view.getId()){
            view.setImageDrawable(makeItemImage(ic_off[0]));
        }else if(id[1] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_off[1]));
        }else if(id[2] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_off[2]));
        }else if(id[3] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_off[3]));
        }else if(id[5] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_off[4]));
        }
    }

    /**
     * Same lookup with the on icons, but here slot i uses ic_on[i] directly, so compassView
     * (id[5]) gets ic_on[5].
     */
    private static void setBackgroundOn(ImageView view){
        if(id[0] == view.getId()){
            view.setImageDrawable(makeItemImage(ic_on[0]));
        }else if(id[1] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_on[1]));
        }else if(id[2] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_on[2]));
        }else if(id[3] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_on[3]));
        }else if(id[4] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_on[4]));
        }else if(id[5] == view.getId()) {
            view.setImageDrawable(makeItemImage(ic_on[5]));
        }
    }

    /**
     * Repaints all five toggles from the preference flags. TRUE paints the icon on and any
     * other value paints it off. This must run after the fragment has bound the static views and
     * filled id[]; otherwise the views are null.
     */
    private static void load(){
        if(FlashPreferencesManager.ON_VIBRATOR == FlashPreferencesManager.TRUE){
            setBackgroundOn(vibrateView);
        }else{
            setBackgroundOff(vibrateView);
        }

        if( FlashPreferencesManager.ON_FLASH == FlashPreferencesManager.TRUE){
            setBackgroundOn(flashView);
        }else{
            setBackgroundOff(flashView);
        }

        if(FlashPreferencesManager.ON_SOUND == FlashPreferencesManager.TRUE){
            setBackgroundOn(soundView);
        }else{
            setBackgroundOff(soundView);
        }

        if(FlashPreferencesManager.ON_NOTIFICATOR == FlashPreferencesManager.TRUE){
            setBackgroundOn(notificationView);
        }else{
            setBackgroundOff(notificationView);
        }

        if(FlashPreferencesManager.ON_COMPASS == FlashPreferencesManager.TRUE){
            setBackgroundOn(compassView);
        }else{
            setBackgroundOff(compassView);
        }
    }


    public void show(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips ON_VIBRATOR between FALSE and TRUE, repaints the icon and sets the label to the dim or
     * bright colour. The label is looked up in the tapped view's parent, so the icon and its label
     * must share a parent. The flag is only written to storage by close().
     */
    public void startVibrate(View v){
        // CALLBACK DO VIBRATOR
        ViewGroup control = (ViewGroup) v.getParent();
        TextView tmp = control.findViewById(R.id.text_vibrate);
        // After checkItem the flag is exactly TRUE or FALSE, so this if/else covers every outcome.
        FlashPreferencesManager.ON_VIBRATOR = checkItem(FlashPreferencesManager.ON_VIBRATOR);
        if(FlashPreferencesManager.ON_VIBRATOR == FlashPreferencesManager.FALSE){
            setBackgroundOff(vibrateView);
            tmp.setTextColor(Color.parseColor("#433f4d"));
        }else{
            setBackgroundOn(vibrateView);
            tmp.setTextColor(Color.parseColor("#d5d2dd"));
        }
    }

    //CALLBACK DO FLASH
    public void startFlash(View v){
        // Same pattern as startVibrate, applied to ON_FLASH and the text_startup label; the static
        // flag is reached through the singleton reference, which names the same field.
        ViewGroup control = (ViewGroup) v.getParent();
        TextView tmp = control.findViewById(R.id.text_startup);
        flashPreferencesManager.ON_FLASH = checkItem(flashPreferencesManager.ON_FLASH);
        if(flashPreferencesManager.ON_FLASH == FlashPreferencesManager.FALSE){
            setBackgroundOff(flashView);
            tmp.setTextColor(Color.parseColor("#433f4d"));
        }else{
            setBackgroundOn(flashView);
            tmp.setTextColor(Color.parseColor("#d5d2dd"));
        }
    }

    //CALLBACK DO SOM
    public void startSound(View v){
        // Toggles ON_SOUND and recolours the text_sound label with the same two colours.
        ViewGroup control = (ViewGroup) v.getParent();
        TextView tmp = control.findViewById(R.id.text_sound);
        flashPreferencesManager.ON_SOUND = checkItem(flashPreferencesManager.ON_SOUND);
        if(flashPreferencesManager.ON_SOUND == FlashPreferencesManager.FALSE){
            setBackgroundOff(soundView);
            tmp.setTextColor(Color.parseColor("#433f4d"));
        }else{
            setBackgroundOn(soundView);
            tmp.setTextColor(Color.parseColor("#d5d2dd"));
        }
    }

    //CALLBACK DO NOTIFICATION
    public void startNotification(View v){
        // Toggles ON_NOTIFICATOR; its label is text_on_exit.
        ViewGroup control = (ViewGroup) v.getParent();
        TextView tmp = control.findViewById(R.id.text_on_exit);
        flashPreferencesManager.ON_NOTIFICATOR = checkItem(flashPreferencesManager.ON_NOTIFICATOR);
        if(flashPreferencesManager.ON_NOTIFICATOR == FlashPreferencesManager.FALSE){
            setBackgroundOff(notificationView);
            tmp.setTextColor(Color.parseColor("#433f4d"));
        }else{
            setBackgroundOn(notificationView);
            tmp.setTextColor(Color.parseColor("#d5d2dd"));
        }
    }

    //CALLBACK DO Compass
    public void startCompass(View v){
        // Toggles ON_COMPASS; compassView maps to id[5], so its icon comes from ic_off[4] or
        // ic_on[5].
        ViewGroup control = (ViewGroup) v.getParent();
        TextView tmp = control.findViewById(R.id.text_on_compass);
        flashPreferencesManager.ON_COMPASS = checkItem(flashPreferencesManager.ON_COMPASS);
        if(flashPreferencesManager.ON_COMPASS == FlashPreferencesManager.FALSE){
            setBackgroundOff(compassView);
            tmp.setTextColor(Color.parseColor("#433f4d"));
        }else{
            setBackgroundOn(compassView);
            tmp.setTextColor(Color.parseColor("#d5d2dd"));
        }
    }

    //CALLBACK DO ADS
    public void startNoAds(View v){
        if(flashPreferencesManager.ON_ADS == FlashPreferencesManager.FALSE){
            ;
        }else{
            ;
        }
    }

    //CALLBACK DO RATE
    public void startRateApp(View v){
        // Index 0 of onOptionsItemSelected opens the store listing for this package.
        onOptionsItemSelected(0);
    }

    public void startPolicyApp(View v) {
        // Index 1 of onOptionsItemSelected opens the link_police_privacity URL.
        onOptionsItemSelected(1);
    }


    //CALLBACK DA LISTA DE LICENSA
    public void startLicenseApp(View v) {
        // Inflated with a null parent because the AlertDialog supplies the window that holds it.
        View view = getLayoutInflater().inflate(R.layout.view_license, null);
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Each call builds a new adapter over the shared licenses list filled in onCreate.
        recyclerView.setAdapter(new MyAdapterViewLicense(licenses));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    //CALLBACK DA LISTA DE PERMISSIONS
    public void startPermissionsApp(View v){
        // Opens the system app-details screen for this package; the NEW_TASK flag starts it as its
        // own task.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.getPackageName(), null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
    }

    /**
     * First page: inflates the toggle layout and publishes its five icons into the outer static
     * fields and id[]. It then sets the title font and paints the icons with load(), which must
     * come after the binding.
     */
    public static class ViewPageFragment extends Fragment {
        private static final String ARG_OBJECT = "com.daldelin.sudoku.object";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.viewpage_settings_a, container, false);



            vibrateView = rootView.findViewById(R.id.imageView1);
            flashView = rootView.findViewById(R.id.imageView2);
            soundView = rootView.findViewById(R.id.imageView3);
            notificationView = rootView.findViewById(R.id.imageView4);
            compassView = rootView.findViewById(R.id.imageView5);

            // These ids let setBackgroundOn and setBackgroundOff tell the views apart; compass
            // goes in slot 5.
            id[0] = vibrateView.getId();
            id[1] = flashView.getId();
            id[2] = soundView.getId();
            id[3] = notificationView.getId();
            id[5] = compassView.getId();

            TextView title = rootView.findViewById(R.id.title);
            // custom_font is set in onCreate before the pager adapter is attached, so it is loaded
            // before this page is built.
            title.setTypeface(custom_font);
            load();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Wraps one drawable in a single-layer LayerDrawable; a new wrapper is made on each repaint,
     * while the drawable inside is the one held in ic_on or ic_off.
     */
    private static LayerDrawable makeItemImage(Drawable drawable) {
        Drawable[] layers = new Drawable[1];
        layers[0] = drawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }



    /**
     * Flips a flag: TRUE becomes FALSE, and anything else, including unexpected values, becomes
     * TRUE.
     */
    private static int checkItem(int value){
        return value == FlashPreferencesManager.TRUE ? FlashPreferencesManager.FALSE : FlashPreferencesManager.TRUE;
    }

    /**
     * Writes the static flags to storage, then finishes; until this runs, the toggles only change
     * memory. v is not read, so null is accepted.
     */
    public void close(View v){
        flashPreferencesManager.save();
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Saves and finishes before the default back handling runs.
        close(null);
        super.onBackPressed();
    }

    //CALLBACK DA LICENSA
    public void builderDialog(String header_text, int body_info) {
        // Shows a dialog with no title, the given header and the body read from a string resource;
        // the transparent window background leaves only the inflated layout drawn.
        View convertView = getLayoutInflater().inflate(R.layout.licenca, null);
        TextView title_content = convertView.findViewById(R.id.content1);
        TextView content = convertView.findViewById(R.id.content2);

        title_content.setText(header_text);
        content.setText(getResources().getString(body_info));

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(convertView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    public void showLicense(View v){
        // Reads the tag on the row's title_license view, treating a missing tag as 0: tag 0 shows
        // license and tag 1 shows license2. Any other tag shows nothing. Example: tag 1 leads to
        // builderDialog(title, R.string.license2).
        TextView tmp = v.findViewById(R.id.title_license);
        Integer value = (Integer) tmp.getTag();
        int id = value != null ? value : 0;
        switch (id){
            case 0:
                builderDialog(tmp.getText().toString()
                        ,R.string.license);
                break;
            case 1:
                builderDialog(tmp.getText().toString()
                        ,R.string.license2);
                break;
        }
    }


    //CALLBACK DA CARTA DE RECYCLEVIEW
    public void startOptions(View v){
        // The card index comes from the icon_card tag, with null treated as 0. The order 0 ads, 1
        // rate, 2 licences, 3 policy, 4 permissions is the order in which getItem builds the
        // settings list. Example: tag 3 leads to startPolicyApp and then to
        // onOptionsItemSelected(1).
        ImageView imageView = v.findViewById(R.id.icon_card);
        Integer value = (Integer) imageView.getTag();
        int id = value != null ? value : 0;

        switch (id){
            case 0:
                startNoAds(null);
                break;
            case 1:
                startRateApp(null);
                break;
            case 2:
                startLicenseApp(null);
                break;
            case 3:
                startPolicyApp(null);
                break;
            case 4:
                startPermissionsApp(null);
                break;
            default:
                break;
        }
    }

    /**
     * An int overload, not the menu callback: 0 opens the rating page, 1 opens the policy link, 2
     * shows the licenca dialog, and other values do nothing.
     */
    public void onOptionsItemSelected(int id) {
        if (id == 0) {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // If no app can handle the store link, the ActivityNotFoundException is caught and a
            // second URL, built from link_app_details plus the package name, is opened instead.
            try {
                //Abre link para o google play
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_app_on_googleplay) + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                //Abre link para rate do app no website
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_app_details) + appPackageName)));
            }
        } else if (id == 1) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_police_privacity))));

        } else if (id == 2) {
            showDialog();
        }
    }

    public void showDialog(){
        // Shows the licenca layout as it is, without filling content1 and content2 the way
        // builderDialog does.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.licenca);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }



    /**
     * Second page: a list of option cards. The adapter is supplied through the constructor; the
     * framework, which recreates the page with no arguments, gets one over the static settings.
     */
    public static class View2PageFragment  extends Fragment {
        private static final String ARG_OBJECT = "com.daldelin.sudoku.object";
        private MyAdapterCardView myAdapterCardView;

        public View2PageFragment() {
            // Wraps whatever the static settings list holds when this constructor runs.
            this(new MyAdapterCardView(settings));
        }

        public View2PageFragment(MyAdapterCardView myAdapterCardView) {
            this.myAdapterCardView = myAdapterCardView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.viewpage_settings_b, container, false);

            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(myAdapterCardView);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }


    /**
     * Creates the page fragments on demand: position 0 is the toggle page and any other position
     * is the card list. As a FragmentStatePagerAdapter, it can destroy fragments that leave view
     * and create them again through getItem.
     */
    private class ViewSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ViewSlidePagerAdapter(FragmentManager fm) {
            super(fm); }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if(position == 0) {
                fragment =  new ViewPageFragment();
            }else{

                // Built only on first use; later calls and later activities reuse the static list,
                // so its five entries are added just once.
                if(settings == null){
                    settings = new ArrayList<>();
                    settings.add(new ObjectSettings(getResources().getString(R.string.title_ads), getResources().getString(R.string.txt_ads),getResources().getDrawable(R.drawable.ic_ads)));
                    settings.add(new ObjectSettings(getResources().getString(R.string.title_rate),getResources().getString(R.string.txt_rate),getResources().getDrawable(R.drawable.ic_rate)));
                    settings.add(new ObjectSettings(getResources().getString(R.string.title_license),getResources().getString(R.string.txt_license),getResources().getDrawable(R.drawable.ic_license)));
                    settings.add(new ObjectSettings(getResources().getString(R.string.title_policy),getResources().getString(R.string.txt_policy),getResources().getDrawable(R.drawable.ic_policy)));
                    settings.add(new ObjectSettings(getResources().getString(R.string.title_permissions),getResources().getString(R.string.txt_permissions), getResources().getDrawable(R.drawable.ic_permissions)));

                }

                fragment = new View2PageFragment(new MyAdapterCardView(settings));
            }

            Bundle args = new Bundle();
            // ViewPageFragment's ARG_OBJECT key is used for both page types: page 0 gets 1 and
            // page 1 gets 2.
            args.putInt(ViewPageFragment.ARG_OBJECT, position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
