/*
 * Collects the app's static helpers around one private preferences file, where the language, the
 * notification flag, two first-run flags and a saved settings JSON object are read and written by
 * key. The saved language also picks the font, which is cached in two static fields and applied to
 * text views and, through spans, to menu items and submenus. Each dialog helper builds and shows
 * an AlertDialog at once, and its confirm button starts an activity, logs out or asks
 * MyAdsActivity to delete an ad. Permission helpers ask for call, location, camera and storage
 * access.
 */
package com.NorlaVo.EgyPets.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.EgyPets.HomeActivity;
import com.NorlaVo.EgyPets.R;
import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.activity.MyAdsActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: saved settings, language, font, connectivity, permissions and the shared dialogs.
 */
public class ResourceUtil {

    /**
     * Every key below lives in this one file, and MODE_PRIVATE keeps it readable only by the app.
     */
    private static final String PREF_NAME = "settings";
    private static final String KEY_LANG = "lang";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_FIRST_TIME1 = "first_time1";
    private static final String KEY_SETTING = "setting_data";

    /**
     * Static font cache plus the asset name it was loaded from; getTypeface sets both together, so
     * the name always matches the loaded font.
     */
    private static Typeface mTypeface;
    private static String mTypefaceName;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getCurrentLanguage(Context context) {
        // Defaults to "en" until saveLocale has been called, so a fresh install gets the English
        // font.
        return getPreferences(context).getString(KEY_LANG, "en");
    }

