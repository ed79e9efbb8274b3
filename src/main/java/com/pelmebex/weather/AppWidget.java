/*
 * Builds the home-screen widget's views from weather text and pushes them to the widget host.
 * updateAppWidget stores the context, manager and id in static fields, then calls refresh. refresh
 * rebuilds the views from those fields, colours them by GigaUtil.isDark, makes a tap open
 * MainActivity, and cuts the icon code, temperature and description out of GigaUtil.response by
 * string search. The fields must be set before refresh runs, and the last widget handled leaves
 * its values there.
 */
package com.pelmebex.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

public class AppWidget extends AppWidgetProvider {
    /**
     * Shared state that refresh and setImage read instead of taking parameters.
     */
    static AppWidgetManager awm;
    static Context cont;
    static int awid;
    static RemoteViews views;

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    // Each id is rendered and pushed by updateAppWidget, then its fields are set again and refresh
    // runs a second time for it.
    for (int appWidgetId : appWidgetIds) {

        updateAppWidget(context, appWidgetManager, appWidgetId);
        awid = appWidgetId;
        awm = appWidgetManager;
        cont = context;
        refresh();
    }
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * refresh's catch branch does not push, so the error text it writes reaches the widget only
     * through the push that follows here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        awid = appWidgetId;
        awm = appWidgetManager;
        cont = context;
        refresh();

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



    static void refresh(){

        // A new instance per call, so nothing from an earlier refresh carries over.
        views = new RemoteViews(cont.getPackageName(), R.layout.app_widget);
        if (GigaUtil.isDark(cont)) {
            views.setTextColor(R.id.tv_state, Color.WHITE);
            views.setTextColor(R.id.tv_temp,Color.WHITE);
            views.setInt(R.id.lin1,"setBackgroundResource", R.drawable.widget_bg_dark);}
        else {
            views.setTextColor(R.id.tv_state,Color.BLACK);
            views.setTextColor(R.id.tv_temp,Color.BLACK);
            views.setInt(R.id.lin1,"setBackgroundResource", R.drawable.widget_bg);}

        Intent intent = new Intent(cont, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(cont, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.lin1, pendingIntent);
        // The parsing below reads GigaUtil.response right after this call.
        GigaUtil.req(cont);
        try{

            String result;
            result = GigaUtil.response;

            String weather_code;
            int temp;
            String description;

            // Takes the text between `icon":"` (7 chars) and the first `"}]`, so `"icon":"10d"}]`
            // gives "10d". A missing marker makes indexOf return -1 and substring throw.
            weather_code = result.substring(result.indexOf("icon\":\"")+7,result.indexOf("\"}]"));

            setImage(weather_code);

            // Takes the text between `temp":` (6 chars) and `,"pressure"`, keeps what precedes the
            // first dot and subtracts 273: "285.4" becomes "285", then 12.
            String tem = result.substring(result.indexOf("temp\":" ) + 6, result.indexOf(",\"pressure\""));
            tem = tem.substring(0,tem.indexOf("."));
            temp = Integer.parseInt(tem);
            temp = temp - 273;
            views.setTextViewText(R.id.tv_temp, temp + "\u00B0");
            // Text between `"description":"` (15 chars) and `","icon`.
            description = result.substring(result.indexOf("\"description\":\"") + 15, result.indexOf("\",\"icon"));
            views.setTextViewText(R.id.tv_state, GigaUtil.translateDescription(description,cont));
            awm.updateAppWidget(awid, views);

        } catch(Exception e){
           // Any failure above shows the exception's text in tv_state instead of the weather.
           views.setTextViewText(R.id.tv_state,e.toString());
        }

    }
    /**
     * Each check is independent, so a code matching several patterns ends with the last match. A
     * code matching none leaves the layout's image.
     */
    static void setImage(String w_code){
        if (w_code.contains("01d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clear_sun);
        }
        if (w_code.contains("01n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clear_moon);
        }
        if (w_code.contains("02d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.cloud_sun);
        }
        if (w_code.contains("02n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.cloud_moon);
        }
        if (w_code.contains("03d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clouds);
        }
        if (w_code.contains("03n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clouds);
        }
        if (w_code.contains("04d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clouds);
        }
        if (w_code.contains("04n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.clouds);
        }
        if (w_code.contains("09d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.rain);
        }
        if (w_code.contains("09n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.rain);
        }
        if (w_code.contains("10d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.rain);
        }
        if (w_code.contains("10n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.rain);
        }
        if (w_code.contains("11d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.thunder);
        }
        if (w_code.contains("11n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.thunder);
        }
        if (w_code.contains("13d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.snow);
        }
        if (w_code.contains("13n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.snow);
        }
        if (w_code.contains("50d")){
            views.setImageViewResource(R.id.imageview1,R.drawable.mist);
        }
        if (w_code.contains("50n")){
            views.setImageViewResource(R.id.imageview1,R.drawable.mist);
        }
    }
}
