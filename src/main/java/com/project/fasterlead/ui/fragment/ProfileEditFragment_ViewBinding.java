/*
 * Connects ProfileEditFragment to its inflated view. The constructor looks up each required view
 * by id, stores it in the fragment's fields, and attaches click listeners that forward to the
 * fragment's handlers for the password checkbox, the avatar button and the update button. It keeps
 * the three clickable views so unbind can detach their listeners. unbind nulls every field and
 * works only once; a second call throws IllegalStateException.
 */
package com.project.fasterlead.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileEditFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how it tells that the binding has already been released.
   */
  private ProfileEditFragment target;

  /**
   * These three views are kept only so unbind can remove the listeners set on them.
   */
  private View cbChangePasswordView;
  private View btEditAvatarView;
  private View btUpdateProfileView;

  @UiThread
  public ProfileEditFragment_ViewBinding(final ProfileEditFragment target, View source) {
    this.target = target;

    View view;
    // If the view is missing or has the wrong type, the lookup fails, and the quoted description
    // names the field in the error message.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", CircleImageView.class);
    target.input_first_name = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'input_first_name'", TextInputLayout.class);
    target.first_name = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'first_name'", EditText.class);
    target.input_last_name = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'input_last_name'", TextInputLayout.class);
    target.last_name = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'last_name'", EditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.input_phone_number = Utils.findRequiredViewAsType(source, R.id.input_phone_number, "field 'input_phone_number'", TextInputLayout.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    target.input_password = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'input_password'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.input_password_confirm = Utils.findRequiredViewAsType(source, R.id.input_password_confirm, "field 'input_password_confirm'", TextInputLayout.class);
    target.password_confirm = Utils.findRequiredViewAsType(source, R.id.password_confirm, "field 'password_confirm'", EditText.class);
    // The checkbox is both a bound field and a click source, so it is looked up once as a plain
    // View and then cast.
    view = Utils.findRequiredView(source, R.id.cb_change_password, "field 'cb_change_password' and method 'onChangePasswordClicked'");
    target.cb_change_password = Utils.castView(view, R.id.cb_change_password, "field 'cb_change_password'", AppCompatCheckBox.class);
    cbChangePasswordView = view;
    // DebouncingOnClickListener suppresses near-simultaneous repeat clicks before calling the
    // fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClicked(p0);
      }
    });
    // The avatar and update buttons have no fields on the fragment; only their click handlers are
    // bound.
    view = Utils.findRequiredView(source, R.id.bt_edit_avatar, "method 'onChangeAvatarClicked'");
    btEditAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAvatarClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_update_profile, "method 'onUpdateProfileClicked'");
    btUpdateProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateProfileClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileEditFragment target = this.target;
    // A second unbind fails immediately instead of nulling fields on a released binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call takes the exception path above.
    this.target = null;

    target.iv_avatar = null;
    target.input_first_name = null;
    target.first_name = null;
    target.input_last_name = null;
    target.last_name = null;
    target.input_email = null;
    target.email = null;
    target.input_phone_number = null;
    target.phone_number = null;
    target.input_password = null;
    target.password = null;
    target.input_password_confirm = null;
    target.password_confirm = null;
    target.cb_change_password = null;

    // Removing the listeners stops the views from keeping references to the fragment through the
    // anonymous listener classes.
    cbChangePasswordView.setOnClickListener(null);
    cbChangePasswordView = null;
    btEditAvatarView.setOnClickListener(null);
    btEditAvatarView = null;
    btUpdateProfileView.setOnClickListener(null);
    btUpdateProfileView = null;
  }
}
