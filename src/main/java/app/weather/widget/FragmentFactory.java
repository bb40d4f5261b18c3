/*
 * Maps a post id to a list fragment built by BaseListFragment.newInstance with that id: 101 gives
 * ThemeListFragment and 102 gives SecondaryListFragment.
 */
package app.weather.widget;

public class FragmentFactory {

	private static final String TAG = FragmentFactory.class.getSimpleName();
	
	public static BaseListFragment createFragment(int postId) {
		BaseListFragment fragment;
		switch (postId) {
			case 101:
				fragment = BaseListFragment.newInstance(ThemeListFragment.class, postId);
				break;
			case 102:
				fragment = BaseListFragment.newInstance(SecondaryListFragment.class, postId);
				break;
			// Any other id throws rather than returning null.
			default:
				throw new IllegalArgumentException("wrong postid:" + postId);
		}
		return fragment;
	}

}
