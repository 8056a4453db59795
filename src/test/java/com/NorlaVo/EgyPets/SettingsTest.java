/*
 * Robolectric tests that open HomeActivity, wait until the settings from getInfo are stored, then
 * use the navigation drawer to reach each settings-related fragment. Each test compares what the
 * fragment shows, or the intent it starts, with the stored values or with the backend's answers.
 * home() and drawer() are the shared entry path: home() builds and waits, and drawer() taps a menu
 * item and settles the main looper before it looks up the fragment by class name. Tests that
 * expect intents read them from the activity's shadow in start order, so each click is followed by
 * its own read.
 */
package com.NorlaVo.EgyPets;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.EgyPets.activity.AboutActivity;
import com.NorlaVo.EgyPets.activity.ServiceActivity;
import com.NorlaVo.EgyPets.fragment.AboutFragment;
import com.NorlaVo.EgyPets.fragment.ContactFragment;
import com.NorlaVo.EgyPets.fragment.ContactUsFragment;
import com.NorlaVo.EgyPets.fragment.PolicyFragment;
import com.NorlaVo.EgyPets.fragment.PrivacyFragment;
import com.NorlaVo.EgyPets.fragment.SettingFragment;
import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, complaints, contact us, about, policy and privacy, all from Home's drawer. */
public class SettingsTest extends AppTest {

