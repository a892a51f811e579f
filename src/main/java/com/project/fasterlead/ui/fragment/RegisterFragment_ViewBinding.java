/*
 * Connects RegisterFragment's layout to its fields. The constructor finds each input layout and
 * its text field by id in the root view and stores them on the fragment, then sends debounced
 * clicks on the register button to onRegisterClicked. RegisterFragment's views stay null until
 * this constructor runs. unbind, which may be called only once, nulls them again and detaches the
 * listener.
 */
package com.project.fasterlead.ui.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * Held only so that unbind can remove the click listener added here.
   */
  private View btn_register;

  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.input_full_name = Utils.findRequiredViewAsType(source, R.id.input_full_name, "field 'input_full_name'", TextInputLayout.class);
    target.full_name = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'full_name'", EditText.class);
    target.input_phone_number = Utils.findRequiredViewAsType(source, R.id.input_phone_number, "field 'input_phone_number'", TextInputLayout.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.input_pass = Utils.findRequiredViewAsType(source, R.id.input_pass, "field 'input_pass'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegisterClicked'");
    btn_register = view;
    // DebouncingOnClickListener drops a tap that comes right after one it accepted, so a quick
    // double tap sends only one registration.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegisterClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // Calling unbind a second time throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_full_name = null;
    target.full_name = null;
    target.input_phone_number = null;
    target.phone_number = null;
    target.input_email = null;
    target.email = null;
    target.input_pass = null;
    target.password = null;

    btn_register.setOnClickListener(null);
    btn_register = null;
  }
}
