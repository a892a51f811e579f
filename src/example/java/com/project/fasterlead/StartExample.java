/*
 * Runs the app's start-up under Robolectric and prints what the content frame holds at three
 * points: a fresh start, after tapping skip on the intro, and a second start of MainActivity. The
 * first print overload names the fragment in content_frame. The second walks that view tree
 * depth-first and prints each visible TextView's text, or its hint in brackets when the text is
 * empty.
 */
package com.project.fasterlead;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.fasterlead.ui.activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (the Picasso provider a device creates from the manifest, then
 * MainActivity) and prints what the screen shows, on a first start and on the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // Created before the activity, as on a device the manifest's provider exists before any
        // activity starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        print("First start", first.get());
        first.get().findViewById(R.id.btn_skip).performClick();
        // Runs the work posted to the main looper, so the click's fragment commit and any
        // runOnUiThread posts take effect before printing.
        shadowOf(Looper.getMainLooper()).idle();
        print("After the intro", first.get());
        // The first activity is torn down so the next start is a new instance; whatever the intro
        // stored, such as the flag read by getPrefIntro, stays and can change which screen opens
        // next.
        first.pause().stop().destroy();

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Next start", next);
    }

    private static void print(String title, MainActivity activity) {
        System.out.println("== " + title + ": " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getClass().getSimpleName());
        print(activity.findViewById(R.id.content_frame));
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            // A TextView with empty text and a null hint yields "[null]", which is not printed.
            if (!"[null]".equals(text))
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
