/*
 * Gives each Robolectric test a mock HTTP backend and helpers to drive MainActivity like a user.
 * setUpServer starts the server, publishes its base URL, installs default replies for login,
 * option config and the lead list, and grants the phone and contact permissions; tests then
 * override replies per path and call start or login. Every helper that can trigger network work
 * ends in await, so assertions only run once OkHttp calls and the UI callbacks they post are
 * finished. view, text, type and click resolve widgets dialog-first, and sent looks back through
 * the shared request log that the server thread fills.
 */
package com.project.fasterlead;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.fasterlead.services.OkHttpHelper;
import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.utils.AppManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the host would, with the app's requests sent to a MockWebServer
 * through the fasterlead.api setting. Replies are keyed by path; every request is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Default /api/login body: a token, a role, a user record with an empty avatar and an empty
     * permissions object.
     */
    protected static final String ACCOUNT = "{\"token\":\"tok\",\"role\":\"user\",\"user\":{\"id\":7,"
            + "\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"full_name\":\"Ann Lee\",\"email\":\"ann@x.io\","
            + "\"phone_number\":\"0123456789\",\"avatar\":\"\"},\"permissions\":{}}";
    /**
     * Default /api/user/option_config body with four call statuses whose ids are not consecutive
     * (0, 1, 6, 8), plus a working-time window; other tests depend on these ids, e.g. status 1
     * shown as Interested, 8 as Not interested, and the third picker row sending id 6.
     */
    protected static final String OPTION_CONFIG = "{\"call_status\":["
            + "{\"id\":0,\"title\":\"New\",\"type\":1,\"icons\":\"\"},"
            + "{\"id\":1,\"title\":\"Interested\",\"type\":1,\"icons\":\"\"},"
            + "{\"id\":6,\"title\":\"Won\",\"type\":2,\"icons\":\"\"},"
            + "{\"id\":8,\"title\":\"Not interested\",\"type\":3,\"icons\":\"\"}],"
            + "\"setting_time\":{\"id\":7,\"status\":1,\"time_start\":\"08:00:00\",\"time_end\":\"17:00:00\"}}";
    /**
     * Body for endpoints that should report success.
     */
    protected static final String SUCCESS = "{\"success\":\"success\"}";

    protected MockWebServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * One reply per normalized path; a path with no entry gets a 404 with an error body, and
     * replacing an entry mid-test only affects later requests.
     */
    protected final Map<String, MockResponse> replies = new HashMap<>();
    /**
     * Every request in arrival order; locked on itself because the dispatcher adds from
     * MockWebServer's threads while sent reads from the test thread.
     */
    protected final List<RecordedRequest> requests = new ArrayList<>();

    @Before
    public void setUpServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                // Runs of slashes are collapsed so a base URL ending in / joined with /api/login
                // (giving //api/login) still matches the key /api/login; sent uses the same rule.
                MockResponse reply = replies.get(request.getRequestUrl().encodedPath().replaceAll("/+", "/"));
                return reply != null ? reply : new MockResponse().setResponseCode(404).setBody("{\"error\":\"no reply\"}");
            }
        });
        server.start();
        // Set before any activity starts, so start brings the app up against this server.
        System.setProperty("fasterlead.api", server.url("/").toString());
        // Defaults every test gets; calling reply again with the same path replaces one, since
        // replies is a map.
        reply("/api/login", ACCOUNT);
        reply("/api/user/option_config", OPTION_CONFIG);
        reply("/api/user/leads", "{\"leads\":[]}");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so call and contact actions are not stopped by a permission check;
        // individual tests revoke them with denyPermissions.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Creates and attaches Picasso's content provider, from which Picasso takes its context,
        // so image loading does not fail in tests.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDownServer() throws Exception {
        // Waits first so no call is still in flight when the server stops, then clears the
        // property so the next test publishes its own server's URL.
        await();
        System.clearProperty("fasterlead.api");
        server.shutdown();
    }

    protected void reply(String path, String body) {
        reply(path, 200, body);
    }

    protected void reply(String path, int code, String body) {
        replies.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** Starts MainActivity; the intro is marked seen unless {@code intro} is true. */
    protected void start(boolean intro) {
        // Writes the flag into the same preferences file Utils uses, with commit so it is stored
        // before the activity reads it; the value is inverted, so start(false) stores true and
        // skips the intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("fasterlead_prefs", 0).edit()
                .putBoolean(AppManager.PREF_INTRO, !intro).commit();
        // setup runs create, start and resume, so the first screen and its initial requests are
        // already under way.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await();
    }

    /** Recreates MainActivity, as a rotation does. */
    protected void recreate() {
        // recreate returns a new activity instance, so the field is reassigned before any further
        // view lookups.
        controller.recreate();
        activity = controller.get();
        await();
    }

    /** Starts past the intro and logs in through the login screen. */
    protected void login() {
        start(false);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        click(R.id.login);
    }

    /** Waits until no call is running and the UI thread has run what they posted. */
    protected void await() {
        // Polls the dispatcher of the app's shared OkHttp client for at most 500 rounds of 10 ms,
        // about 5 s, idling the main looper each round so callbacks posted by finished calls run.
        Dispatcher dispatcher = OkHttpHelper.getClient().dispatcher();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both counts must be zero, then the looper is idled once more because a posted
            // callback may start a new call; only if none is then running does it return,
            // otherwise polling continues.
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (dispatcher.runningCallsCount() == 0)
                    return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test when calls are still pending after the last round, instead of letting it
        // assert on half-finished state.
        throw new AssertionError("calls did not finish");
    }

    /** The view with the id: in a dialog first, then on the screen and in its tabs. */
    protected <T extends View> T view(int id) {
        // Dialogs are searched first because a dialog can reuse an id that is also on the screen
        // below, e.g. R.id.email in both the login screen and the forgot-password dialog.
        T view = find(activity.getSupportFragmentManager(), id);
        return view != null ? view : (T) activity.findViewById(id);
    }

    /**
     * Walks fragments depth first through every child fragment manager, matching only
     * DialogFragment views; plain fragments are only descended into, and their views are found
     * through activity.findViewById instead. Returns null when nothing matches.
     */
    private static <T extends View> T find(FragmentManager fm, int id) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null)
                return f.getView().findViewById(id);
            T child = find(f.getChildFragmentManager(), id);
            if (child != null)
                return child;
        }
        return null;
    }

    /** The number of rows the list's adapter holds. */
    protected int count(int rvId) {
        return ((RecyclerView) view(rvId)).getAdapter().getItemCount();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        EditText editText = view(id);
        editText.setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        await();
    }

    protected Fragment screen() {
        // The fragment currently shown in content_frame, used to check which screen navigation led
        // to.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last request sent to the path, or null. */
    protected RecordedRequest sent(String path) {
        // Scans newest first under the lock the dispatcher uses, with the same slash collapsing,
        // so a path requested several times yields its latest request.
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getRequestUrl().encodedPath().replaceAll("/+", "/").equals(path))
                    return requests.get(i);
            }
        }
        return null;
    }
}
