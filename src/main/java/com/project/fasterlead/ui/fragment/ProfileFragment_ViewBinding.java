/*
 * Connects ProfileFragment's layout to its fields. The constructor looks up the avatar image and
 * the four text inputs by id in the given root view and stores them on the fragment. It then
 * routes debounced clicks on the change-profile button to onChangeProfileClicked. unbind is called
 * once the views are gone; it nulls those fields and removes the listener.
 */
package com.project.fasterlead.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same button the constructor wired.
   */
  private View bt_change_profile;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'iv_avatar'", CircleImageView.class);
    target.first_name = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'first_name'", EditText.class);
    target.last_name = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'last_name'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_change_profile, "method 'onChangeProfileClicked'");
    bt_change_profile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeProfileClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.first_name = null;
    target.last_name = null;
    target.email = null;
    target.phone_number = null;

    bt_change_profile.setOnClickListener(null);
    bt_change_profile = null;
  }
}
