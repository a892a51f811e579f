/*
 * Checks registration: openRegister starts on the login screen and taps register, and fill types
 * all four fields and submits. A successful reply to create_profile is followed by a login with
 * the same email and password, which stores the token and the remember flag. Field errors block
 * the request, and error replies show their text without logging in.
 */
package com.project.fasterlead;

import android.support.design.widget.TextInputLayout;

import com.project.fasterlead.ui.fragment.LeadFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.RegisterFragment;
import com.project.fasterlead.utils.AppManager;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTestBase {

    private void openRegister() {
        start(false);
        click(R.id.btn_register);
        assertTrue(screen() instanceof RegisterFragment);
    }

    private void fill(String name, String phone, String email, String password) {
        type(R.id.full_name, name);
        type(R.id.phone_number, phone);
        type(R.id.email, email);
        type(R.id.password, password);
        // Submitting is part of fill, so each call is one attempt.
        click(R.id.btn_register);
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) view(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void newAccountIsCreatedThenLoggedIn() throws Exception {
        reply("/api/create_profile", SUCCESS);
        openRegister();
        fill("Bob Ray", "0987654321", "bob@x.io", "pw1");
        JSONObject body = new JSONObject(sent("/api/create_profile").getBody().readUtf8());
        assertEquals("Bob Ray", body.getString("fullname"));
        assertEquals("0987654321", body.getString("phone_number"));
        assertEquals("bob@x.io", body.getString("email"));
        assertEquals("pw1", body.getString("password"));
        // After the account is created, the app logs in with the same email and password.
        JSONObject login = new JSONObject(sent("/api/login").getBody().readUtf8());
        assertEquals("bob@x.io", login.getString("email"));
        assertEquals("pw1", login.getString("password"));
        assertEquals("tok", AppManager.getPrefToken());
        // Registration also turns on "remember login" for the new account.
        assertTrue(AppManager.getPrefRememberLogin());
        assertTrue(screen() instanceof LeadFragment);
    }

    @Test
    public void fieldErrorsSendNothing() {
        openRegister();
        // Cases run as empty name, empty email, empty phone, malformed email, then empty password,
        // with the other fields valid each time.
        fill("", "0987654321", "bob@x.io", "pw1");
        assertEquals(activity.getString(R.string.please_enter_your_full_name), error(R.id.input_full_name));
        fill("Bob Ray", "0987654321", "", "pw1");
        assertEquals(activity.getString(R.string.please_enter_your_email), error(R.id.input_email));
        fill("Bob Ray", "", "bob@x.io", "pw1");
        // An empty phone gets the "valid phone number" message, and no password error is shown for
        // that attempt.
        assertEquals(activity.getString(R.string.please_enter_valid_phone_number), error(R.id.input_phone_number));
        assertNull(error(R.id.input_pass));
        fill("Bob Ray", "0987654321", "bob@", "pw1");
        assertEquals(activity.getString(R.string.please_enter_valid_email), error(R.id.input_email));
        fill("Bob Ray", "0987654321", "bob@x.io", "");
        assertEquals(activity.getString(R.string.please_enter_your_password), error(R.id.input_pass));
        assertNull(sent("/api/create_profile"));
    }

    @Test
    public void errorReplyShowsItsTextAndDoesNotLogIn() {
        reply("/api/create_profile", "{\"error\":\"Email already used\"}");
        openRegister();
        fill("Bob Ray", "0987654321", "bob@x.io", "pw1");
        assertEquals("Email already used", toast());
        reply("/api/create_profile", 500, "{\"error\":\"Server down\"}");
        // Clicking again sends the same filled fields once more.
        click(R.id.btn_register);
        assertEquals("Server down", toast());
        // Neither error reply leads to a login request.
        assertNull(sent("/api/login"));
        assertTrue(screen() instanceof RegisterFragment);
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }
}
