package com.pelmebex.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user would, with Robolectric as its Android host, and does the home screen's
 * part: opens MainActivity, places the widget, sends its periodic update and taps it. Not a test:
 * mvn -q test -Dtest=HomeScreen -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -Dcity=NAME
 * (or -Dlat=.. -Dlon=..; -Dnight=true for night mode).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    @Test
    public void start() {
        if (Boolean.getBoolean("night")) {
            RuntimeEnvironment.setQualifiers("+night");
        }
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (System.getProperty("city") != null) {
            activity.et_city.setText(System.getProperty("city"));
            activity.findViewById(R.id.btn_save).performClick();
        } else {
            setLocation(Double.parseDouble(System.getProperty("lat")), Double.parseDouble(System.getProperty("lon")));
            activity.findViewById(R.id.btn_location).performClick();
        }
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        awaitReply("\"cod\"");
        View widget = update(id);
        TextView state = widget.findViewById(R.id.tv_state);
        System.out.println("tv_temp: " + ((TextView) widget.findViewById(R.id.tv_temp)).getText());
        System.out.println("tv_state: " + state.getText());
        System.out.printf("text colour: #%08X%n", state.getCurrentTextColor());
        System.out.println("imageview1: " + drawableName(((ImageView) widget.findViewById(R.id.imageview1)).getDrawable()));
        widget.findViewById(R.id.lin1).performClick();
        System.out.println("tap opens: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's last known location, with the permission to read it granted. */
    static void setLocation(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the weather reply holding expected is in, for ten seconds at most. */
    static void awaitReply(String expected) {
        for (int i = 0; i < 1000 && !GigaUtil.response.contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sends the periodic update, as the home screen does, and returns the view the widget shows. */
    static View update(int id) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    static String drawableName(Drawable drawable) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
