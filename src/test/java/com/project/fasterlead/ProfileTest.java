/*
 * Checks viewing and editing the profile. login(profile) stubs the profile reply and logs in with
 * "remember" ticked. It then saves Picasso's singleton and swaps in an instance with an inline
 * executor, which restorePicasso puts back after each test. showProfile opens the screen from the
 * drawer and idles the loopers so that the avatar reaches the ImageView. The tests cover a
 * downloaded avatar against the default one, an edit with a picked and cropped avatar and a new
 * password, and the validation and server errors met while editing.
 */
package com.project.fasterlead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.project.fasterlead.ui.fragment.LoginFragment;
import com.project.fasterlead.ui.fragment.ProfileEditFragment;
import com.project.fasterlead.ui.fragment.ProfileFragment;
import com.project.fasterlead.ui.fragment.base.EFragment;
import com.project.fasterlead.utils.AppManager;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Image bytes that are served as the avatar and written out as the crop result.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
    /**
     * The Picasso instance that was in place before the swap; it is restored after each test so
     * that later tests do not keep the inline one.
     */
    private Picasso shared;

    /** Robolectric's legacy ImageDecoder reads no file descriptor: read the file as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and uses the stream-based creation with a 4096-byte
            // buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], source);
        }
    }

    private static Field picasso() throws Exception {
        // The singleton is a private static field, so it is read and written with a null target.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        return singleton;
    }

    @After
    public void restorePicasso() throws Exception {
        // If login never ran, shared is still null and the singleton is set back to null.
        picasso().set(null, shared);
    }

    private void login(String profile) throws Exception {
        reply("/api/profile", profile);
        start(false);
        type(R.id.email, "ann@x.io");
        type(R.id.password, "secret");
        // "Remember" is ticked before logging in; the edit test later reads the stored password
        // back.
        click(R.id.remember);
        click(R.id.login);
        // Saved after login so that the instance the app set up is the one restored afterwards.
        shared = (Picasso) picasso().get(null);
        // An inline executor runs Picasso's work on the calling thread, so the idling in
        // showProfile can finish it.
        picasso().set(null, new Picasso.Builder(activity).executor(new InlineExecutorService()).build());
    }

    private static String profile(String avatar) {
        return "{\"user\":{\"email\":\"ann@y.io\",\"first_name\":\"Anna\",\"last_name\":\"Lee\",\"full_name\":\"Anna Lee\","
                + "\"phone_number\":\"0111222333\",\"avatar\":\"" + avatar + "\"}}";
    }

    /** Opens the profile from the drawer and lets Picasso's dispatcher deliver the avatar. */
    private void showProfile() {
        activity.getDrawer().setSelection(EFragment.PROFILE.getIdentifier(), true);
        await();
        // Delivery passes between the other loopers and the main looper, so three rounds each idle
        // every non-main looper and then advance the main looper by 300 ms.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers())
                if (looper != Looper.getMainLooper())
                    shadowOf(looper).idle();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    private int avatarResId() {
        // A bitmap decoded from a stream reports -1 and one loaded from a resource reports its id,
        // which tells the downloaded avatar apart from the default.
        return shadowOf(((BitmapDrawable) ((ImageView) view(R.id.iv_avatar)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private void refused(int field, String text, int input, int error) {
        type(field, text);
        click(R.id.bt_update_profile);
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(activity.getString(error), String.valueOf(((TextInputLayout) view(input)).getError()));
    }

    @Test
    public void profileIsLoadedWithItsAvatarOrTheDefaultPicture() throws Exception {
        // The avatar is served by the mock server itself, and its URL goes into the profile reply.
        replies.put("/avatar.png", new MockResponse().setBody(new Buffer().write(PNG)));
        login(profile(server.url("/avatar.png").toString()));
        showProfile();
        assertTrue(screen() instanceof ProfileFragment);
        assertEquals("tok", sent("/api/profile").getRequestUrl().queryParameter("token"));
        assertEquals("Anna", text(R.id.first_name));
        assertEquals("0111222333", text(R.id.phone_number));
        assertEquals("Anna Lee", AppManager.getCurrentAccount().getUser().getFull_name());
        assertTrue(sent("/avatar.png") != null);
        // -1 means the bitmap did not come from a resource, so it is the downloaded image.
        assertEquals(-1, avatarResId());

        reply("/api/profile", profile(""));
        showProfile();
        // An empty avatar value falls back to the user_defualt drawable.
        assertEquals(R.drawable.user_defualt, avatarResId());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void editedProfileIsSavedWithCroppedAvatarAndNewPassword() throws Exception {
        reply("/api/edit_profile", SUCCESS);
        login(profile(""));
        showProfile();
        click(R.id.bt_change_profile);
        assertEquals("Anna", text(R.id.first_name));

        click(R.id.bt_edit_avatar);
        // Editing the avatar starts a GET_CONTENT pick; its result then starts a crop of the
        // picked URI, whose EXTRA_OUTPUT file is filled below.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop file must hold image bytes before the result is delivered, since
        // FileImageDecoder reads it from disk.
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            out.write(PNG);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        await();

        click(R.id.cb_change_password);
        assertEquals(View.VISIBLE, view(R.id.input_password_confirm).getVisibility());
        type(R.id.password, "newpass1");
        // A confirmation that does not match is refused before the matching one is typed.
        refused(R.id.password_confirm, "newpass2", R.id.input_password_confirm, R.string.password_not_matching);
        type(R.id.password_confirm, "newpass1");
        type(R.id.last_name, "Leigh");
        click(R.id.bt_update_profile);
        JSONObject sent = new JSONObject(sent("/api/edit_profile").getBody().readUtf8());
        assertEquals("Leigh", sent.getString("last_name"));
        assertEquals("newpass1", sent.getString("password"));
        // The avatar is sent as Base64; a non-empty decode shows that the cropped bytes were read.
        assertTrue(Base64.decode(sent.getString("avatar"), 0).length > 0);
        assertEquals(activity.getString(R.string.update_profile_success), toast());
        // A successful update stores the new password.
        assertEquals("newpass1", AppManager.getPrefPassword());
        assertTrue(screen() instanceof ProfileFragment);
    }

    @Test
    public void errorsOfTheProfileAndItsEditing() throws Exception {
        login("{\"error\":\"Token expired\"}");
        // Turns the reply that login stubbed into a 401, so opening the profile fails with the
        // token error.
        replies.get("/api/profile").setResponseCode(401);
        showProfile();
        assertEquals("Token expired", toast());
        reply("/api/profile", profile(""));
        showProfile();
        click(R.id.bt_change_profile);
        refused(R.id.first_name, "", R.id.input_first_name, R.string.please_enter_first_name);
        type(R.id.first_name, "Anna");
        refused(R.id.last_name, "", R.id.input_last_name, R.string.please_enter_last_name);
        type(R.id.last_name, "Lee");
        refused(R.id.email, "", R.id.input_email, R.string.please_enter_your_email);
        refused(R.id.email, "ann@", R.id.input_email, R.string.please_enter_valid_email);
        type(R.id.email, "ann@y.io");
        refused(R.id.phone_number, "", R.id.input_phone_number, R.string.please_enter_your_phone_number);
        refused(R.id.phone_number, "12", R.id.input_phone_number, R.string.please_enter_valid_phone_number);
        type(R.id.phone_number, "0111222333");
        click(R.id.cb_change_password);
        refused(R.id.password, "", R.id.input_password, R.string.please_enter_your_password);
        // A password with an empty confirmation puts the error on the confirmation field.
        refused(R.id.password, "newpass1", R.id.input_password_confirm, R.string.please_enter_your_password_confirm);
        assertNull(sent("/api/edit_profile"));

        // Unticking the password box lets the update go out, with the password and the avatar both
        // sent as empty strings.
        click(R.id.cb_change_password);
        reply("/api/edit_profile", "{\"error\":\"Email taken\"}");
        click(R.id.bt_update_profile);
        assertEquals("Email taken", toast());
        JSONObject sent = new JSONObject(sent("/api/edit_profile").getBody().readUtf8());
        assertEquals("", sent.getString("password"));
        assertEquals("", sent.getString("avatar"));
        reply("/api/edit_profile", 500, "{\"error\":\"Server down\"}");
        click(R.id.bt_update_profile);
        assertEquals("Server down", toast());
        assertTrue(screen() instanceof ProfileEditFragment);
        // After the token-expired reply, the recreated activity opens on the login screen.
        recreate();
        assertTrue(screen() instanceof LoginFragment);
    }
}
