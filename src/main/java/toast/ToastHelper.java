package toast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

/**
 * The rate prompt: a plain dialog with five stars and a button. The stars chosen go to the
 * activity's RatingListener, with length handed back as offset.
 */
public class ToastHelper {
    public interface RatingListener {
        void onRating(float rating, boolean fromGoogle, int offset);
    }

    public static void show(final FragmentActivity activity, String title, final int length) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0f);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(ratingBar)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof RatingListener) {
                            ((RatingListener) activity).onRating(ratingBar.getRating(), false, length);
                        }
                    }
                })
                .show();
    }
}
