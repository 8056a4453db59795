package com.NorlaVo.EgyPets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorlaVo.EgyPets.model.UserModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.NorlaVo.EgyPets.utilities.BaseFragment;
import com.NorlaVo.EgyPets.utilities.SharedPrefManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs the app under Robolectric against the stand-in backend (started by
 * stubs/backend/with-backend.sh) and waits for its answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call()))
                    return;
            } catch (RuntimeException ignored) {
            }
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the app");
            Thread.sleep(50);
        }
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Signs a new user up through the backend (registerUser) and keeps it signed in, as RegisterActivity does. */
    public static UserModel signUp(String name) throws Exception {
        JSONObject form = new JSONObject().put("name", name).put("email", "u" + System.nanoTime() + "@test.example")
                .put("password", "secret123");
        Request request = new Request.Builder().url("https://app.example/api/registerUser")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), form.toString())).build();
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        UserModel user = new Gson().fromJson(new JSONObject(answer).getJSONObject("data").toString(), UserModel.class);
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
        return user;
    }

    /** The last activity of this class that was started (others started meanwhile are dropped). */
    public static Intent started(Activity from, Class<?> activity) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()))
                found = next;
        assertNotNull(activity.getSimpleName() + " was not started", found);
        return found;
    }

    /** Pulls a list down as a user does: the spinner shows and the layout's refresh listener runs. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The user leaves Home; a reply of the screen's list that comes afterwards is dropped. */
    public static void answerAfterLeaving(ActivityController<HomeActivity> home, Class<?> fragment, ActivityHelper.Tags tag) throws Exception {
        BaseFragment screen = (BaseFragment) home.get().getSupportFragmentManager().findFragmentByTag(fragment.getName());
        home.pause().stop().destroy();
        screen.onCallBackResult(new JSONObject().put("status", true), tag);
    }

    /** Takes the device off the network (ResourceUtil.isNetworkAvailable answers false) or back on. */
    static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The live threads of java.util.Timer, which the sliders use. */
    public static List<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toList());
    }

    /** The number of items in a list's adapter (0 before it has one). */
    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row view of a list item, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
