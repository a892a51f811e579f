/*
 * Connects NewLeadFragment's input layouts, text fields and product spinner to views in its layout
 * by id, and sends clicks on the create button to onCreateClicked through a debouncing listener.
 * The constructor does every lookup and fails on a missing or mistyped view. unbind reverses this
 * once: it nulls the fields, then detaches the button's listener.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

import fr.ganfra.materialspinner.MaterialSpinner;

public class NewLeadFragment_ViewBinding implements Unbinder {
  private NewLeadFragment target;

  /**
   * The create button has no field on the fragment, so this is the only reference unbind can use
   * to remove its listener.
   */
  private View btnCreateView;

  public NewLeadFragment_ViewBinding(final NewLeadFragment target, View source) {
    this.target = target;

    View view;
    target.input_full_name = Utils.findRequiredViewAsType(source, R.id.input_full_name, "field 'input_full_name'", TextInputLayout.class);
    target.full_name = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'full_name'", EditText.class);
    target.input_phone_number = Utils.findRequiredViewAsType(source, R.id.input_phone_number, "field 'input_phone_number'", TextInputLayout.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.sp_select_project = Utils.findRequiredViewAsType(source, R.id.sp_select_project, "field 'sp_select_project'", MaterialSpinner.class);
    // Looked up only for its click handler. The description names the method, so a missing button
    // is reported against onCreateClicked.
    view = Utils.findRequiredView(source, R.id.btn_create, "method 'onCreateClicked'");
    btnCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NewLeadFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_full_name = null;
    target.full_name = null;
    target.input_phone_number = null;
    target.phone_number = null;
    target.input_email = null;
    target.email = null;
    target.sp_select_project = null;

    btnCreateView.setOnClickListener(null);
    btnCreateView = null;
  }
}
