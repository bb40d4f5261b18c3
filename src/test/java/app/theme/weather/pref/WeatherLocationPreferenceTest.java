/*
 * Checks that getWoeid returns the text before the comma of a saved location, and an empty string
 * for null or empty input.
 */
package app.theme.weather.pref;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocationPreferenceTest {

    @Test
    public void woeidIsIdPartOrEmpty() {
        assertEquals("", WeatherLocationPreference.getWoeid(null));
        assertEquals("", WeatherLocationPreference.getWoeid(""));
        assertEquals("2643743", WeatherLocationPreference.getWoeid("2643743,London"));
    }
}
