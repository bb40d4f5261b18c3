/*
 * Turns the theme list JSON into ThemeData objects, one per array entry and in array order. The
 * new marker is kept as an int that cancelFlag can later reset to 0.
 */
package app.theme.fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The theme list answer: {"themes":[{"pkg":..,"name":..,"icon":..,"new":0|1},...]}. */
public class ThemeObj {

    public static class ThemeData {
        public String packageName;
        public String name;
        public String icon;
        int newFlag;

        public int getNewFlag() {
            return newFlag;
        }

        public void cancelFlag() {
            newFlag = 0;
        }
    }

    /**
     * A missing key or a value of the wrong type makes a getter throw JSONException, so one bad
     * entry fails the whole list rather than being skipped. An empty array gives an empty list.
     */
    public static List<ThemeData> parse(JSONObject json) throws JSONException {
        JSONArray themes = json.getJSONArray("themes");
        List<ThemeData> list = new ArrayList<ThemeData>();
        for (int i = 0; i < themes.length(); i++) {
            JSONObject o = themes.getJSONObject(i);
            ThemeData d = new ThemeData();
            d.packageName = o.getString("pkg");
            d.name = o.getString("name");
            d.icon = o.getString("icon");
            d.newFlag = o.getInt("new");
            list.add(d);
        }
        return list;
    }
}
