/*
 * Drives the Maps screen under Robolectric, reaching it through the search and result screens as
 * the app does. Positions come from the shadow LocationManager. The assertions read the stub map's
 * child views (camera line, one row per marker, info window) and the next started intent. The
 * tests cover three cases: a single centre's map with no location, the nearest-centres map built
 * from the first GPS position, and the info window's route intent.
 */
package ma.egov.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The fragment's view is the stub map's vertical LinearLayout. Its children are the camera
     * TextView first, then the marker rows, then any info window.
     */
    private static ViewGroup mapView(Maps maps) {
        return (ViewGroup) maps.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The camera line, then one title per marker row, then the info window if one shows. */
    private static List<String> shown(Maps maps) {
        List<String> shown = new ArrayList<>();
        ViewGroup map = mapView(maps);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only TextView children are collected. The info window is a FrameLayout, so it never
            // enters the list.
            if (map.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) map.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    private static Location fix(double latitude, double longitude) {
        // The provider is GPS because the stub map follows only that provider for its my-location
        // updates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void centreMapShowsItsMarkerWithTheCameraOnIt() {
        // With every provider disabled, getBestProvider in SearchActivity.send finds none. The
        // intent then carries no LOCATION_X or LOCATION_Y extras, which is why the dialog below
        // shows null for both.
        for (String provider : locationManager().getAllProviders()) {
            shadowOf(locationManager()).setProviderEnabled(provider, false);
        }
        ResultActivity result = Screens.result("Casablanca");
        // Asks the result screen to open centre 5. The intent it starts is then handed to Maps.
        result.sendSearch("5");
        Maps maps = Robolectric.buildActivity(Maps.class, Screens.next(result)).setup().get();

        assertEquals("Vos coordonnées : latitude : null longitude : null",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The camera sits on centre 5's coordinates at zoom 17, and that centre is the only
        // marker.
        assertEquals(List.of("Camera : 33.5823, -7.6352 zoom 17.0", "Agence Casablanca Maarif"), shown(maps));

        // No provider and no position: the window has no route button and tapping it starts nothing.
        mapView(maps).getChildAt(1).performClick();
        // Tapping the row at child 1 (centre 5) appends its info window as child 2.
        ViewGroup window = (ViewGroup) mapView(maps).getChildAt(2);
        ViewGroup contents = (ViewGroup) window.getChildAt(0);
        // Only two children, so there is no third child, the route button that appears when a
        // position is known.
        assertEquals(2, contents.getChildCount());
        window.performClick();
        assertNull(Screens.next(maps));
    }

    @Test
    public void nearestCentresAreThoseAroundTheFirstFix() {
        // With GPS off, Maps asks the user to enable it. The camera line is still empty and no
        // marker row exists, so shown gives a single empty string.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Maps maps = Robolectric.buildActivity(Maps.class, Screens.fromSearch("Rabat", 1)).setup().get();
        assertEquals("Pour un meilleur résultat, veuillez activer le GPS.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(List.of(""), shown(maps));

        // Two positions arrive: one in Rabat, then one in Casablanca.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).simulateLocation(fix(34.0, -6.84));
        shadowOf(locationManager()).simulateLocation(fix(33.59, -7.62));
        // Runs the queued main-thread work, so the location callbacks reach Maps.
        ShadowLooper.idleMainLooper();
        // The camera is on the first position at zoom 12 and the markers are Rabat's centres. The
        // second position therefore changes nothing.
        assertEquals(List.of("Camera : 34.0, -6.84 zoom 12.0", "Agence Rabat Principale",
                "Agence Rabat Agdal", "Agence Rabat Hassan"), shown(maps));
    }

    @Test
    public void infoWindowShowsTheCentreAndStartsTheRoute() {
        Maps maps = Robolectric.buildActivity(Maps.class, Screens.fromSearch("Rabat", 1)).setup().get();
        shadowOf(locationManager()).simulateLocation(fix(34.0, -6.84));
        ShadowLooper.idleMainLooper();

        // Child 2 is the second marker row, Agdal. After the camera line and three rows, its
        // window lands at child 4.
        mapView(maps).getChildAt(2).performClick();
        ViewGroup window = (ViewGroup) mapView(maps).getChildAt(4);
        ViewGroup contents = (ViewGroup) window.getChildAt(0);
        assertEquals("Agence Rabat Agdal", ((TextView) contents.getChildAt(0)).getText().toString());
        assertEquals("Avenue de France, Agdal, Rabat", ((TextView) contents.getChildAt(1)).getText().toString());
        // With a known position, the contents gain a third child: the "Itinéraire" button.
        assertEquals("Itinéraire", ((Button) contents.getChildAt(2)).getText().toString());

        window.performClick();
        Intent route = Screens.next(maps);
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr is the user's position (34.0,-6.84) and daddr is the centre's (33.9985,-6.8512).
        // The intent targets the Google Maps app's package.
        assertEquals("http://maps.google.com/maps?saddr=34.0,-6.84&daddr=33.9985,-6.8512", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
    }
}
