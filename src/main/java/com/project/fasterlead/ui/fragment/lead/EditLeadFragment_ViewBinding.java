/*
 * Links EditLeadFragment to its inflated layout. The constructor finds each view by id and assigns
 * it to the matching fragment field, and it sends btn_update clicks to onUpdateClicked through a
 * debouncing listener. unbind undoes both, and can run only once.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

public class EditLeadFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind, and null marks that the bindings are already cleared.
   */
  private EditLeadFragment target;

  /**
   * Holds the update button so unbind can remove its click listener.
   */
  private View view2131296322;

  @UiThread
  public EditLeadFragment_ViewBinding(final EditLeadFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and its
    // message names the field. So a layout change fails right at binding.
    target.input_name = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'input_name'", TextInputLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.input_title = Utils.findRequiredViewAsType(source, R.id.input_title, "field 'input_title'", TextInputLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.input_phone_number = Utils.findRequiredViewAsType(source, R.id.input_phone_number, "field 'input_phone_number'", TextInputLayout.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    target.input_email = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'input_email'", TextInputLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.sales_person = Utils.findRequiredViewAsType(source, R.id.sales_person, "field 'sales_person'", EditText.class);
    target.lead_source = Utils.findRequiredViewAsType(source, R.id.lead_source, "field 'lead_source'", EditText.class);
    target.lead_status = Utils.findRequiredViewAsType(source, R.id.lead_status, "field 'lead_status'", EditText.class);
    target.input_tag = Utils.findRequiredViewAsType(source, R.id.input_tag, "field 'input_tag'", TextInputLayout.class);
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", EditText.class);
    target.next_follow_up = Utils.findRequiredViewAsType(source, R.id.next_follow_up, "field 'next_follow_up'", EditText.class);
    target.product_name = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'product_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'onUpdateClicked'");
    view2131296322 = view;
    // butterknife's DebouncingOnClickListener drops a click that follows right after one it has
    // just handled, so a quick double tap runs onUpdateClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUpdateClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditLeadFragment target = this.target;
    // A second unbind throws here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_name = null;
    target.name = null;
    target.input_title = null;
    target.title = null;
    target.input_phone_number = null;
    target.phone_number = null;
    target.input_email = null;
    target.email = null;
    target.sales_person = null;
    target.lead_source = null;
    target.lead_status = null;
    target.input_tag = null;
    target.tag = null;
    target.next_follow_up = null;
    target.product_name = null;

    // Removing the listener stops the button from holding the fragment through the anonymous
    // class.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
  }
}