    /** Home with getInfo's settings saved. */
    static HomeActivity home() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and drawer
        // exist before any tap.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The about text is non-empty only once the saved settings hold a getInfo answer; waiting
        // on it keeps every test from reading an empty default.
        waitFor(() -> !new SettingModel(new JSONObject(ResourceUtil.getSettingModel(home))).getAbout().isEmpty());
        return home;
    }

    /** Taps a drawer item and returns the view of the fragment it shows. */
    static View drawer(HomeActivity home, int item, Class<?> fragment) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer's fragment transaction is posted to the main looper. Without idling it,
        // findFragmentByTag finds nothing and getView fails with a NullPointerException. The
        // lookup relies on each fragment being added with its class name as its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    /**
     * Clicks a row and returns the data URI of the next intent the activity started. Each read
     * consumes that intent, so consecutive calls see only their own click's intent. A click that
     * starts nothing fails with a NullPointerException.
     */
    static String opened(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity().getDataString();
    }

    @Test
    public void settingsSwitchNotificationsAndRestartHomeInArabic() throws Exception {
        HomeActivity home = home();
        View settings = drawer(home, R.id.setting, SettingFragment.class);
        Spinner notification = settings.findViewById(R.id.spinner_notification);

        // Position 1 is expected to leave the egypets topic and position 0 to rejoin it; turning
        // it off first proves both directions whatever the starting state.
        notification.setSelection(1);
        waitFor(() -> !FirebaseMessaging.getInstance().getTopics().contains("egypets"));
        notification.setSelection(0);
        waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("egypets"));

        ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(0);
        // Choosing position 0 of the language spinner should finish Home and start it again, so
        // the restart intent is read from the finished activity's shadow.
        waitFor(home::isFinishing);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // A fresh Home built from that intent must show the Arabic labels listed; texts() is
        // passed as the message so a failure shows what was on screen.
        HomeActivity arabic = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertTrue(texts(arabic).toString(), texts(arabic).containsAll(Arrays.asList("الرئيسية", "الخدمات")));
        // the saved language reaches the backend: getInfo's texts come back in Arabic
        waitFor(() -> new SettingModel(new JSONObject(ResourceUtil.getSettingModel(arabic))).getAbout().startsWith("مكان"));
    }

    @Test
    public void complaintIsSentAndTheServersMessageShown() throws Exception {
        View contact = drawer(home(), R.id.contact, ContactFragment.class);
        ((EditText) contact.findViewById(R.id.edit_contact_name)).setText("Mona");
        ((EditText) contact.findViewById(R.id.edit_contact_mobile)).setText("01055555555");
        // The message box is kept so the test can check afterwards that a successful send empties
        // it.
        final EditText message = contact.findViewById(R.id.edit_contact_message);
        message.setText("The app is slow");
        contact.findViewById(R.id.btn_contact).performClick();

        // The toast must carry the backend's English contact_sent text, which proves the request
        // reached the server and its answer was shown.
        waitFor(() -> "Your message was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void complaintFormNamesTheFirstEmptyField() throws Exception {
        View contact = drawer(home(), R.id.contact, ContactFragment.class);
        // fields and toasts are parallel: toasts[i] is the message expected while fields[i] is the
        // first empty field.
        int[] fields = {R.id.edit_contact_name, R.id.edit_contact_mobile, R.id.edit_contact_message};
        int[] toasts = {R.string.r_name, R.string.r_mobile, R.string.r_message};
        for (int i = 0; i < fields.length; i++) {
            contact.findViewById(R.id.btn_contact).performClick();
            // Each click with fields i onward still empty must name field i. Filling it with x
            // then moves the first empty field to i+1, so three clicks check the three messages in
            // order.
            assertEquals(contact.getContext().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) contact.findViewById(fields[i])).setText("x");
        }
    }

    @Test
    public void contactUsOpensTheSavedLinks() throws Exception {
        HomeActivity home = home();
        drawer(home, R.id.contact_us, ContactUsFragment.class);
        // Each row must open exactly the link held in the saved settings; opened() consumes one
        // intent per row.
        assertEquals("https://facebook.example/petsapp", opened(home, R.id.lay_facebook));
        assertEquals("https://instagram.example/petsapp", opened(home, R.id.lay_instagrame));
        assertEquals("https://api.whatsapp.com/send?phone=201000000000", opened(home, R.id.lay_whats));
        // Only the start of the email URI is compared, so anything appended after the address is
        // allowed.
        assertTrue(opened(home, R.id.lay_email).startsWith("mailto:support@service.example"));

        // The mobile row asks first in a dialog; only its positive button starts the dial intent.
        // Idling runs the click's posted work before the intent is read.
        home.findViewById(R.id.lay_mobile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:01000000000", shadowOf(home).getNextStartedActivity().getDataString());

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. The test passes only if the email row's click survives that without
        // an exception escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here takes mailto links
        home.findViewById(R.id.lay_email).performClick();
    }

    @Test
    public void aboutPolicyAndPrivacyShowTheSavedTexts() throws Exception {
        HomeActivity home = home();
        // The saved settings are read directly and used as the expected text for every screen
        // below.
        SettingModel setting = new SettingModel(new JSONObject(ResourceUtil.getSettingModel(home)));
        // Checks that the texts have real content, so the equalities below cannot pass by
        // comparing two empty strings; the privacy check after them does the same.
        assertTrue(setting.getAbout().startsWith("A place for pet lovers"));
        assertEquals(setting.getAbout(), text(drawer(home, R.id.about, AboutFragment.class), R.id.about));
        assertEquals(setting.getTerms(), text(drawer(home, R.id.policy, PolicyFragment.class), R.id.policy));
        assertEquals(setting.getPrivacy(), text(drawer(home, R.id.privacy, PrivacyFragment.class), R.id.privacy));
        assertFalse(setting.getPrivacy().isEmpty());

        // AboutActivity is reached a second way, from ServiceActivity's about image. The intent it
        // starts is replayed into a new AboutActivity, which must show the same about text.
        ServiceActivity services = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        services.findViewById(R.id.about_image).performClick();
        Intent about = shadowOf(services).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(setting.getAbout(), ((TextView) activity.findViewById(R.id.about)).getText().toString());
    }

    @Test
    public void unreadableSavedSettingsLeaveTheTextsEmpty() throws Exception {
        HomeActivity home = home();
        // Overwrites the stored settings with text that is not JSON; commit() writes
        // synchronously, so the screens opened next already see it.
        home.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("setting_data", "not json").commit();
        // Each screen must fall back to an empty text instead of failing on the unreadable
        // settings.
        assertEquals("", text(drawer(home, R.id.about, AboutFragment.class), R.id.about));
        assertEquals("", text(drawer(home, R.id.policy, PolicyFragment.class), R.id.policy));
        assertEquals("", text(drawer(home, R.id.privacy, PrivacyFragment.class), R.id.privacy));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("", ((TextView) about.findViewById(R.id.about)).getText().toString());

        // With the settings unreadable, these clicks only need to complete without an exception.
        drawer(home, R.id.contact_us, ContactUsFragment.class);
        home.findViewById(R.id.lay_mobile).performClick();
        home.findViewById(R.id.lay_email).performClick();
    }

    /**
     * Returns the text shown by the TextView with that id under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
