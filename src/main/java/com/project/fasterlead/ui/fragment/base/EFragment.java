/*
 * Names each screen of the app and gives it a fixed int identifier, from 1 for SPLASH to 14 for
 * SYNCONTACT, which getIdentifier returns.
 */
package com.project.fasterlead.ui.fragment.base;

public enum EFragment {
	SPLASH(1), INTRO(2), LOGIN(3), SIGN_UP(4), FORGET_PASSWORD(5), LEAD(6), LINE_1(7),
	LINE_2(8), LOGOUT(9), NOTIFICATION(10), PROFILE(11), SEARCH_CREATE_LEAD(12), SUPPORT(13), SYNCONTACT(14);
	private int identifier;
	private EFragment(int identifier){
		this.identifier = identifier;
	}
	public int getIdentifier(){
		return identifier;
	}
}
