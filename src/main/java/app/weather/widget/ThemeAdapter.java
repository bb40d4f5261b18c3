/*
 * Extends AnimatedListAdapter to bind ThemeData items into square cells. Cell size is fixed at
 * construction from the screen width and the column count. getView lets the superclass create or
 * recycle the row and then resizes its icon. bindHolder fills the icon through ImageLoader with
 * the given options, sets the name and shows the NEW mark.
 */
package app.weather.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.theme.fragment.ThemeObj;

/** Theme cells, columns per screen width: icon, name and a NEW mark while the flag is 1. */
public class ThemeAdapter extends AnimatedListAdapter {

	final int columns;
	final int cellWidth;
	final DisplayImageOptions options;

	public ThemeAdapter(Activity activity, List<ThemeObj.ThemeData> data, int columns, DisplayImageOptions options) {
		super(activity, data);
		this.columns = columns;
		// Computed once from the system screen width: 1080 px over 3 columns gives 360 px cells.
		// columns must not be 0, or the division throws.
		this.cellWidth = DensityUtil.getScreenWidth() / columns;
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The returned view's tag must be a ViewHolder, or the cast below fails.
		View view = super.getView(position, convertView, parent);
		ViewGroup.LayoutParams lp = ((ViewHolder) view.getTag()).icon.getLayoutParams();
		// Width and height are both set to cellWidth, so every icon is square.
		lp.width = lp.height = cellWidth;
		return view;
	}

	@Override
	void bindHolder(ViewHolder holder, int position, Object payload) {
		// The payload is cast to ThemeData, so any other item type throws here.
		ThemeObj.ThemeData theme = (ThemeObj.ThemeData) payload;
		ImageLoader.getInstance().displayImage(theme.icon, holder.icon, options);
		holder.name.setText(theme.name);
		// Any flag other than 1 hides the mark; ThemeData.cancelFlag sets it to 0, as ThemeObjTest
		// checks.
		holder.newMark.setVisibility(theme.getNewFlag() == 1 ? View.VISIBLE : View.GONE);
	}
}
