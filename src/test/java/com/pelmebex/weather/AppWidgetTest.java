/*
 * Checks the widget end to end against the weather replies that the StandIn rule serves. Each test
 * places a widget through Robolectric's AppWidgetManager shadow. Weather tests first save a place
 * in the "data" prefs, wait for GigaUtil.response to hold the expected reply, then broadcast the
 * update and read the rendered view. The theme, tap, icon and translation tests need no reply.
 */
package com.pelmebex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    private int place() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
    }

    /**
     * The place is committed before the widget is placed, so placing it already finds the new
     * place. The reply arrives on another thread, so awaitReply spins the main looper until it
     * contains expected, and only then is the update sent.
     */
    private View weatherFor(String type, String key, String value, String expected) {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("type", type).putString(key, value).commit();
        int id = place();
        HomeScreen.awaitReply(expected);
        return HomeScreen.update(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void assertShows(View widget, String temp, String state, String icon) {
        assertEquals(temp, text(widget, R.id.tv_temp));
        assertEquals(state, text(widget, R.id.tv_state));
        // Icons are compared by resource entry name, taken from the resource id the drawable was
        // created from.
        assertEquals(icon, HomeScreen.drawableName(((ImageView) widget.findViewById(R.id.imageview1)).getDrawable()));
    }

    private void assertTheme(int textColor, String background) {
        // Colours and background come from the layout and its resources alone, so the freshly
        // placed view is checked without waiting for any reply.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(place());
        assertEquals(textColor, ((TextView) widget.findViewById(R.id.tv_temp)).getCurrentTextColor());
        assertEquals(textColor, ((TextView) widget.findViewById(R.id.tv_state)).getCurrentTextColor());
        assertEquals(background, HomeScreen.drawableName(widget.findViewById(R.id.lin1).getBackground()));
    }

    @Test
    public void lightThemeIsBlackOnLightBackground() {
        assertTheme(Color.BLACK, "widget_bg");
    }

    @Test
    @Config(qualifiers = "night")
    public void nightThemeIsWhiteOnDarkBackground() {
        assertTheme(Color.WHITE, "widget_bg_dark");
    }

    @Test
    public void tapOpensMainActivity() {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(place()).findViewById(R.id.lin1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheWeatherOfTheSavedCity() {
        // The lowercase name still matches, because the stub compares names ignoring case.
        assertShows(weatherFor("city", "city", "london", "\"name\":\"London\""), "10\u00B0", "Light rain", "rain");
    }

    @Test
    public void gpsAsksForTheNearestPlace() {
        // No row sits exactly at these coordinates; the stub picks the nearest row, which here is
        // expected to be Oslo.
        assertShows(weatherFor("gps", "loc", "lat=59.8&lon=10.5", "\"name\":\"Oslo\""), "-5\u00B0", "Light Snow", "snow");
    }

    @Test
    public void unknownCityShowsTheException() {
        // The stub answers 404 with "city not found". The test pins what the widget then shows:
        // the exception's text in tv_state.
        View widget = weatherFor("city", "city", "Atlantis", "city not found");
        assertTrue(GigaUtil.response, GigaUtil.response.contains("city not found"));
        assertTrue(text(widget, R.id.tv_state), text(widget, R.id.tv_state).startsWith("java.lang.StringIndexOutOfBoundsException"));
    }

    @Test
    public void iconTellsDayFromNight() {
        String[][] cases = {{"01d", "clear_sun"}, {"01n", "clear_moon"}, {"02d", "cloud_sun"}, {"02n", "cloud_moon"},
                {"04n", "clouds"}, {"11n", "thunder"}, {"50d", "mist"}};
        for (String[] c : cases) {
            // views is static on AppWidget, so each case gets a fresh RemoteViews that setImage
            // fills directly, with no network involved.
            AppWidget.views = new RemoteViews(app.getPackageName(), R.layout.app_widget);
            AppWidget.setImage(c[0]);
            View widget = AppWidget.views.apply(app, null);
            assertEquals(c[0], c[1], HomeScreen.drawableName(((ImageView) widget.findViewById(R.id.imageview1)).getDrawable()));
        }
    }

    @Test
    public void descriptionsAreTranslatedOnce() {
        // overcast clouds is the plain case, which only gets a capital letter; the others are
        // mapped to shorter wording.
        assertEquals("Dust whirls", GigaUtil.translateDescription("sand/ dust whirls", app));
        assertEquals("Sleet", GigaUtil.translateDescription("light rain and snow", app));
        assertEquals("Thunderstorm with rain", GigaUtil.translateDescription("thunderstorm with light drizzle", app));
        assertEquals("Overcast clouds", GigaUtil.translateDescription("overcast clouds", app));
    }
}
