/*
 * Provides shared helpers for a weather app: pressed-state animation and vibration feedback for
 * views, a weather request whose result lands in a static field, translation of English weather
 * phrases into string resources, and a night-mode check. The touch helpers share static timing
 * fields and one Handler, so the press and release halves of a gesture go through the same state.
 * req starts its request and returns at once; the reply only appears later in response, after a
 * listener callback writes it. translateDescription and isDark work only on their arguments and
 * the app's resources.
 */
package com.pelmebex.weather;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.Calendar;
import java.util.Random;

/**
 * All members are static, so every caller shares the same timing fields, Handler, Vibrator and
 * response text.
 */
public class GigaUtil {
	/**
	 * Wall-clock time of the latest ACTION_DOWN seen by any view set up through touchAnim; the
	 * matching release reads it to measure the press length.
	 */
	public static long startTime;
	public static Calendar cal;
	/**
	 * Press length in milliseconds, computed on release as release time minus startTime and
	 * narrowed to int.
	 */
	public static int timeDown;
	/**
	 * Created when the class loads, so it is bound to the Looper of the thread that first loads
	 * the class; every delayed vibration is posted here.
	 */
	public static Handler handler = new Handler();

  /**
   * Reassigned on each vibrate call instead of being fetched once.
   */
  public static Vibrator vib;
  /**
   * Gives three 40 ms buzzes spaced 80 ms apart, roughly at 80, 160 and 240 ms after the call.
   * Each runnable posts the next one only after it has vibrated, so the pulses cannot overlap or
   * change order.
   */
  public static void errorFeedback(final Context context) {
    Runnable runnable = new Runnable() {
  
            @Override
            public void run() {
              vibrate(context);
              Runnable runnable1 = new Runnable() {
      
                      @Override
                      public void run() {
                        vibrate(context);
                        Runnable runnable2 = new Runnable() {
    
                                @Override
                                public void run() {
                                  vibrate(context);
                                }
                              };
                        handler.postDelayed(runnable2, 80);
                      }
                    };
              handler.postDelayed(runnable1, 80);
            }
          };
    handler.postDelayed(runnable, 80);
  }

  /**
   * Looks up the system vibrator again on every call and stores it in vib before firing one 40 ms
   * pulse.
   */
  private static void vibrate(Context context) {
    vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    vib.vibrate(40);
  }

