/*
 * Binds the create-lead fragment's views from an inflated layout into its fields, and wires a
 * debounced click on the create-lead container to the fragment's onCreateLeadClicked. The
 * constructor looks up all four ids in the source view, and a missing id makes the Butter Knife
 * lookup throw. unbind reverses the work by clearing the fragment's fields and the click listener.
 * It may run only once, since it clears target and a second call throws IllegalStateException.
 */
package com.project.fasterlead.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.fasterlead.R;

public class SearchCreateLeadFragment_ViewBinding implements Unbinder {
  private SearchCreateLeadFragment target;

  /**
   * Held apart from the target's fields so unbind can still reach the container and remove its
   * click listener after those fields are nulled.
   */
  private View llCreateLeadView;

  @UiThread
  public SearchCreateLeadFragment_ViewBinding(final SearchCreateLeadFragment target,
      View source) {
    this.target = target;

    View llCreateLead;
    llCreateLead = Utils.findRequiredView(source, R.id.ll_create_lead, "field 'll_create_lead' and method 'onCreateLeadClicked'");
    target.ll_create_lead = Utils.castView(llCreateLead, R.id.ll_create_lead, "field 'll_create_lead'", LinearLayout.class);
    llCreateLeadView = llCreateLead;
    // The debouncing listener drops a repeat tap that comes in before the previous click has been
    // handled.
    llCreateLead.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCreateLeadClicked(clickedView);
      }
    });
    target.tv_create_lead = Utils.findRequiredViewAsType(source, R.id.tv_create_lead, "field 'tv_create_lead'", TextView.class);
    target.swipe_leads = Utils.findRequiredViewAsType(source, R.id.swipe_leads, "field 'swipe_leads'", SwipeRefreshLayout.class);
    target.rv_leads = Utils.findRequiredViewAsType(source, R.id.rv_leads, "field 'rv_leads'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and nulled before the views are cleared, so any later unbind
    // call fails the null check.
    SearchCreateLeadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_create_lead = null;
    target.tv_create_lead = null;
    target.swipe_leads = null;
    target.rv_leads = null;

    llCreateLeadView.setOnClickListener(null);
    llCreateLeadView = null;
  }
}
