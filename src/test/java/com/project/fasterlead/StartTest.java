/*
 * Checks the first-run intro slides and the remember-me login. The intro test walks three slides
 * with the next button, reading the current slide from which dot is dark grey. It checks that the
 * intro flag turns true only when the last press reaches login, so a freshly built activity opens
 * on login. The remember test logs in, destroys and restarts the activity, and checks that the
 * login fields are refilled only when remember was ticked.
 */
package com.project.fasterlead;

import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.fasterlead.ui.activity.MainActivity;
import com.project.fasterlead.ui.fragment.IntroFragment;
import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.utils.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /**
     * Asserts there are exactly three dots and returns the index of the last one drawn in
     * Color.DKGRAY, or -1 if none is.
     */
    private int currentDot() {
        LinearLayout dots = view(R.id.layout_dots);
        assertEquals(3, dots.getChildCount());
        int current = -1;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (((TextView) dots.getChildAt(i)).getCurrentTextColor() == Color.DKGRAY)
                current = i;
        return current;
    }

    @Test
    public void firstStartShowsTheSlidesAndTheirEndOpensLogin() {
        start(true);
        assertTrue(screen() instanceof IntroFragment);
        assertEquals(0, currentDot());
        click(R.id.btn_next);
        assertEquals(1, currentDot());
        click(R.id.btn_next);
        assertEquals(2, currentDot());
        // On the last slide the button reads intro_start, and the intro flag stays false until it
        // is pressed.
        assertEquals(activity.getString(R.string.intro_start), ((Button) view(R.id.btn_next)).getText().toString());
        assertFalse(AppManager.getPrefIntro());
        click(R.id.btn_next);
        assertTrue(screen() instanceof LoginFragment);
        assertTrue(AppManager.getPrefIntro());

        // An activity built after the flag is set skips the slides and opens on login.
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(screen() instanceof LoginFragment);
    }

    /**
     * The activity is destroyed and started again so that the login screen is rebuilt, which is
     * what the remember checks read.
     */
    private void restart() {
        controller.destroy();
        start(false);
    }

    @Test
    public void rememberFillsTheLoginOnTheNextStartOnlyWhenTicked() {
        start(false);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        ((AppCompatCheckBox) view(R.id.remember)).setChecked(true);
        click(R.id.login);
        restart();
        assertEquals("ann@x.io", ((EditText) view(R.id.email)).getText().toString());
        assertEquals("secret", ((EditText) view(R.id.password)).getText().toString());
        assertTrue(((AppCompatCheckBox) view(R.id.remember)).isChecked());

        ((AppCompatCheckBox) view(R.id.remember)).setChecked(false);
        click(R.id.login);
        restart();
        assertEquals("", ((EditText) view(R.id.email)).getText().toString());
        assertEquals("", ((EditText) view(R.id.password)).getText().toString());
        assertFalse(((AppCompatCheckBox) view(R.id.remember)).isChecked());
    }
}
