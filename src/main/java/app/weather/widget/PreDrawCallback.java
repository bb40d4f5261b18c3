/*
 * One-shot pre-draw hook: just before the view is drawn, it asks the adapter to bind the holder
 * with the position and payload given at creation.
 */
package app.weather.widget;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 *	an callback wrapper class
 *
 *
 */
class PreDrawCallback implements ViewTreeObserver.OnPreDrawListener {

	final View view;
	final int position;
	final AnimatedListAdapter.ViewHolder holder;
	final Object payload;
	final AnimatedListAdapter outer;

	PreDrawCallback(AnimatedListAdapter outer, View view, AnimatedListAdapter.ViewHolder holder,
						   int position, Object payload) {
		this.outer = outer;
		this.view = view;
		this.holder = holder;
		this.position = position;
		this.payload = payload;
	}

	@Override
	public boolean onPreDraw() {
		// Removing itself first makes the bind run once rather than on every later frame.
		// Returning true lets this draw go ahead.
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		outer.bindHolder(holder, position, payload);
		return true;
	}

}
