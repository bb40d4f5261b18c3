/*
 * Base list adapter over a fixed item list, with one row layout and a holder that caches its
 * views. getView only inflates or reuses a row and then hooks a PreDrawCallback onto it. That
 * callback gets the adapter, row, holder, position and item, and the subclass's bindHolder fills
 * the cells.
 */
package app.weather.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.theme.R;

/** A list adapter whose cells are bound after layout, just before they are drawn (PreDrawCallback). */
public abstract class AnimatedListAdapter extends BaseAdapter {

	/**
	 * Created once per inflated row and kept as the row's tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		View newMark;
	}

	final LayoutInflater inflater;
	final List<?> items;

	AnimatedListAdapter(Context context, List<?> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Rows are inflated only when the list gives no recycled view to reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.item_theme, parent, false);
			holder = new ViewHolder();
			holder.icon = view.findViewById(R.id.icon);
			holder.name = view.findViewById(R.id.name);
			holder.newMark = view.findViewById(R.id.new_mark);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A new pre-draw listener is added on every getView call, including for reused rows.
		view.getViewTreeObserver().addOnPreDrawListener(
				new PreDrawCallback(this, view, holder, position, getItem(position)));
		return view;
	}

	abstract void bindHolder(ViewHolder holder, int position, Object payload);
}
