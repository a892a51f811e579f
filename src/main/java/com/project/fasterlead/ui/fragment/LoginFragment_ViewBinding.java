/*
 * Connects LoginFragment to its inflated layout by assigning its view fields by id and routing
 * clicks on btn_register and login to onRegisterClicked and onLoginClicked. unbind clears the
 * fields and listeners and may run only once.
 */
package com.project.fasterlead.ui.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. Null marks the bindings as cleared.
   */
  private LoginFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View registerClickView;

  private View loginClickView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type. The quoted description
    // names the field in that error.
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.input_pass = Utils.findRequiredViewAsType(source, R.id.input_pass, "field 'input_pass'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.remember = Utils.findRequiredViewAsType(source, R.id.remember, "field 'remember'", AppCompatCheckBox.class);
    target.forget_password = Utils.findRequiredViewAsType(source, R.id.forget_password, "field 'forget_password'", TextView.class);
    // btn_register is looked up once, then both cast into the register field and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'register' and method 'onRegisterClicked'");
    target.register = Utils.castView(view, R.id.btn_register, "field 'register'", TextView.class);
    registerClickView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // push two RegisterFragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked(p0);
      }
    });
    // The login button gets only a click listener and is not stored in a fragment field.
    view = Utils.findRequiredView(source, R.id.login, "method 'onLoginClicked'");
    loginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws IllegalStateException instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_email = null;
    target.email = null;
    target.input_pass = null;
    target.password = null;
    target.remember = null;
    target.forget_password = null;
    target.register = null;

    // Removing the listeners drops the anonymous classes that hold the fragment.
    registerClickView.setOnClickListener(null);
    registerClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
  }
}
