/*
 * Drives MainActivity's buttons and checks what lands in the "data" prefs, whether a placed widget
 * is redrawn and how long the error feedback vibrates. StandIn resets the shared statics and
 * serves weather around each test. The location test walks through three states in order: no
 * permission, permission without a fix, and permission with a fix.
 */
package com.pelmebex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity, run through
     * onCreate.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

    private long vibratedFor() {
        // The main looper is paused under Robolectric; idleFor lets anything posted within 300 ms
        // run before the vibrator shadow reports the last vibration length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void savingACityUpdatesThePlacedWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        // The reply is set by hand, so no network wait is needed. The stub's 295.41 K minus 273.15
        // is 22.26, which the widget shows as 22°.
        GigaUtil.response = "{\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}],\"main\":{\"temp\":295.41,\"pressure\":1016},\"name\":\"Madrid\",\"cod\":200}";
        activity.et_city.setText("Madrid");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Madrid", data.getString("city", null));
        assertNotEquals("gps", data.getString("type", null));
        TextView temp = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.tv_temp);
        assertEquals("22\u00B0", temp.getText().toString());
    }

    @Test
    public void emptyCitySavesNothingAndVibrates() {
        activity.findViewById(R.id.btn_save).performClick();
        assertFalse(data.contains("city"));
        assertEquals(40, vibratedFor());
    }

    @Test
    public void locationButtonSavesTheLastKnownLocation() {
        activity.findViewById(R.id.btn_location).performClick();
        // Without the permission, the first click only asks for it and saves nothing.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission granted but no last known fix yet: nothing is saved, and the error feedback
        // vibrates for 40 ms.
        activity.findViewById(R.id.btn_location).performClick();
        assertFalse(data.contains("type"));
        assertEquals(40, vibratedFor());

        HomeScreen.setLocation(59.91, 10.75);
        activity.findViewById(R.id.btn_location).performClick();
        // A fix is now set, so the third click takes the save path with type "gps".
        assertEquals("gps", data.getString("type", null));
        assertEquals("lat=59.91&lon=10.75", data.getString("loc", null));
    }
}
