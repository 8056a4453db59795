/*
 * Robolectric tests of the rules around classifieds. The add form stops at the first missing field
 * and shows that field's message without leaving the screen. A signed-out user who taps add or
 * like gets a prompt, and its positive button opens LoginActivity. The tests borrow
 * ClassifiedsTest's helpers for signing up, opening Home, choosing spinner items, running frames
 * and reading toasts.
 */
package com.NorlaVo.EgyPets;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.NorlaVo.EgyPets.activity.AddadsActivity;
import com.NorlaVo.EgyPets.activity.ClassifiedDetailsActivity;
import com.NorlaVo.EgyPets.activity.LoginActivity;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.NorlaVo.EgyPets.ClassifiedsTest.frame;
import static com.NorlaVo.EgyPets.ClassifiedsTest.home;
import static com.NorlaVo.EgyPets.ClassifiedsTest.prompt;
import static com.NorlaVo.EgyPets.ClassifiedsTest.select;
import static com.NorlaVo.EgyPets.ClassifiedsTest.toast;
import static com.NorlaVo.EgyPets.ClassifiedsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the classified screens: the add form's checks and the sign-in gate. */
public class ClassifiedRulesTest extends AppTest {

    @Test
    public void addFormNamesTheFirstMissingField() throws Exception {
        // Signed in through the backend first, so only the form's own checks are in play.
        ClassifiedsTest.signUp();
        AddadsActivity add = Robolectric.buildActivity(AddadsActivity.class).setup().get();
        // Each click names the first field still missing, in the order name, type, animal,
        // description, mobile. Filling that field moves the message on to the next one.
        add.findViewById(R.id.btn_ads).performClick();
        assertEquals(add.getString(R.string.r_ads_name), toast());
        type(add, R.id.edit_ads_name, "Puppy");
        add.findViewById(R.id.btn_ads).performClick();
        assertEquals(add.getString(R.string.r_ads_type), toast());
        select(add, R.id.spinner_ads_type, "Adoption");
        add.findViewById(R.id.btn_ads).performClick();
        assertEquals(add.getString(R.string.r_ads_animal), toast());
        select(add, R.id.spinner_ads_animal, "Dogs");
        add.findViewById(R.id.btn_ads).performClick();
        assertEquals(add.getString(R.string.r_ads_desc), toast());
        type(add, R.id.edit_ads_desc, "Small and friendly");
        add.findViewById(R.id.btn_ads).performClick();
        assertEquals(add.getString(R.string.r_mobile), toast());
        // frame runs any pending work. The screen must still be open afterwards because the mobile
        // field is empty.
        frame();
        assertFalse(add.isFinishing());
    }

    /** Signed out, the + of Home and the like buttons ask to sign in, and the prompt opens LoginActivity. */
    @Test
    public void signedOutAddAndLikeAskToSignIn() throws Exception {
        // Counts the banners as seen, as ClassifiedsTest.signUp does, but leaves the session
        // signed out.
        ResourceUtil.saveFirstTime1(false, RuntimeEnvironment.getApplication());
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_add);
        assertSignInPrompt(home);

        RecyclerView list = home.findViewById(R.id.mrecycle_classifed);
        frame();
        // The like button of the first laid-out row, which exists only after frame has run layout.
        list.getChildAt(0).findViewById(R.id.image_like).performClick();
        assertSignInPrompt(home);

        // Details of classified id 1 are opened directly. Waiting for its title ensures the data
        // has loaded before the like is tried.
        ClassifiedDetailsActivity details = Robolectric.buildActivity(ClassifiedDetailsActivity.class,
                new Intent().putExtra("class_id", 1)).setup().get();
        waitFor(() -> texts(details).contains("Golden retriever puppies"));
        details.findViewById(R.id.image_like).performClick();
        assertSignInPrompt(details);
    }

    /**
     * Checks that the latest dialog carries the sign-in message, confirms it, and expects
     * LoginActivity as the next activity this screen started.
     */
    static void assertSignInPrompt(Activity activity) {
        assertTrue(texts(prompt().getWindow().getDecorView()).contains(activity.getString(R.string.alert_login)));
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On the paused looper, frame runs the click's work before the started activity is read.
        frame();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
