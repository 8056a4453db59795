/*
 * Robolectric tests for the services part of the app: the category list on HomeActivity's services
 * tab, service lists with paging, a featured dialog and pull-to-refresh, search, service details
 * with images, map and contact links, the near-me list, and registering a service with its form
 * checks. Shared helpers open screens and read their rows, and these helpers share state across a
 * test. link and AppTest's started both take Intents from the same Robolectric queue of started
 * activities, so call order matters. dialogWith searches every dialog shown so far. locate sets
 * the position the location-based screens read. The register helpers fill RegisterFragment one
 * field at a time, and the last test clears its static categoryId first.
 */
package com.NorlaVo.EgyPets;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.NorlaVo.EgyPets.Adapter.ServiceAdapter;
import com.NorlaVo.EgyPets.Adapter.ServiceCategoryAdapter;
import com.NorlaVo.EgyPets.activity.NearActivity;
import com.NorlaVo.EgyPets.activity.RegisterCategoryActivity;
import com.NorlaVo.EgyPets.activity.SearchActivity;
import com.NorlaVo.EgyPets.activity.ServiceActivity;
import com.NorlaVo.EgyPets.activity.ServiceDetailActivity;
import com.NorlaVo.EgyPets.fragment.RegisterFragment;
import com.NorlaVo.EgyPets.fragment.ServiceFragment;
import com.NorlaVo.EgyPets.model.ServiceCategoryModel;
import com.NorlaVo.EgyPets.model.ServiceModel;
import com.NorlaVo.EgyPets.utilities.ActivityHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Services, service details, near me, registering a service; the provider form checks; open/closed status. */
public class ServicesTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The link (data) of the next intent the activity started that has one. */
    static String link(Activity from) {
        // Takes started Intents in order and discards those without data, so each call uses up
        // what it skipped. Returns null once the queue is empty, which the offline check relies
        // on.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getData() != null)
                return intent.getDataString();
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names shown by a list of services (custom_service_item rows). */
    static List<String> names(RecyclerView list) {
        // Reads text_name from every adapter position through row, so it assumes each row uses the
        // custom_service_item layout.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(text(row(list, i), R.id.text_name));
        return out;
    }

    static View rowNamed(RecyclerView list, String name) {
        // indexOf returns -1 for a missing name, which the assertion turns into a failure naming
        // the service.
        int i = names(list).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        return row(list, i);
    }

    static RecyclerView loaded(final RecyclerView list) throws Exception {
        // Waits for both an adapter and at least one item, then returns the same list so calls can
        // be chained.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and first layout before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void locate(double latitude, double longitude) {
        // Permission is granted before the location is set, so location-based code sees both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Robolectric's location manager reports this as the latest GPS fix, stamped with the
        // current time.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Home, switched to the services tab of the bottom bar; answers the loaded category list. */
    static RecyclerView servicesTab(HomeActivity home) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.service);
        // Idling commits the fragment switch so ServiceFragment can be found by its class-name
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment services = home.getSupportFragmentManager().findFragmentByTag(ServiceFragment.class.getName());
        return loaded(services.getView().findViewById(R.id.recycle_category));
    }

    static Dialog dialogWith(int id) {
        // Searches every dialog shown so far and returns the first still showing that contains the
        // view. Otherwise the test fails with an AssertionError.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null)
                return d;
        throw new AssertionError("no dialog");
    }

    @Test
    public void servicesShowCategoriesFeaturedServiceNextPagesAndSearch() throws Exception {
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        RecyclerView categories = servicesTab(home);
        // The first two categories are the fixed entries "Near me" and "All"; the server's
        // categories start at position 2.
        assertEquals("Near me", text(row(categories, 0), R.id.text_filter));
        assertEquals("All", text(row(categories, 1), R.id.text_filter));
        assertEquals("Vet clinics", text(row(categories, 2), R.id.text_filter));

        row(categories, 2).findViewById(R.id.cardview).performClick();
        ServiceActivity services = open(ServiceActivity.class, started(home, ServiceActivity.class));
        final RecyclerView list = loaded(services.findViewById(R.id.mrecycle_service));
        // The first page holds 5 services, and the top row carries the tapped category's name.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Vet clinics", text(row(list, 0), R.id.text_category));

        // the featured service of the category shows in a dialog two seconds after the first load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog featured = dialogWith(R.id.linear_category);
        assertEquals("Nile Vet Clinic", text(featured.getWindow().getDecorView(), R.id.text_name));
        featured.findViewById(R.id.linear_category).performClick();
        // Tapping the featured dialog opens that service's details with service_id 1 as an int
        // extra.
        assertEquals(1, started(services, ServiceDetailActivity.class).getIntExtra("service_id", 0));

        // Scrolling past the end loads the next page, which adds one service: 5 become 6.
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(names(list).containsAll(List.of("Nile Vet Clinic", "Maadi Animal Hospital", "Heliopolis Pet Care",
                "Dokki Vet Center", "Mohandessin Vets", "Smouha Vet and Boarding")));
        // the featured dialog was shown once: a further page does not bring it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.linear_category) != null));
        SwipeRefreshLayout swipe = services.findViewById(R.id.loading_old_data);
        // A pull reloads the first page (back to 5 rows) and turns the refresh indicator off when
        // done.
        pull(swipe);
        waitFor(() -> list.getAdapter().getItemCount() == 5 && !swipe.isRefreshing());
        // a pull reloads the same category
        ServiceActivity shops = open(ServiceActivity.class, new Intent(app(), ServiceActivity.class).putExtra("categoryId", 2));
        RecyclerView shopList = loaded(shops.findViewById(R.id.mrecycle_service));
        // The pull on a category with a single service shows that refreshing keeps the category:
        // only its one service comes back.
        SwipeRefreshLayout shopSwipe = shops.findViewById(R.id.loading_old_data);
        pull(shopSwipe);
        waitFor(() -> !shopSwipe.isRefreshing());
        assertEquals(List.of("October Pet Shop"), names(shopList));

        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent searchIntent = started(home, SearchActivity.class);
        // The search screen is opened from the services tab, marked with a from_service flag.
        assertTrue(searchIntent.getBooleanExtra("from_service", false));
        SearchActivity search = open(SearchActivity.class, searchIntent);
        ((TextView) search.findViewById(R.id.edit_search)).setText("Maadi");
        search.findViewById(R.id.image_search).performClick();
        final RecyclerView found = search.findViewById(R.id.mrecycle_search);
        waitFor(() -> found.getAdapter() != null && names(found).contains("Maadi Pet Hotel"));
        // "Maadi" finds services from more than one category, a hotel and a hospital.
        assertTrue(names(found).contains("Maadi Animal Hospital"));

        // A separate controller is used because answerAfterLeaving needs one. The services tab is
        // opened first so its fragment exists.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        servicesTab(left.get());
        answerAfterLeaving(left, ServiceFragment.class, ActivityHelper.Tags.Category);
    }

    @Test
    public void serviceDetailsShowTheServiceItsImagesMapAndContacts() throws Exception {
        ServiceActivity services = open(ServiceActivity.class, new Intent(app(), ServiceActivity.class).putExtra("categoryId", 1));
        RecyclerView list = loaded(services.findViewById(R.id.mrecycle_service));
        // open status: Maadi Animal Hospital keeps 00:00 - 00:00, open all day (closed is checked on a registered service)
        TextView open = rowNamed(list, "Maadi Animal Hospital").findViewById(R.id.text_status);
        // Open status is shown in colorPrimary; the registration test checks closed status in red.
        int green = app().getResources().getColor(R.color.colorPrimary);
        assertEquals("Open now", open.getText().toString());
        assertEquals(green, open.getCurrentTextColor());

        View nile = rowNamed(list, "Nile Vet Clinic");
        // Nile Vet Clinic keeps 09:00 - 21:00, so its status depends on the hour the test runs.
        // The list's text is captured and the details screen must agree with it.
        String shown = text(nile, R.id.text_status);
        nile.performClick();
        Intent toDetail = started(services, ServiceDetailActivity.class);
        // Threads before the details screen opens; exactly one more must exist once it loads, the
        // image slider's timer.
        List<Thread> timers = timers();
        ActivityController<ServiceDetailActivity> shownDetail = Robolectric.buildActivity(ServiceDetailActivity.class, toDetail).setup();
        final ServiceDetailActivity detail = shownDetail.get();
        waitFor(() -> text(detail.findViewById(android.R.id.content), R.id.text_name).equals("Nile Vet Clinic"));
        assertEquals(timers.size() + 1, timers().size());
        TextView status = detail.findViewById(R.id.text_status);
        assertEquals(shown, status.getText().toString());
        // The color follows the text: colorPrimary exactly when the status reads "Open now".
        assertEquals(shown.equals("Open now"), status.getCurrentTextColor() == green);
        assertTrue(texts(detail).containsAll(List.of("Vet clinics", "Cairo - Nasr City", "09:00 - 21:00", "Accepts visa",
                "Check-ups, vaccinations and surgery for dogs and cats. Emergency calls answered.")));
        assertEquals(2, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

        // A one-element array lets the map callback hand the map out of the lambda.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0].getMarkers().size() > 0);
        // The marker and the camera target are both placed at the service's coordinates.
        assertEquals(new LatLng(30.0566, 31.3301).toString(), map[0].getMarkers().get(0).getPosition().toString());
        assertEquals(30.0566, map[0].getCameraTarget().latitude, 1e-9);

        RecyclerView phones = detail.findViewById(R.id.recycle_mobile);
        assertEquals(2, phones.getAdapter().getItemCount());
        // Tapping a phone row asks for confirmation first. Only the positive button starts a tel:
        // Intent with that number.
        row(phones, 0).findViewById(R.id.linear).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:01001234567", link(detail));
        assertEquals("0222222222", text(row(phones, 1), R.id.text_mobile));

        detail.findViewById(R.id.lay_face).performClick();
        // Each contact view starts its own link. link reads them in order, which is why each tap
        // is followed by its check.
        assertEquals("https://facebook.example/nilevet", link(detail));
        detail.findViewById(R.id.lay_whats).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=201001234567", link(detail));
        detail.findViewById(R.id.image_map).performClick();
        // The maps link is built from the service's latitude and longitude in the form lat,lng.
        assertEquals("https://www.google.com/maps/search/?api=1&query=30.0566,31.3301",
                link(detail));
        // leaving the screen stops the slider's timer
        shownDetail.pause().stop().destroy();
        // After teardown, every thread still alive must have existed before the screen opened, so
        // the slider's timer has ended.
        waitFor(() -> timers.containsAll(timers()));

        // offline the details never arrive: tapping the map does nothing
        network(false);
        // Offline, the service details never load. Taps on the map and location views then start
        // no Intent with a link, so link returns null.
        ServiceDetailActivity offline = open(ServiceDetailActivity.class, toDetail);
        offline.findViewById(R.id.image_map).performClick();
        offline.findViewById(R.id.linear_location).performClick();
        assertNull(link(offline));
    }

    @Test
    public void recycledRowsShowTheirOwnTimeAndCheckmark() throws Exception {
        FrameLayout parent = new FrameLayout(app());
        // Gson is lenient here, so the single-quoted JSON parses. The first service has no hours;
        // the second keeps 09:00 - 21:00.
        List<ServiceModel.DataBeanX.ServicesBean.DataBean> services = new Gson().fromJson(
                "[{'name':'No hours','category':{'name':'Vet clinics'}},"
                        + "{'name':'Nile Vet Clinic','time_from':'09:00','time_to':'21:00','category':{'name':'Vet clinics'}}]",
                new TypeToken<List<ServiceModel.DataBeanX.ServicesBean.DataBean>>() {}.getType());
        ServiceAdapter serviceAdapter = new ServiceAdapter(services, app());
        RecyclerView.ViewHolder row = serviceAdapter.onCreateViewHolder(parent, 0);
        // One view holder is bound to the service without hours and then reused for the one with
        // hours. The time view must become visible again with the second row's text, so binding
        // has to reset what the first row changed.
        serviceAdapter.onBindViewHolder(row, 0);
        serviceAdapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.text_time).getVisibility());
        assertEquals("09:00 - 21:00", text(row.itemView, R.id.text_time));

        List<ServiceCategoryModel> categories = List.of(new ServiceCategoryModel(new JSONObject("{'id':1,'name':'Vet clinics'}")),
                new ServiceCategoryModel(new JSONObject("{'id':3,'name':'Grooming'}")));
        // Only the second category is checked. After the same holder is bound to the unchecked and
        // then the checked one, its checkbox must be visible.
        categories.get(1).setChecked(true);
        ServiceCategoryAdapter categoryAdapter = new ServiceCategoryAdapter(categories, app(), null);
        row = categoryAdapter.onCreateViewHolder(parent, 0);
        categoryAdapter.onBindViewHolder(row, 0);
        categoryAdapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.checkbox).getVisibility());
    }

    @Test
    public void nearMeListsTheServicesClosestToTheDeviceFirst() throws Exception {
        // A device position in Maadi, so the two Maadi services should sort first by distance.
        locate(29.9590, 31.2640);
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        // Row 0 is the fixed "Near me" category, which opens NearActivity.
        row(servicesTab(home), 0).findViewById(R.id.cardview).performClick();
        NearActivity near = open(NearActivity.class, started(home, NearActivity.class));
        List<String> names = names(loaded(near.findViewById(R.id.mrecycle_service)));
        assertEquals(List.of("Maadi Pet Hotel", "Maadi Animal Hospital"), names.subList(0, 2));

        // With the FromRound extra, HomeActivity shows the near list inside itself, as a
        // NearFragment found by its class-name tag.
        HomeActivity round = open(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("FromRound", true));
        Fragment fragment = round.getSupportFragmentManager().findFragmentByTag("com.NorlaVo.EgyPets.fragment.NearFragment");
        assertTrue(fragment.isVisible());
        assertEquals("Maadi Pet Hotel", names(loaded(fragment.getView().findViewById(R.id.mrecycle_service))).get(0));
    }

    // ---- registering a service

    static RegisterFragment registerForm(HomeActivity home) throws Exception {
        // The drawer menu's service item is sent straight to onNavigationItemSelected, which
        // should show RegisterFragment.
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.service));
        shadowOf(Looper.getMainLooper()).idle();
        final RegisterFragment form = (RegisterFragment) home.getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getName());
        // Waits until the city spinner holds more than one entry, so that choose(form,
        // R.id.spinner_city, 1) later has a city to select.
        waitFor(() -> ((Spinner) form.getView().findViewById(R.id.spinner_city)).getCount() > 1);
        return form;
    }

    static void type(RegisterFragment form, int id, String value) {
        ((TextView) form.getView().findViewById(id)).setText(value);
    }

    /** Picks the named service categories through RegisterCategoryActivity and hands the choice back. */
    static void pickCategories(final HomeActivity home, final RegisterFragment form, String... names) throws Exception {
        final Intent[] picker = new Intent[1];
        // The categories load asynchronously, so the service type is tapped again until the picker
        // Intent carries a non-empty list. Each round takes a newly started Intent.
        waitFor(() -> {
            form.getView().findViewById(R.id.spinner_service_type).performClick();
            picker[0] = started(home, RegisterCategoryActivity.class);
            return ((List<?>) picker[0].getSerializableExtra("list")).size() > 0;
        });
        RegisterCategoryActivity activity = open(RegisterCategoryActivity.class, picker[0]);
        RecyclerView list = activity.findViewById(R.id.item_list);
        // Ticks each row whose content text is one of the given names; names not in the list are
        // ignored.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (List.of(names).contains(text(row(list, i), R.id.content)))
                row(list, i).findViewById(R.id.item_click).performClick();
        activity.findViewById(R.id.choose_btn).performClick();
        // The picker's result is handed back to HomeActivity, the activity that started it, as if
        // the picker had finished.
        shadowOf(home).receiveResult(picker[0], Activity.RESULT_OK, shadowOf(activity).getResultIntent());
    }

    static void pickTime(RegisterFragment form, int id, int hour) {
        form.getView().findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Always sets whole hours: minutes are 0.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(RegisterFragment form, int spinner, int position) {
        ((Spinner) form.getView().findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run, and the city's region list depends on
        // that listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerSendsTheProviderFormAndTheServiceIsListed() throws Exception {
        locate(24.0889, 32.8998);
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        final RegisterFragment form = registerForm(home);
        // nanoTime keeps the name and e-mail unique, so each run registers a new service and finds
        // its own row.
        String name = "Aswan Vets " + System.nanoTime();
        type(form, R.id.edit_register_name, name);
        type(form, R.id.edit_register_email, "vet" + System.nanoTime() + "@service.example");
        type(form, R.id.edit_register_mobile, "01011112222");
        type(form, R.id.edit_register_desc, "Training for dogs");
        type(form, R.id.edit_register_password, "secret789");
        type(form, R.id.edit_register_confirm, "secret789");
        pickCategories(home, form, "Training");
        assertEquals("Training", text(form.getView(), R.id.service_text));
        choose(form, R.id.spinner_visa, 1);
        // hours that do not hold the present (Cairo) time: the service is closed now
        int now = LocalTime.now(ZoneId.of("Africa/Cairo")).getHour();
        pickTime(form, R.id.text_from, (now + 2) % 24);
        pickTime(form, R.id.text_to, (now + 3) % 24);
        choose(form, R.id.spinner_city, 1);
        // Regions load only after a city is chosen, so the test waits for them before choosing
        // one.
        waitFor(() -> ((Spinner) form.getView().findViewById(R.id.spinner_region)).getCount() > 1);
        choose(form, R.id.spinner_region, 1);

        form.getView().findViewById(R.id.btn_add_image).performClick();
        dialogWith(R.id.camera).findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        // The camera result hands back an 8x8 bitmap under the data extra, which adds one image to
        // the form's list.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(1, ((RecyclerView) form.getView().findViewById(R.id.mrecycle)).getAdapter().getItemCount());

        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) form.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The form starts with one marker. A tap on the map moves that marker to the tapped point
        // rather than adding a second one.
        waitFor(() -> map[0].getMarkers().size() == 1);
        map[0].performMapClick(new LatLng(24.2, 32.95));
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(24.2, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        form.getView().findViewById(R.id.btn_register).performClick();
        waitFor(() -> "Your service was registered".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful registration the form is cleared.
        assertEquals("", text(form.getView(), R.id.edit_register_name));

        // the service is near the tapped point, in the chosen category, city and region, and closed now
        locate(24.2, 32.95);
        NearActivity near = open(NearActivity.class, new Intent(app(), NearActivity.class));
        View row = row(loaded(near.findViewById(R.id.mrecycle_service)), 0);
        assertEquals(name, text(row, R.id.text_name));
        assertEquals("Training", text(row, R.id.text_category));
        assertEquals("Cairo - Nasr City", text(row, R.id.text_location));
        assertEquals("Closed", text(row, R.id.text_status));
        // Closed status is shown in red, and on the details screen in a color other than
        // colorPrimary.
        assertEquals(app().getResources().getColor(R.color.red), ((TextView) row.findViewById(R.id.text_status)).getCurrentTextColor());
        row.performClick();
        final ServiceDetailActivity detail = open(ServiceDetailActivity.class, started(near, ServiceDetailActivity.class));
        final TextView status = detail.findViewById(R.id.text_status);
        waitFor(() -> status.getText().toString().equals("Closed"));
        assertNotEquals(app().getResources().getColor(R.color.colorPrimary), status.getCurrentTextColor());
        detail.findViewById(R.id.image_map).performClick();
        // The saved location is the tapped map point, not the device's earlier position.
        assertEquals("https://www.google.com/maps/search/?api=1&query=24.2,32.95", link(detail));
    }

    @Test
    public void registerFormNamesTheFirstMissingFieldInOrder() throws Exception {
        // categoryId is static and survives between tests. Clearing it means no category picked in
        // an earlier test satisfies the service-type check.
        RegisterFragment.categoryId = new ArrayList<>();
        HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class));
        final RegisterFragment form = registerForm(home);
        String[] steps = {"Please enter the name", "Please enter your e-mail", "Please enter a valid e-mail",
                "Please enter the mobile number", "Please choose the service type", "Please enter the service description",
                "Please choose whether you accept visa", "Please enter the working hours", "Please enter the working hours",
                "Please enter the password", "Please confirm the password", "The passwords do not match",
                "Please choose the city", "Please choose the region", "Please choose the region"};
        // Each tap of register shows the toast for the first field that still fails. The switch
        // then fixes that field, so step n+1 expects the next check in the form's order.
        for (int step = 0; step < steps.length; step++) {
            form.getView().findViewById(R.id.btn_register).performClick();
            assertEquals(steps[step], ShadowToast.getTextOfLatestToast());
            switch (step) {
                case 0: type(form, R.id.edit_register_name, "Form Check"); break;
                // An address without an @ passes the empty check but fails the format check at
                // step 2.
                case 1: type(form, R.id.edit_register_email, "not-an-email"); break;
                case 2: type(form, R.id.edit_register_email, "check@service.example"); break;
                // A short number such as 0100 satisfies the mobile check.
                case 3: type(form, R.id.edit_register_mobile, "0100"); break;
                case 4: pickCategories(home, form, "Grooming"); break;
                case 5: type(form, R.id.edit_register_desc, "desc"); break;
                case 6: choose(form, R.id.spinner_visa, 2); break;
                case 7: pickTime(form, R.id.text_from, 9); break;
                case 8: pickTime(form, R.id.text_to, 17); break;
                case 9: type(form, R.id.edit_register_password, "pass1"); break;
                // Different passwords pass the presence checks and fail only the match check at
                // step 11.
                case 10: type(form, R.id.edit_register_confirm, "pass2"); break;
                case 11: type(form, R.id.edit_register_confirm, "pass1"); break;
                case 12:
                    choose(form, R.id.spinner_city, 2);
                    waitFor(() -> ((Spinner) form.getView().findViewById(R.id.spinner_region)).getCount() > 1);
                    break;
                case 13:
                    // a region picked, then another city: its region is asked for again
                    choose(form, R.id.spinner_region, 1);
                    // Choosing another city resets the region spinner to position 0, so step 14
                    // asks for the region again.
                    choose(form, R.id.spinner_city, 1);
                    waitFor(() -> ((Spinner) form.getView().findViewById(R.id.spinner_region)).getSelectedItemPosition() == 0);
                    // Step 14 expects the same text as step 13. Clearing the toasts means a tap
                    // that shows no toast reads as null instead of matching the old one.
                    ShadowToast.reset();
                    break;
            }
        }
    }
}
