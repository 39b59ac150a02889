/*
 * Handles the answer from a rating prompt and a one-time welcome toast, both through one private
 * SharedPreferences file named after the package. onRatingResult logs an analytics event, records
 * the answer and sets the ad manager idle or active. It then either finishes the activity or
 * refreshes its rate flag. showWelcomeToast reads the show_rate_counter value that onRatingResult
 * sets to 1, so once any rating is recorded the toast no longer appears.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.prilano.voicerecorder.R;

import analytics.Analytics;
import app.ads.InterstitialAdManager;
import app.main.MainActivity;
import toast.ToastHelper;

public class RatePrompt {
	/**
	 * The name is the package name plus "_preferences", the same file Android's PreferenceManager
	 * uses for default preferences.
	 */
	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
	}

    public static void onRatingResult(MainActivity act, InterstitialAdManager manager, boolean ratingLike, float ratingStars, int state) {
    	SharedPreferences preferences = getPreferences(act);
    	// A like with four or more stars marks the ad manager idle; state 1 makes the activity
    	// finish.
    	if(ratingLike && ratingStars >= 4.0f) {
            Analytics.getInstance().logEvent("rate", "stars", ratingStars + "", "action", "rated");
    		preferences.edit().putInt("show_rate_counter", 1).apply();
			if(manager != null) {
				manager.markIdle();
			}
			if(state == 1) {
				act.finish();
			}
		}else if(ratingLike) {
            Analytics.getInstance().logEvent("rate", "stars", ratingStars + "", "action", "rated");
			preferences.edit().putInt("show_rate_counter", 1).apply();
    		if(manager != null) {
				manager.markActive();
			}
			if(!act.adsRemoved){
				act.updateRateFlag(act);
    		}else if(state == 1) {
				act.finish();
			}
		} else {
            Analytics.getInstance().logEvent("rate", "action", "not_now");
    		// A "not now" answer stores the time in epoch seconds rather than milliseconds.
    		preferences.edit().putLong("last_rate_show_time", System.currentTimeMillis() / 1000).apply();
    		// The old count is read before the new value is written, so 0 becomes 1, then 2 on the
    		// next postponement.
    		preferences.edit().putInt("has_postponed_rated", preferences.getInt("has_postponed_rated", 0) + 1).apply();
			if(manager != null) {
				manager.markActive();
			}
			if(!act.adsRemoved){
				act.updateRateFlag(act);
    		}else if(state == 1) {
				act.finish();
			}
    	}
    }

	public static boolean showWelcomeToast(FragmentActivity activity, int length){
		SharedPreferences preferences = getPreferences(activity);
		// The toast shows only while no rating is recorded (counter 0) and has_rated_1 is false;
		// writing has_rated_1 makes the next call return false.
		boolean firstTime = preferences.getInt("show_rate_counter", 0) < 1 && !preferences.getBoolean("has_rated_1", false);
		if(firstTime){ preferences.edit().putBoolean("has_rated_1", true).apply(); }
		if(firstTime) {
			String title = activity.getResources().getString(R.string.app_name);
			ToastHelper.show(activity, title, length);
		}
		return firstTime;
    }
}
