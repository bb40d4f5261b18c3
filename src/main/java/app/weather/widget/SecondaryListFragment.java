package app.weather.widget;

/** The 102 page: behaves as ThemeListFragment. */
public class SecondaryListFragment extends ThemeListFragment {
}
