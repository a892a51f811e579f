/*
 * Declares callbacks a host invokes when a fragment is paused or resumed.
 */
package com.project.fasterlead.ui.fragment.base;

public interface FragmentLifecycle {
	public void onPauseFragment();
	public void onResumeFragment();
}
