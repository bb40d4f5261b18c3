/*
 * Base fragment for a grid of themes loaded from the server. newInstance puts postId in the
 * arguments, and onAttach reads it and sets up the shared image loader and a request queue.
 * onActivityCreated calls reloadList, which runs a Volley GET and parses the answer into
 * themeData. The subclass's initAdapter then builds an adapter, which goes on the grid with its
 * column count. Pulling to refresh posts a ThemeRefreshRunnable, and clicks pass the matching
 * themeData entry to onThemeClick.
 */
package app.weather.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.theme.R;
import app.theme.fragment.ThemeObj;

/**
 * A pull-to-refresh grid of themes: page currentPage of post postId's list, from
 * server_url + "themes?post=..&page=..".
 */
public abstract class BaseListFragment extends Fragment {

	private static final String TAG = BaseListFragment.class.getSimpleName();

	Activity hostActivity;
	List<ThemeObj.ThemeData> themeData;
	ThemeAdapter adapter;
	DisplayImageOptions options;
	/**
	 * Starts at 0 and is not changed in this class.
	 */
	int currentPage;
	int postId;
	SwipeRefreshLayout refreshLayout;
	GridView grid;
	RequestQueue queue;

	/**
	 * Needs a public no-arg constructor in cls. A reflection failure is rethrown as a
	 * RuntimeException.
	 */
	public static BaseListFragment newInstance(Class<? extends BaseListFragment> cls, int postId) {
		BaseListFragment fragment;
		try {
			fragment = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Bundle args = new Bundle();
		args.putInt("postId", postId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		// getArguments() is null unless the fragment was made through newInstance, so other
		// creation paths fail here.
		postId = getArguments().getInt("postId");
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// The image loader is a process-wide singleton, so only the first fragment initialises it.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		// Kept across re-attach and built on the application context, so the queue does not hold
		// the activity.
		if (queue == null)
			queue = Volley.newRequestQueue(activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
		refreshLayout = view.findViewById(R.id.refresh);
		grid = view.findViewById(R.id.grid);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLayout.post(new ThemeRefreshRunnable(BaseListFragment.this));
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Assumes grid positions match themeData, which holds while the adapter is built
				// from the latest list.
				onThemeClick(v, themeData.get(position));
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reloadList();
	}

	/** Fetches the list; the answer replaces themeData and a new adapter is set on the grid. */
	void reloadList() {
		// For example, postId 5 and page 0 give server_url + "themes?post=5&page=0".
		String url = getString(R.string.server_url) + "themes?post=" + postId + "&page=" + currentPage;
		queue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							themeData = ThemeObj.parse(response);
						} catch (JSONException e) {
							Log.e(TAG, "bad theme list", e);
							// On bad JSON the old themeData and the grid's current adapter stay as
							// they were.
							return;
						}
						initAdapter();
						// A subclass that leaves adapter null keeps the grid unchanged.
						if (adapter != null) {
							grid.setNumColumns(adapter.columns);
							grid.setAdapter(adapter);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; the grid is not changed.
						Log.e(TAG, "theme list failed: " + url, error);
					}
				}));
	}

	protected abstract void initAdapter();

	public abstract void onThemeClick(View v, ThemeObj.ThemeData theme);
}
