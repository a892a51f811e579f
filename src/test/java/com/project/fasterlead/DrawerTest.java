/*
 * Tests MainActivity's drawer and behaviour shared by all screens: every drawer item's screen,
 * logout clearing the saved login, the support web page, the device info the app builds, how API
 * errors become toasts, and the back key. Drawer items are chosen through the drawer API by
 * select, and settle advances the slide animation by hand because Robolectric never draws, so open
 * and closed states only change when computeScroll is called. All tests reuse AppTestBase's mock
 * server, default replies and request log.
 */
package com.project.fasterlead;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.NotificationFragment;
import com.project.fasterlead.ui.fragment.ProfileFragment;
import com.project.fasterlead.ui.fragment.RegisterFragment;
import com.project.fasterlead.ui.fragment.SearchCreateLeadFragment;
import com.project.fasterlead.ui.fragment.SupportFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;
import com.project.fasterlead.utils.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestBase {

    /**
     * Passing true makes the drawer fire its item click as a tap would; await then lets the chosen
     * screen finish loading.
     */
    private void select(EFragment item) {
        activity.getDrawer().setSelection(item.getIdentifier(), true);
        await();
    }

    /** Runs the drawer's slide frames: Robolectric draws nothing, so computeScroll is called here. */
    private void settle() {
        // Ten steps of 100 ms give the drawer about one second of clock to finish opening or
        // closing.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getDrawer().getDrawerLayout().computeScroll();
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // These two screens are expected to load data when shown; the final assertion checks both
        // requests were made.
        reply("/api/logs", "{\"logs\":[]}");
        reply("/api/profile", "{\"user\":{\"email\":\"ann@x.io\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"full_name\":\"Ann Lee\",\"phone_number\":\"0123456789\",\"avatar\":\"\"}}");
        login();
        // Pairs of drawer item and the fragment class expected in content_frame after choosing it,
        // checked in this order.
        Object[][] items = {{EFragment.SEARCH_CREATE_LEAD, SearchCreateLeadFragment.class},
                {EFragment.NOTIFICATION, NotificationFragment.class}, {EFragment.PROFILE, ProfileFragment.class},
                {EFragment.SUPPORT, SupportFragment.class}, {EFragment.LEAD, LeadFragment.class}};
        for (Object[] item : items) {
            select((EFragment) item[0]);
            assertEquals(item[1], screen().getClass());
        }
        assertTrue(sent("/api/logs") != null && sent("/api/profile") != null);
    }

    @Test
    public void logOutClearsTheSavedLoginAndShowsTheLoginScreen() {
        start(false);
        // The remember box is ticked before logging in so that the remember flag is stored and
        // logout can be seen clearing it.
        click(R.id.remember);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        click(R.id.login);
        assertTrue(AppManager.getPrefRememberLogin());

        // Logging out is expected to return to an empty login form and clear the token, password,
        // remember flag and current account.
        select(EFragment.LOGOUT);
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("", ((EditText) view(R.id.email)).getText().toString());
        assertEquals("", AppManager.getPrefToken());
        assertEquals("", AppManager.getPrefPassword());
        assertFalse(AppManager.getPrefRememberLogin());
        assertNull(AppManager.getCurrentAccount());
    }

    @Test
    public void supportPageRunsItsClickFunctionAndDialsPhoneLinks() {
        login();
        select(EFragment.SUPPORT);
        WebView webView = view(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(server.url("/") + "/support/", shadow.getLastLoadedUrl());
        // The shadow loads nothing, so the page-finished callback is invoked by hand; the client
        // is then expected to load the javascript call.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals("javascript:clickFunction()", shadow.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.techSyn), ((TextView) view(R.id.toolbar_title)).getText().toString());
        // A tel: link must be taken over by the client (true) and turned into a dial intent
        // instead of being loaded.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0123456789"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // After recreation the app is expected to show the login screen rather than the support
        // page.
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void deviceInfoTakesThePushTokenUnlessOneIsSaved() {
        // Sets the ANDROID_ID that Utils.getDeviceIMEI reads, so the uuid field can be compared
        // with a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        start(false);
        JsonObject info = new Gson().toJsonTree(AppManager.getDeviceInfo()).getAsJsonObject();
        // With no saved notify token, the token comes from Firebase; name and version are Build
        // values formatted as Utils formats them.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), info.get("token").getAsString());
        assertEquals("dev-42", info.get("uuid").getAsString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.get("name").getAsString());
        assertEquals(Build.VERSION.RELEASE, info.get("version").getAsString());

        // After a notify token is saved and the app restarted, the saved token is used in place of
        // Firebase's.
        AppManager.setPrefTokenNotify("saved-token");
        start(false);
        info = new Gson().toJsonTree(AppManager.getDeviceInfo()).getAsJsonObject();
        assertEquals("saved-token", info.get("token").getAsString());
    }

    @Test
    public void apiErrorShowsTheServersTextOrTheConnectionMessage() {
        // A 500 reply with a JSON error body is expected to show that error text as the toast.
        reply("/api/user/option_config", 500, "{\"error\":\"Config unavailable\"}");
        login();
        assertEquals("Config unavailable", toast());
        // A body that is not JSON falls back to the generic connection message; the failed config
        // load leaves the login screen, so its button can be pressed again.
        reply("/api/user/option_config", 502, "<html>Bad gateway</html>");
        click(R.id.login);
        assertEquals(activity.getString(R.string.the_connection_to_the_server_failed), toast());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void backLeavesAPushedScreenAndClosesAnOpenDrawer() {
        start(false);
        // A screen pushed from login must be popped by back, returning to login.
        click(R.id.btn_register);
        assertTrue(screen() instanceof RegisterFragment);
        activity.onBackPressed();
        await();
        assertTrue(screen() instanceof LoginFragment);

        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        click(R.id.login);
        // Opens the drawer from the toolbar; settle is needed because isDrawerOpen only turns true
        // once the slide has finished.
        click(R.id.toolbar_menu);
        settle();
        assertTrue(activity.getDrawer().isDrawerOpen());
        // With the drawer open, back is expected to close it and keep the lead list rather than
        // leave the screen.
        activity.onBackPressed();
        settle();
        assertFalse(activity.getDrawer().isDrawerOpen());
        assertTrue(screen() instanceof LeadFragment);
    }
}
