/*
 * Robolectric tests of the account flows: signing up, signing in, asking for a password reset,
 * editing the profile, changing the password and logging out. Each test drives the real activities
 * and checks the backend's answers and the session saved by SharedPrefManager. The static helpers
 * build on each other. login clicks the drawer header of a signed-out Home and builds the
 * LoginActivity it starts, and signIn and signUp fill those forms and wait until the screen
 * finishes. Answers that depend on the backend arrive on other threads, so those checks go through
 * waitFor, while the form's own validation toasts are read at once.
 */
package com.NorlaVo.EgyPets;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NorlaVo.EgyPets.activity.ChangePasswordActivity;
import com.NorlaVo.EgyPets.activity.EditProfileActivity;
import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.activity.RegisterActivity;
import com.NorlaVo.EgyPets.activity.TermsActivity;
import com.NorlaVo.EgyPets.fragment.ProfileFragment;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in and the profile (edit, change password, log out). */
public class AccountTest extends AppTest {

    /**
     * A new wrapper on each call opens the same application preferences file, so it sees whatever
     * the screens under test have stored or cleared.
     */
    static SharedPrefManager session() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text directly instead of typing keys, so focus and the input method play no part.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Passes only when the newest toast has exactly this text, and fails after waitFor's 20-second
     * limit. Earlier toasts with other text do not count.
     */
    static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The clickable profile area inside the drawer's first header view, which also holds the
     * username text that the tests read.
     */
    static View header(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_profile);
    }

    /** The drawer header of a signed-out Home opens the sign-in screen. */
    static LoginActivity login(HomeActivity home) {
        header(home).performClick();
        // The intent Home recorded as started is used to build the screen, so LoginActivity gets
        // the same extras Home sent.
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static void signIn(LoginActivity login, String email, String password) throws Exception {
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // A finished login screen means the sign-in was accepted. On a refused sign-in the screen
        // stays open, so this helper would time out.
        waitFor(login::isFinishing);
    }

    /** Signs up a new user from the sign-in screen's sign-up link; returns the new email. */
    static String signUp(LoginActivity login, String name, String password) throws Exception {
        login.findViewById(R.id.text_sign_up).performClick();
        // The sign-up link starts RegisterActivity for a result. Keeping the IntentForResult lets
        // the result be delivered back to that same request.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        // System.nanoTime makes the address new on each run, so a repeated run does not hit an
        // address that is already registered.
        String email = "user" + System.nanoTime() + "@mail.example";
        type(register, R.id.edit_register_name, name);
        type(register, R.id.edit_register_email, email);
        type(register, R.id.edit_register_mobile, "01012345678");
        type(register, R.id.edit_register_password, password);
        type(register, R.id.edit_register_confirm, password);
        // Without ticking the terms box the form stops at its last check, r_terms, as
        // signUpFormNamesTheFirstProblemAndSendsNothing shows.
        register.findViewById(R.id.checkbox_terms).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // Hands RegisterActivity's result code and intent back to LoginActivity, as the system
        // would. LoginActivity then finishes, which leaves the caller back on Home already signed
        // in.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        return email;
    }

    @Test
    public void signUpFromTheSignInScreenSignsTheNewUserIn() throws Exception {
        final HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until Home has fetched the settings that carry the terms text, so TermsActivity
        // has something to show.
        waitFor(() -> ResourceUtil.getSettingModel(start).contains("terms"));
        LoginActivity login = login(start);
        // This first trip to the register screen only checks the terms page. The sign-up itself
        // happens afterwards through signUp, which clicks the link again on the same
        // LoginActivity.
        login.findViewById(R.id.text_sign_up).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.linear_terms).performClick();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("By using the app"));

        String email = signUp(login, "Laila Samy", "pass1234");
        toast("Your account was created");
        // Registering alone has stored the new user in the session, with no separate sign-in.
        assertEquals(email, session().getUser().getEmail());
        // A newly built Home is checked, because the first Home was created while signed out.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Laila Samy", ((TextView) header(home).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void signUpFormNamesTheFirstProblemAndSendsNothing() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // fields, values and toasts are read in step. Each click must show toasts[i], and then
        // fields[i] gets values[i], which moves the form one check further. For example, at i=1
        // the empty email gives r_email and then "ali@mail" is typed. So click 2 gives
        // r_email_confirm, and the unique full address typed then clears that check.
        int[] fields = {R.id.edit_register_name, R.id.edit_register_email, R.id.edit_register_email, R.id.edit_register_mobile,
                R.id.edit_register_password, R.id.edit_register_confirm, R.id.edit_register_confirm};
        String[] values = {"Ali", "ali@mail", "ali" + System.nanoTime() + "@mail.example", "0101", "pass1", "pass2", "pass1"};
        int[] toasts = {R.string.r_name, R.string.r_email, R.string.r_email_confirm, R.string.r_mobile, R.string.r_password,
                R.string.r_confirm, R.string.r_identical, R.string.r_terms};
        for (int i = 0; i < toasts.length; i++) {
            register.findViewById(R.id.btn_register).performClick();
            assertEquals(register.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // toasts has one more entry than fields. The last click, with every field valid, meets
            // only the unticked terms box.
            if (i < fields.length)
                type(register, fields[i], values[i]);
        }
        // No dialog was ever created, which is how the test checks that none of the clicks got as
        // far as sending.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInFromTheDrawerHeaderAndForgotPassword() throws Exception {
        LoginActivity login = login(Robolectric.buildActivity(HomeActivity.class).setup().get());
        type(login, R.id.edit_login_email, "omar@service.example");
        // The reset link uses the address already in the email field, and the toast quotes that
        // address back.
        login.findViewById(R.id.text_forget).performClick();
        toast("A link to reset your password was sent to omar@service.example");

        signIn(login, "omar@service.example", "secret456");
        toast("Welcome back");
        // The session now holds the api token the backend returns for this seeded account.
        assertEquals("seedtoken0omar", session().getUser().getApiToken());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Omar Hassan", ((TextView) header(home).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void signInErrorsKeepTheUserSignedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each address moves the form one check along. The empty one gives r_email, the incomplete
        // one gives r_email_confirm, and a full address with the password still empty gives
        // r_password.
        String[] emails = {"", "seed@service", "seed@service.example"};
        int[] toasts = {R.string.r_email, R.string.r_email_confirm, R.string.r_password};
        for (int i = 0; i < emails.length; i++) {
            type(login, R.id.edit_login_email, emails[i]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(login.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but wrong password is sent to the backend. Its error comes back while the
        // session stays empty and the screen stays open.
        type(login, R.id.edit_login_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        toast("Wrong email or password");
        assertFalse(session().isLoggedIn());
        assertFalse(login.isFinishing());

        // A fresh unique address ensures that no account matches it, so the reset request is
        // refused.
        type(login, R.id.edit_login_email, "nobody" + System.nanoTime() + "@mail.example");
        login.findViewById(R.id.text_forget).performClick();
        toast("No account uses this email");
    }

    @Test
    public void profileEditsChangesPasswordAndLogsOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // signUp leaves Home in front with a saved session, so clicking the header now opens the
        // profile instead of the sign-in screen.
        String email = signUp(login(home), "Nour", "first123");
        header(home).performClick();
        // Idling runs the fragment transaction before the profile fragment is looked up by its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        View profile = home.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName()).getView();

        profile.findViewById(R.id.lay_edit).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(email, ((TextView) edit.findViewById(R.id.edit_profile_email)).getText().toString());
        // The password change is started from the edit screen and awaited first, so the two
        // requests run one after the other.
        edit.findViewById(R.id.text_change_password).performClick();
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        type(password, R.id.edit_old_password, "first123");
        type(password, R.id.edit_new_password, "second123");
        type(password, R.id.edit_conf_password, "second123");
        password.findViewById(R.id.btn_save).performClick();
        waitFor(password::isFinishing);
        toast("Your password was changed");

        type(edit, R.id.edit_profile_name, "Nour Samir");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        toast("Your profile was updated");

        // Logging out asks for confirmation. The positive button confirms it, and idling then runs
        // the logout and the restart of Home.
        profile.findViewById(R.id.lay_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session().isLoggedIn());
        // The intent that restarts Home after logout is reused below to build a signed-out Home.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        // the backend kept both changes: the new password signs in and returns the new name
        signIn(login(Robolectric.buildActivity(HomeActivity.class, restart).setup().get()), email, "second123");
        // The name is read from the new sign-in's answer, not from the edit screen, so it shows
        // what the backend stored.
        UserModel user = session().getUser();
        assertEquals("Nour Samir", user.getName());
    }

    @Test
    public void changePasswordChecksEachFieldThenShowsTheServersMessage() throws Exception {
        // Signs in the seeded account so the change-password request carries a token.
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "seed@service.example", "secret123");
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // filled from the last field back, so each click meets exactly one more check
        int[] fields = {R.id.edit_conf_password, R.id.edit_new_password, R.id.edit_old_password};
        for (int field : fields) {
            // Reset so that the assertion reads only the toast produced by this click.
            ShadowToast.reset();
            password.findViewById(R.id.btn_save).performClick();
            assertEquals(password.getString(R.string.r_password), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            type(password, field, "not-the-password");
        }
        // The confirmation differs from the new password by one letter. Every field is filled, but
        // the match check gives r_identical.
        type(password, R.id.edit_conf_password, "not-the-passwort");
        password.findViewById(R.id.btn_save).performClick();
        assertEquals(password.getString(R.string.r_identical), ShadowToast.getTextOfLatestToast());
        // With matching new passwords the request goes out. The current password typed is wrong,
        // so the server's message shows and the screen stays open.
        type(password, R.id.edit_conf_password, "not-the-password");
        password.findViewById(R.id.btn_save).performClick();
        toast("The current password is wrong");
        assertFalse(password.isFinishing());
    }
}
