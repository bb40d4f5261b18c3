/*
 * Checks that ThemeObj.parse reads the "themes" array into ThemeData in order and that cancelFlag
 * clears the NEW flag.
 */
package app.theme.fragment;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeObjTest {

    @Test
    public void parsesThemesAndClearsNewFlag() throws Exception {
        // The first theme has an icon URL and flag 1; the second has an empty icon and flag 0, so
        // both mark states are covered.
        List<ThemeObj.ThemeData> list = ThemeObj.parse(new JSONObject("{\"themes\":[{\"pkg\":\"a.b\",\"name\":\"A\","
                + "\"icon\":\"http://h/a.png\",\"new\":1},{\"pkg\":\"c.d\",\"name\":\"C\",\"icon\":\"\",\"new\":0}]}"));
        ThemeObj.ThemeData a = list.get(0);
        assertEquals(2, list.size());
        // The four fields are joined into one string, so a single assertion compares them all in
        // order.
        assertEquals("a.b A http://h/a.png 1", a.packageName + " " + a.name + " " + a.icon + " " + a.getNewFlag());
        assertEquals(0, list.get(1).getNewFlag());
        // After cancelFlag a flag of 1 must read 0.
        a.cancelFlag();
        assertEquals(0, a.getNewFlag());
        // A theme with only pkg must make parse throw JSONException rather than skip the entry.
        assertThrows(JSONException.class, () -> ThemeObj.parse(new JSONObject("{\"themes\":[{\"pkg\":\"a.b\"}]}")));
    }
}
