/*
 * Keeps the activity's screens in push order, with the top entry as the current view. Empty-stack
 * exceptions are swallowed, so lookups return null instead of throwing.
 */
package com.garvatec.core.view;

import com.garvatec.core.activity.EMCoreActivity;

import java.util.EmptyStackException;
import java.util.Stack;

public class EMViewStack {
	Stack<EMView> stack = null;
	EMCoreActivity activity = null;

	public EMViewStack(EMCoreActivity inActivity) {
		this.stack = new Stack<EMView>();
		this.activity = inActivity;
	}

	public void push(EMView inView) {
		this.stack.push(inView);
	}

	public EMView getCurrentView() {
		EMView sView = null;
		try {
			sView = this.stack.peek();
		} catch (EmptyStackException g) {
			// ignore
		}
		return sView;
	}

	/**
	 * Pops the current view and returns the one now beneath it. Returns null when the stack was
	 * already empty or becomes empty.
	 */
	public EMView popToBack() {
		EMView sView = null;
		try {
			sView = this.stack.pop();
			if(sView == null) {
				//TODO how to recover???
				this.clearStack();
			}
			else {
				sView = this.getCurrentView();
			}
		} catch (EmptyStackException g) {
			// ignore
		}
		return sView;
	}

	/**
	 * Pops down to the bottom entry and returns it only if it is a root view. Otherwise the stack
	 * is emptied and null is returned.
	 */
	public EMCoreRootView popToRoot() {
		EMCoreRootView sRootView = null;
		try {
			if(this.stack.empty()) {
				return sRootView;
			}
			while(this.stack.size() > 1) {
				this.stack.pop();
			}
			EMView sView = this.getCurrentView();
			if(sView == null) {
				this.clearStack();
			}
			else if(!(sView instanceof EMCoreRootView)) {
				this.clearStack();
			}
			else {
				sRootView = (EMCoreRootView)sView;
			}
		} catch (EmptyStackException g) {
			// ignore
		}
		return sRootView;
	}

	public void clearStack() {
		try {
			while(!this.stack.empty()) {
				this.stack.pop();
			}
		} catch (EmptyStackException g) {
			//ignore
		}
	}
}
