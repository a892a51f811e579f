/*
 * Looks up the LeadDetailFragment's form fields, action-log views and floating action menu by id
 * in the source view and assigns them to the fragment. It also sends clicks on the action-log row
 * and on four floating buttons to the fragment's matching handler methods. The constructor does
 * every lookup at once. unbind undoes it in order: it clears the target, nulls every field on the
 * fragment, then detaches each click listener. unbind can run only once per binding.
 */
package com.project.fasterlead.ui.fragment.lead;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.project.fasterlead.R;

public class LeadDetailFragment_ViewBinding implements Unbinder {
  private LeadDetailFragment target;

  /**
   * Held apart from the fragment's ll_action_log field, which unbind nulls first, so the listener
   * can still be removed afterwards. The four fab*View fields below serve the same role for the
   * floating buttons.
   */
  private View llActionLogView;

  private View fabCallView;

  private View fabTagView;

  private View fabAddContactView;

  private View fabMessageView;

  public LeadDetailFragment_ViewBinding(final LeadDetailFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an IllegalStateException naming the field if the id is absent
    // from source or the view has another type. The layout must therefore contain every id bound
    // here.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.sales_person = Utils.findRequiredViewAsType(source, R.id.sales_person, "field 'sales_person'", EditText.class);
    target.lead_source = Utils.findRequiredViewAsType(source, R.id.lead_source, "field 'lead_source'", EditText.class);
    target.lead_status = Utils.findRequiredViewAsType(source, R.id.lead_status, "field 'lead_status'", EditText.class);
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", EditText.class);
    target.next_follow_up = Utils.findRequiredViewAsType(source, R.id.next_follow_up, "field 'next_follow_up'", EditText.class);
    target.product_name = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'product_name'", EditText.class);
    target.bt_action_log = Utils.findRequiredViewAsType(source, R.id.bt_action_log, "field 'bt_action_log'", Button.class);
    target.rv_action_log = Utils.findRequiredViewAsType(source, R.id.rv_action_log, "field 'rv_action_log'", RecyclerView.class);
    target.rl_action_log = Utils.findRequiredViewAsType(source, R.id.rl_action_log, "field 'rl_action_log'", RelativeLayout.class);
    // A clickable view is found once, cast for the field, and given its listener through that same
    // reference. The description names both the field and the method, so a failed lookup is
    // reported against either.
    view = Utils.findRequiredView(source, R.id.ll_action_log, "field 'll_action_log' and method 'onActionLogClicked'");
    target.ll_action_log = Utils.castView(view, R.id.ll_action_log, "field 'll_action_log'", LinearLayout.class);
    llActionLogView = view;
    // DebouncingOnClickListener drops any click that arrives before the main thread runs the
    // re-enable it posts after a handled click. A quick double tap therefore reaches
    // onActionLogClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionLogClicked(p0);
      }
    });
    // The menu is bound only as a field. Its child buttons below carry the click handlers.
    target.fab_menu = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fab_menu'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.fab_call, "field 'fab_call' and method 'onFabCallClicked'");
    target.fab_call = Utils.castView(view, R.id.fab_call, "field 'fab_call'", FloatingActionButton.class);
    fabCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabCallClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_tag, "field 'fab_tag' and method 'onFabTagClicked'");
    target.fab_tag = Utils.castView(view, R.id.fab_tag, "field 'fab_tag'", FloatingActionButton.class);
    fabTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabTagClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_contact, "field 'fab_add_contact' and method 'onFabAddContactClicked'");
    target.fab_add_contact = Utils.castView(view, R.id.fab_add_contact, "field 'fab_add_contact'", FloatingActionButton.class);
    fabAddContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabAddContactClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_message, "field 'fab_message' and method 'onFabMessageClicked'");
    target.fab_message = Utils.castView(view, R.id.fab_message, "field 'fab_message'", FloatingActionButton.class);
    fabMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabMessageClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LeadDetailFragment target = this.target;
    // This check makes unbind single-use: the first call clears this.target, and any later call
    // throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.title = null;
    target.phone_number = null;
    target.email = null;
    target.sales_person = null;
    target.lead_source = null;
    target.lead_status = null;
    target.tag = null;
    target.next_follow_up = null;
    target.product_name = null;
    target.bt_action_log = null;
    target.rv_action_log = null;
    target.rl_action_log = null;
    target.ll_action_log = null;
    target.fab_menu = null;
    target.fab_call = null;
    target.fab_tag = null;
    target.fab_add_contact = null;
    target.fab_message = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which capture
    // the fragment.
    llActionLogView.setOnClickListener(null);
    llActionLogView = null;
    fabCallView.setOnClickListener(null);
    fabCallView = null;
    fabTagView.setOnClickListener(null);
    fabTagView = null;
    fabAddContactView.setOnClickListener(null);
    fabAddContactView = null;
    fabMessageView.setOnClickListener(null);
    fabMessageView = null;
  }
}
