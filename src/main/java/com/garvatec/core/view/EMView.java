/*
 * Base for all screens: the constructor pushes each new view onto the activity's view stack, and
 * show() sets standard navigation, calls the subclass's doShow() to build the content, then
 * invalidates the options menu so setMenu() rebuilds it from getMenuAction().
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public abstract class EMView {
	protected EMCoreActivity activity = null;
	protected Bundle args = null;

	public EMView(EMCoreActivity inActivity, Bundle inArgs) {
		this.activity = inActivity;
		this.args = inArgs;
		// Constructing a view is enough to put it on the stack, even if show() is never called.
		this.activity.getViewStack().push(this);
	}

	public final void show() {
		
		if(this.hideActionBar()) {
			// standard navigation mode
			this.activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		this.doShow();
		// Forces the options menu to be recreated so it matches the view just shown.
		this.activity.supportInvalidateOptionsMenu();
		
	}

	public boolean setMenu(Menu inMenu, MenuInflater inInflater) {
		boolean sMenuSet = true;
		inMenu.clear();
		// Any action other than back or help leaves the menu cleared and returns false.
		if(this.getMenuAction().equals("MENU_ACTION_BACK")) {
			inInflater.inflate(R.menu.back_menu, inMenu);
		}
		else if(this.getMenuAction().equals("MENU_ACTION_HELP")) {
			inInflater.inflate(R.menu.help_menu, inMenu);
		}
		else {
			sMenuSet = false;
		}
		return sMenuSet;
	}

	public boolean handleMenuSelect() {
		if (this.getMenuAction().equals("MENU_ACTION_BACK")) {
			this.activity.onBackPressed();
		}
		if (this.getMenuAction().equals("MENU_ACTION_HELP")) {
			new EMHelpTopicsView(this.activity, null).show();
		}
		return true;
	}

	protected boolean hideActionBar() {
		return true;
	}

	protected abstract String getMenuAction();
	public abstract void doShow();
}
