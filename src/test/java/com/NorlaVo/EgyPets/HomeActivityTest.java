/*
 * Signs a user in through SharedPrefManager, starts HomeActivity with Robolectric and checks three
 * results: the classified list fills, the stored settings JSON parses to a SettingModel with a
 * non-empty about text, and the username view shows the stored name.
 */
package com.NorlaVo.EgyPets;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.NorlaVo.EgyPets.model.SettingModel;
import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ResourceUtil;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Start: the launcher screen loads Home, saves getInfo's settings and shows the signed-in user. */
public class HomeActivityTest extends AppTest {

    @Test
    public void startLoadsHomeSavesSettingsAndShowsTheUser() throws Exception {
        // The login is stored before the activity is built because setup() takes the activity
        // through creation, resume and first layout. The username check then reads a view filled
        // from an existing user. The JSON carries only a name and an api_token.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(
                new Gson().fromJson("{\"name\":\"Sara\",\"api_token\":\"seedtoken0sara\"}", UserModel.class));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = home.findViewById(R.id.mrecycle_classifed);

        // Rows arrive asynchronously, so the condition first checks that an adapter is set, then
        // that it holds at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The stored JSON is read again on every check, so this passes only once the settings have
        // been saved and their about text is non-empty.
        waitFor(() -> !new SettingModel(new JSONObject(ResourceUtil.getSettingModel(home))).getAbout().isEmpty());
        assertEquals("Sara", ((TextView) home.findViewById(R.id.username)).getText().toString());
    }
}