  /**
   * Turns a view into a press button that shrinks and fades on touch and springs back on release
   * or cancel, while still letting the view's own click handling run.
   */
  public static void touchAnim(final View target) {
    // Registering any click listener makes the view clickable, so its own touch handling consumes
    // ACTION_DOWN and the later ACTION_UP or ACTION_CANCEL still reach the touch listener below.
    target.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });
    target.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // On press, scale both axes toward 0.80 and alpha toward 0.20 over 300 ms, starting from
          // the current values so a release animation still running is picked up smoothly.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cal = Calendar.getInstance();
            startTime = cal.getTimeInMillis();
            ObjectAnimator animator = new ObjectAnimator();
            animator.setTarget(v);
            animator.setPropertyName("scaleX");
            animator.setFloatValues(v.getScaleX(), 0.80f);
            animator.setDuration(300);
            animator.setRepeatCount(0);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            ObjectAnimator animator1 = new ObjectAnimator();
            animator1.setTarget(v);
            animator1.setPropertyName("scaleY");
            animator1.setFloatValues(v.getScaleY(), 0.80f);
            animator1.setDuration(300);
            animator1.setRepeatCount(0);
            animator1.setInterpolator(new DecelerateInterpolator());
            animator1.start();
            ObjectAnimator animator2 = new ObjectAnimator();
            animator2.setTarget(v);
            animator2.setPropertyName("alpha");
            animator2.setFloatValues(v.getAlpha(), 0.20f);
            animator2.setDuration(300);
            animator2.setRepeatCount(0);
            animator2.setInterpolator(new DecelerateInterpolator());
            animator2.start();
          }
          // A cancel is treated like a release so the view is never left shrunk and faded when the
          // gesture is taken away.
          if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            cal = Calendar.getInstance();
            timeDown = (int) (cal.getTimeInMillis() - startTime);
            // Keeps the pressed look visible for at least 70 ms: a 30 ms tap delays touchBack by
            // 70 - 30 = 40 ms, while a 200 ms press restores at once.
            if (timeDown < 70) {
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    touchBack(v);
                  }
                  }, 70 - timeDown);

            } else {
              touchBack(v);
            }

          }
          // Returning false leaves the event to the view's own handling, so clicks and other
          // listeners still fire.
          return false;
        }
      });

  }

  /**
   * Animates scale back to 1.0 and alpha back to 1 over 300 ms from wherever the view currently
   * is; the scale uses an accelerate-decelerate curve while alpha only decelerates.
   */
  private static void touchBack(View target) {
    ObjectAnimator animator = new ObjectAnimator();
    animator.setTarget(target);
    animator.setPropertyName("scaleX");
    animator.setFloatValues(target.getScaleX(), 1.00f);
    animator.setDuration(300);
    animator.setRepeatCount(0);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.start();
    ObjectAnimator animator1 = new ObjectAnimator();
    animator1.setTarget(target);
    animator1.setPropertyName("scaleY");
    animator1.setFloatValues(target.getScaleY(), 1.00f);
    animator1.setDuration(300);
    animator1.setRepeatCount(0);
    animator1.setInterpolator(new AccelerateDecelerateInterpolator());
    animator1.start();
    ObjectAnimator animator2 = new ObjectAnimator();
    animator2.setTarget(target);
    animator2.setPropertyName("alpha");
    animator2.setFloatValues(target.getAlpha(), 1);
    animator2.setDuration(300);
    animator2.setRepeatCount(0);
    animator2.setInterpolator(new DecelerateInterpolator());
    animator2.start();
  }
	/**
	 * Holds the latest result of req: the response body on success or the error message on
	 * failure, starting as "Loading..." until a callback arrives.
	 */
	public static String response = "Loading...";
	/**
	 * Builds a fresh list of 38 key strings on each call and returns one chosen uniformly with a
	 * new Random, so repeated requests spread over all entries.
	 */
	public static String getRandomKey() {
		java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
	    keys.add("YOUR_API_KEY_1");
	    keys.add("YOUR_API_KEY_2");
	    keys.add("YOUR_API_KEY_3");
	    keys.add("YOUR_API_KEY_4");
	    keys.add("YOUR_API_KEY_5");
	    keys.add("YOUR_API_KEY_6");
	    keys.add("YOUR_API_KEY_7");
	    keys.add("YOUR_API_KEY_8");
	    keys.add("YOUR_API_KEY_9");
	    keys.add("YOUR_API_KEY_10");
	    keys.add("YOUR_API_KEY_11");
	    keys.add("YOUR_API_KEY_12");
	    keys.add("YOUR_API_KEY_13");
	    keys.add("YOUR_API_KEY_14");
	    keys.add("YOUR_API_KEY_15");
	    keys.add("YOUR_API_KEY_16");
	    keys.add("YOUR_API_KEY_17");
	    keys.add("YOUR_API_KEY_18");
	    keys.add("YOUR_API_KEY_19");
	    keys.add("YOUR_API_KEY_20");
	    keys.add("YOUR_API_KEY_21");
	    keys.add("YOUR_API_KEY_22");
	    keys.add("YOUR_API_KEY_23");
	    keys.add("YOUR_API_KEY_24");
	    keys.add("YOUR_API_KEY_25");
	    keys.add("YOUR_API_KEY_26");
	    keys.add("YOUR_API_KEY_27");
	    keys.add("YOUR_API_KEY_28");
	    keys.add("YOUR_API_KEY_29");
	    keys.add("YOUR_API_KEY_30");
	    keys.add("YOUR_API_KEY_31");
	    keys.add("YOUR_API_KEY_32");
	    keys.add("YOUR_API_KEY_33");
	    keys.add("YOUR_API_KEY_34");
	    keys.add("YOUR_API_KEY_35");
	    keys.add("YOUR_API_KEY_36");
	    keys.add("YOUR_API_KEY_37");
	    keys.add("YOUR_API_KEY_38");
		return keys.get(new Random().nextInt(keys.size()));
	    }
	
	    /**
	     * Reads the saved location choice from the "data" preferences and sends one GET request;
	     * the result reaches callers only through the static response field.
	     */
	    public static void req(Context context) {
	    	Activity activity = new Activity();
	    	RequestNetwork request = new RequestNetwork(activity);
	    	// Both callbacks overwrite the same field, so a failure replaces an earlier good body
	    	// and callers cannot tell the two apart from the text alone.
	    	RequestNetwork.RequestListener requestListener = new RequestNetwork.RequestListener() {
	      	@Override
	    	public void onResponse(String tag, String response) {

	      		GigaUtil.response = response;
	    	}
	      	@Override
	    	public void onErrorResponse(String tag, String message) {
	    		GigaUtil.response = message;
	    		}
    	};
	      SharedPreferences sp = context.getSharedPreferences("data",Context.MODE_PRIVATE);
	      String apiKey = getRandomKey();
	     		// A missing "type" defaults to the empty string and so falls to the city branch.
	     		// In gps mode "loc" is put straight after "?", so it must already hold the query
	     		// parameters.
	     		if(sp.getString("type","").equals("gps")) {
	     			request.startRequestNetwork("GET","http://api.openweathermap.org/data/2.5/weather?".concat(sp.getString("loc","").concat("&appid=".concat(apiKey))),"",requestListener);
	     		}else{
	     	// The nested concat calls still yield prefix, city, then key; for city London this
	     	// gives ...weather?q=London&appid= followed by the chosen key.
	     	request.startRequestNetwork("GET","http://api.openweathermap.org/data/2.5/weather?q=".concat(sp.getString("city","").concat("&appid=".concat(apiKey))),"",requestListener);
		}
	 
	    }
	
	/*
	    * function to translate weather description
	    */
	    public static String translateDescription(String description, final Context context) {
       // Replaces known English phrases with localized strings, in order, so longer phrases must
       // come before the shorter ones they contain: "light intensity drizzle" is matched whole,
       // whereas matching "drizzle" first would leave "light intensity " in front of the
       // translation. Matching is case-sensitive, and any text that matches no phrase is returned
       // unchanged.
       return description
        .replace("thunderstorm with heavy drizzle",context.getResources().getString(R.string.thunderstorm))
        .replace("thunderstorm with light drizzle",context.getResources().getString(R.string.thunderstorm))
	      .replace("thunderstorm with light rain",context.getResources().getString(R.string.thunderstorm))
	      .replace("thunderstorm with heavy rain",context.getResources().getString(R.string.thunderstorm))
	      .replace("thunderstorm with drizzle",context.getResources().getString(R.string.thunderstorm))
	      .replace("thunderstorm with rain", context.getResources().getString(R.string.thunderstorm))
	      .replace("ragged thunderstorm",context.getResources().getString(R.string.thunderstorm1))
	      .replace("heavy thunderstorm",context.getResources().getString(R.string.thunderstorm1))
	      .replace("light thunderstorm",context.getResources().getString(R.string.thunderstorm1))
	      .replace("thunderstorm",context.getResources().getString(R.string.thunderstorm1)) 
	      .replace("heavy shower rain and drizzle", context.getResources().getString(R.string.shower))
	      .replace("light intensity drizzle rain", context.getResources().getString(R.string.drizzle)) 
	      .replace("heavy intensity drizzle rain", context.getResources().getString(R.string.drizzle)) 
	      .replace("light intensity drizzle", context.getResources().getString(R.string.drizzle)) 
	      .replace("heavy intensity drizzle", context.getResources().getString(R.string.drizzle))
	      .replace("shower rain and drizzle", context.getResources().getString(R.string.shower))
	      .replace("shower drizzle", context.getResources().getString(R.string.shower)) 
	      .replace("drizzle rain", context.getResources().getString(R.string.drizzle)) 
	      .replace("drizzle", context.getResources().getString(R.string.drizzle))
	      .replace("heavy intensity shower rain", context.getResources().getString(R.string.shower))
	      .replace("light intensity shower rain", context.getResources().getString(R.string.shower)) 
	      .replace("heavy intensity rain", context.getResources().getString(R.string.heavy_rain)) 
	      .replace("ragged shower rain", context.getResources().getString(R.string.shower))
	      .replace("very heavy rain", context.getResources().getString(R.string.extreme_rain)) 
	      .replace("freezing rain", context.getResources().getString(R.string.freezing_rain)) 
	      .replace("moderate rain", context.getResources().getString(R.string.rain)) 
	      .replace("extreme rain", context.getResources().getString(R.string.extreme_heavy_rain)) 
	      .replace("shower rain", context.getResources().getString(R.string.shower)) 
	      .replace("light rain and snow", context.getResources().getString(R.string.snow_rain)) 
	      .replace("light rain", context.getResources().getString(R.string.light_rain)) 
	      .replace("light shower sleet", context.getResources().getString(R.string.snow_rain)) 
	      .replace("light shower snow", context.getResources().getString(R.string.snow)) 
	      .replace("heavy shower snow", context.getResources().getString(R.string.snow)) 
	      .replace("rain and snow", context.getResources().getString(R.string.snow_rain)) 
	      .replace("shower sleet", context.getResources().getString(R.string.snow_rain)) 
	      .replace("heavy snow", context.getResources().getString(R.string.heavy_snow)) 
	      .replace("light snow", context.getResources().getString(R.string.light_snow)) 
	      .replace("shower snow", context.getResources().getString(R.string.snow)) 
	      .replace("sleet", context.getResources().getString(R.string.snow_rain)) 
	      .replace("snow", context.getResources().getString(R.string.snow))
	      .replace("sand/ dust whirls", context.getResources().getString(R.string.whirls))
	      .replace("volcanic ash", context.getResources().getString(R.string.ash))
	      .replace("tornado", context.getResources().getString(R.string.tornado))
	      .replace("squalls", context.getResources().getString(R.string.squalls))
	      .replace("smoke", context.getResources().getString(R.string.smoke)) 
	      .replace("dust", context.getResources().getString(R.string.dust)) 
	      .replace("mist", context.getResources().getString(R.string.mist))
	      .replace("haze", context.getResources().getString(R.string.haze))
	      .replace("sand", context.getResources().getString(R.string.sand))
	      .replace("fog", context.getResources().getString(R.string.fog))
	      .replace("scattered clouds",context.getResources().getString(R.string.scattered_clouds))
	      .replace("overcast clouds",context.getResources().getString(R.string.overcast_clouds))
	      .replace("broken clouds",context.getResources().getString(R.string.broken_clouds))
	      .replace("few clouds",context.getResources().getString(R.string.few_clouds))
	      .replace("clear sky",context.getResources().getString(R.string.clear));

    }

   /*
    * returns if device theme is dark or not
    */
	    public static boolean isDark(final Context mContext) {
		// Masking uiMode keeps only the night-mode bits, ignoring the other configuration flags
		// stored in the same int.
		switch (mContext.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                return true;

            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                return false;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // We don't know what mode we're in, assume notnight
                return false;
            // Only UI_MODE_NIGHT_YES counts as dark; undefined or unexpected values all fall back
            // to light.
            default:
                return false;
		}
	   }
   }
