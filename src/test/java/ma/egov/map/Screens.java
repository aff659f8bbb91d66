package ma.egov.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens the way the app itself does, from the launcher on. */
final class Screens {

    /**
     * This checks that the launcher opens SearchActivity, so tests start where the user does.
     */
    static SearchActivity search() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ma.egov.map");
        assertEquals(SearchActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
    }

    /** Picks the city on the search screen, taps its button (0 list, 1 nearest), gives the intent sent. */
    static Intent fromSearch(String ville, int button) {
        SearchActivity search = search();
        Spinner spinner = search.findViewById(R.id.ville);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The city must equal a spinner entry. With no match the default selection stays.
            if (spinner.getItemAtPosition(i).equals(ville)) {
                spinner.setSelection(i);
            }
        }
        // This relies on the layout order: the spinner at index 0, then the list button, then the
        // nearest button.
        ViewGroup root = (ViewGroup) spinner.getParent();
        root.getChildAt(1 + button).performClick();
        return next(search);
    }

    static ResultActivity result(String ville) {
        return Robolectric.buildActivity(ResultActivity.class, fromSearch(ville, 0)).setup().get();
    }

    /**
     * This gives null when the activity started nothing.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
