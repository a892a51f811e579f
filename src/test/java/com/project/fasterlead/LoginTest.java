/*
 * Checks the login screen: good credentials store the token and status names and open the leads,
 * empty or malformed fields raise field errors without a request, a 401 reply shows the server's
 * text and leaves no account, and a missing network blocks sending.
 */
package com.project.fasterlead;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;

import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.utils.AppManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void goodCredentialsStoreTheAccountAndOpenTheLeads() throws Exception {
        login();
        // The login body is JSON carrying the typed email.
        assertTrue(sent("/api/login").getBody().readUtf8().contains("\"email\":\"ann@x.io\""));
        assertEquals("tok", AppManager.getPrefToken());
        // Login also loads the status names, so status 6 reads as "Won", the same status the won
        // tab queries in LeadsTest.
        assertEquals("Won", AppManager.getCallStatus(6));
        assertTrue(screen() instanceof LeadFragment);
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) view(id)).getError();
        // Null means no error is shown; any other value is compared as plain text.
        return error == null ? null : error.toString();
    }

    @Test
    public void emptyOrMalformedFieldsShowErrorsAndSendNothing() {
        start(false);
        recreate();
        click(R.id.login);
        assertEquals(activity.getString(R.string.please_enter_your_email), error(R.id.input_email));
        type(R.id.email, "ann@x");
        click(R.id.login);
        assertEquals(activity.getString(R.string.please_enter_valid_email), error(R.id.input_email));
        // The email is checked first, so the password error stays null until the email is valid.
        assertNull(error(R.id.input_pass));
        type(R.id.email, "ann@x.io");
        click(R.id.login);
        assertEquals(activity.getString(R.string.please_enter_your_password), error(R.id.input_pass));
        assertNull(sent("/api/login"));
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // Cleared so that the null checks below cannot see an account left over from another test.
        AppManager.setCurrentAccount(null);
        reply("/api/login", 401, "{\"error\":\"Wrong email or password\"}");
        login();
        assertEquals("Wrong email or password", toast());
        // A refused login leaves the stored token empty, and option_config is never asked for.
        assertEquals("", AppManager.getPrefToken());
        assertNull(AppManager.getCurrentAccount());
        assertNull(sent("/api/user/option_config"));
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        start(false);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        click(R.id.login);
        assertEquals(activity.getString(R.string.please_check_your_internet_connection), toast());
        assertNull(sent("/api/login"));
        assertTrue(screen() instanceof LoginFragment);
    }
}
