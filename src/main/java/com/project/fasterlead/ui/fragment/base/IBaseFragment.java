package com.project.fasterlead.ui.fragment.base;

/**
 * Lets a host ask any fragment to refresh its data without knowing its type.
 */
public interface IBaseFragment {
	/**
	 * Reloads the data shown by this fragment.
	 */
	public void reloadData();
}
