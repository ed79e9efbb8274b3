/*
 * Two buttons lead to one save path. The city button passes the typed text. The location button
 * passes the GPS provider's last fix, asking for the permission first when needed;
 * onRequestPermissionsResult resumes the same path once it is granted. Empty text or no fix calls
 * GigaUtil.errorFeedback and writes nothing. After each save, every placed AppWidget id is
 * refreshed at once, so the new place shows without waiting for the periodic update.
 */
package com.pelmebex.weather;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The launcher screen: saves the place that GigaUtil.req asks the weather for ("data" prefs:
 * "type", "city", "loc") and updates each placed widget.
 */
public class MainActivity extends Activity {
    /**
     * Package-visible and read at click time, so the value saved is whatever the field holds when
     * Save is pressed.
     */
    EditText et_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        et_city = findViewById(R.id.et_city);
        View btn_save = findViewById(R.id.btn_save);
        View btn_location = findViewById(R.id.btn_location);
        // touchAnim sets the view's click listener itself, so it comes before the button's own.
        GigaUtil.touchAnim(btn_save);
        GigaUtil.touchAnim(btn_location);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = et_city.getText().toString();
                if (city.isEmpty()) {
                    GigaUtil.errorFeedback(MainActivity.this);
                } else {
                    save("city", "city", city);
                }
            }
        });
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    saveLocation();
                } else {
                    // The answer arrives in onRequestPermissionsResult, which retries saveLocation
                    // only on a grant; a denial does nothing.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check covers the empty result arrays Android gives when a permission request
        // is cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
    }

    private void saveLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the cached GPS fix is read and no update is requested, so this stays null until the
        // GPS provider has a fix.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            GigaUtil.errorFeedback(this);
        } else {
            // Stored as a ready-made query fragment: latitude 59.91 and longitude 10.75 give
            // "lat=59.91&lon=10.75".
            save("gps", "loc", "lat=" + location.getLatitude() + "&lon=" + location.getLongitude());
        }
    }

    private void save(String type, String key, String value) {
        // Only "type" and the given key are written, and the other key keeps its old value, so
        // "type" alone says which one counts. apply() writes to disk in the background but changes
        // the in-memory prefs at once, so updateAppWidget below already reads the new values.
        getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("type", type).putString(key, value).apply();
        AppWidgetManager awm = AppWidgetManager.getInstance(this);
        for (int id : awm.getAppWidgetIds(new ComponentName(this, AppWidget.class))) {
            AppWidget.updateAppWidget(this, awm, id);
        }
    }
}
