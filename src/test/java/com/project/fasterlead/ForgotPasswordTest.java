/*
 * Tests the forgot-password dialog opened from the login screen's link text. openDialog finds the
 * one clickable span in that text and runs its onClick in place of a tap, then dialog looks the
 * dialog up by its fragment tag, so null means it was dismissed. One test checks the email is
 * posted and a success closes the dialog; the other checks empty and malformed emails are refused
 * without a request and an error reply keeps the dialog open.
 */
package com.project.fasterlead;

import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.project.fasterlead.ui.dialog.ForgotPasswordDialogFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordTest extends AppTestBase {

    private ForgotPasswordDialogFragment openDialog() {
        start(false);
        TextView link = view(R.id.forget_password);
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        await();
        return dialog();
    }

    private ForgotPasswordDialogFragment dialog() {
        return (ForgotPasswordDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_forgot_password");
    }

    private String emailError() {
        CharSequence error = ((TextInputLayout) view(R.id.input_email)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void linkOpensTheDialogWhichSendsTheEmailAndClosesOnSuccess() throws Exception {
        reply("/api/password_recovery", SUCCESS);
        assertNotNull(openDialog());
        // view searches dialogs first, so this fills the dialog's email field, not the login
        // form's field with the same id.
        type(R.id.email, "ann@x.io");
        click(R.id.bt_ok);
        assertEquals("ann@x.io", new JSONObject(sent("/api/password_recovery").getBody().readUtf8()).getString("email"));
        assertEquals(activity.getString(R.string.send_email_success), toast());
        assertNull(dialog());
    }

    @Test
    public void badEmailOrErrorReplyKeepsTheDialogOpen() {
        reply("/api/password_recovery", "{\"error\":\"Unknown email\"}");
        openDialog();
        click(R.id.bt_ok);
        // An empty field and a malformed address give different errors, and neither sends a
        // request.
        assertEquals(activity.getString(R.string.please_enter_your_email), emailError());
        type(R.id.email, "ann.x.io");
        click(R.id.bt_ok);
        assertEquals(activity.getString(R.string.please_enter_valid_email), emailError());
        assertNull(sent("/api/password_recovery"));
        type(R.id.email, "who@x.io");
        click(R.id.bt_ok);
        assertEquals("Unknown email", toast());
        // An error reply shows its text and must leave the dialog visible.
        assertTrue(dialog().isVisible());
    }
}
