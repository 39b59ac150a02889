/*
 * Builds a non-cancelable AlertDialog around a centred five-star RatingBar. The positive button
 * hands the chosen rating to the activity when it implements RatingListener, and the second
 * argument is always false here.
 */
package toast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

/**
 * The rate prompt: a plain dialog with five stars and a button, ended only through the button.
 * The stars chosen go to the activity's RatingListener, with length handed back as offset.
 */
public class ToastHelper {
    public interface RatingListener {
        void onRating(float rating, boolean fromGoogle, int offset);
    }

    public static void show(final FragmentActivity activity, String title, final int length) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step of 1 snaps the rating to whole stars, so the value reported runs from 0, when no
        // star was touched, to 5.
        ratingBar.setStepSize(1.0f);
        // A RatingBar draws numStars only at its wrap_content width, so it is not stretched.
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(frame)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, the tap only closes the dialog and the rating is
                        // lost.
                        if (activity instanceof RatingListener) {
                            ((RatingListener) activity).onRating(ratingBar.getRating(), false, length);
                        }
                    }
                })
                .show();
    }
}