    public static void saveLocale(String lang, Context context) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        getPreferences(context).edit().putString(KEY_LANG, lang).apply();
    }

    /**
     * Changes the default locale and this context's resources only; it does not save the choice,
     * so saveLocale is needed for it to outlast the process.
     */
    public static void changeLang(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale changes; for example, new
        // Locale("ar") replaces the language and keeps the other screen settings.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline
        // here.
        return info != null && info.isConnected();
    }

    public static void saveSettingData(Context context, JSONObject data) {
        // Stores the whole object as one JSON string, and each later save replaces it.
        getPreferences(context).edit().putString(KEY_SETTING, data.toString()).apply();
    }

    public static String getSettingModel(Context context) {
        // Returns "{}" before the first save, so parsing the result gives an empty object rather
        // than failing.
        return getPreferences(context).getString(KEY_SETTING, "{}");
    }

    public static boolean getNotification(Context context) {
        // Defaults to true, so notifications count as on until saveNotification(false, ...) is
        // called.
        return getPreferences(context).getBoolean(KEY_NOTIFICATION, true);
    }

    public static void saveNotification(boolean notification, Context context) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION, notification).apply();
    }

    /**
     * Both first-run flags start true and stay true until their own save method stores false; they
     * use separate keys.
     */
    public static boolean isFirstTime(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_TIME, true);
    }

    public static void saveFirstTime(boolean firstTime, Context context) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    public static boolean isFirstTime1(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_TIME1, true);
    }

    public static void saveFirstTime1(boolean firstTime, Context context) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME1, firstTime).apply();
    }

    public static String getCompleteDate(long millis) {
        // Builds a new formatter on each call in the device's default locale and time zone; for
        // example, millis 0 gives 1970-01-01 00:00 under UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    // Within the last day the time is shown as "x minutes ago", older ones as the full date.
    public static void countDownStart(String date, TextView textView, Context context, long millis) {
        long now = System.currentTimeMillis();
        // A gap of 3,600,000 ms (one hour) shows a relative span such as one hour ago at minute
        // resolution, while a gap of 90,000,000 ms (over a day) shows the given date string
        // unchanged. A millis in the future gives a negative gap and also takes the relative
        // branch.
        if (now - millis < DateUtils.DAY_IN_MILLIS)
            textView.setText(DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS));
        else
            textView.setText(date);
    }

    public static void setSpinnerCustomAdubter(Spinner spinner, List<String> list, int layout, Context context) {
        // Wraps the list in a plain ArrayAdapter with the given item layout; no dropdown layout is
        // set, so the dropdown rows use that same layout.
        spinner.setAdapter(new ArrayAdapter<>(context, layout, list));
    }

    public static void hideKeyboard(Activity activity) {
        // Only changes the window's soft input mode, which keeps the keyboard hidden whenever this
        // window gains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // One Typeface for all views, reloaded only when the language's font name differs.
    private static Typeface getTypeface(Context context) {
        // Any language other than "ar" uses the English font; for example, "fr" gives
        // FONT_NAME_EN.
        String name = getCurrentLanguage(context).equals("ar") ? ActivityHelper.FONT_NAME_AR : ActivityHelper.FONT_NAME_EN;
        // Reloads from assets only on first use or after a language change, so switching from en
        // to ar and back to en loads an asset three times.
        if (mTypeface == null || !name.equals(mTypefaceName)) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), name);
            mTypefaceName = name;
        }
        return mTypeface;
    }

    // Keeps the bold/italic style the layout gave the view.
    public static void setFont(TextView view) {
        // Skipped in the layout editor so that previews do not load app preferences and assets.
        if (view.isInEditMode())
            return;
        // A view with no typeface yet gets NORMAL, and a view styled bold keeps bold with the app
        // font.
        view.setTypeface(getTypeface(view.getContext()), view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL);
    }

    public static void changeMenuFont(NavigationView navigationView, Context context) {
        setMenuFont(navigationView.getMenu(), context);
    }

    public static void changebottomnavagationFont(BottomNavigationView bottomNavigationView, Context context) {
        setMenuFont(bottomNavigationView.getMenu(), context);
    }

    /**
     * Recurses into submenus so that nested items also get the font; each title is wrapped in a
     * span that covers its full length.
     */
    private static void setMenuFont(Menu menu, Context context) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new TypefaceSpan(getTypeface(context)), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
            if (item.hasSubMenu())
                setMenuFont(item.getSubMenu(), context);
        }
    }

    public static void showInternetAlert(BaseActivity activity) {
        // The cast picks the private Context overload instead of calling this same method again.
        showInternetAlert((Context) activity);
    }

    public static void showInternetAlert(BaseFragment fragment) {
        // getActivity() is null when the fragment is detached, so call this only while the
        // fragment is attached.
        showInternetAlert(fragment.getActivity());
    }

    private static void showInternetAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.alert_no_internet));
        // A null listener lets the OK button simply close the dialog.
        builder.setPositiveButton(context.getString(android.R.string.ok), null);
        builder.create().show();
    }

    public static void showAlertLogin(final BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.alert_login));
        builder.setPositiveButton(activity.getString(R.string.alert_sign_in), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts LoginActivity on top, and the current screen stays in the back stack.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        builder.setNegativeButton(activity.getString(R.string.pop_cancel), null);
        builder.create().show();
    }

    public static void showAlertLogout(final BaseActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.alert_logout));
        builder.setPositiveButton(activity.getString(R.string.profile_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the saved session first, then restarts at HomeActivity in a fresh task so
                // that no screen from the signed-in session stays behind.
                SharedPrefManager.getInstance(activity).logout();
                activity.startActivity(new Intent(activity, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        builder.setNegativeButton(activity.getString(R.string.pop_cancel), null);
        builder.create().show();
    }

    public static void showAlertDelete(final MyAdsActivity activity, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.alert_delete_ad));
        builder.setPositiveButton(activity.getString(R.string.M_go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is captured when the dialog is built, and the deletion itself is left to
                // MyAdsActivity.
                activity.delClassifieds(id);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.M_no), null);
        builder.create().show();
    }

    // Dials directly when CALL_PHONE was granted, otherwise opens the dialer with the number.
    public static void showAlertCall(final Context context, final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(phone);
        builder.setPositiveButton(context.getString(R.string.alert_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked when the button is tapped, not when the dialog opens, so a grant made in
                // between is honoured.
                String action = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
                context.startActivity(new Intent(action, Uri.parse("tel:" + phone)));
            }
        });
        builder.setNegativeButton(context.getString(R.string.pop_cancel), null);
        builder.create().show();
    }

    public static void verifyPermissions1(Activity activity) {
        // Asks only when CALL_PHONE is not yet granted, using request code 1.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    // Request code 0 is the one AddadsActivity.onRequestPermissionsResult reads; its first result is the location.
    public static void verifyPermissions(Activity activity) {
        // Asks every time without checking first; the system answers at once for permissions that
        // are already granted.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
}
