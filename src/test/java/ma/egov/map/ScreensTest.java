/*
 * Tests the search screen, the result screen and LigneView under Robolectric, starting each screen
 * from the launcher through Screens. It checks several behaviours: the extras each search button
 * sends; how the result WebView is filled by a javascript: URL once its page has loaded; where
 * tapped links lead; the back key; the alert shown without a network; and LigneView's two text
 * lines.
 */
package ma.egov.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void searchScreenOpensTheListOfTheCityOrTheNearestMap() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.0);
        here.setLongitude(-6.84);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The simulated position becomes the last known location that SearchActivity.send reads.
        // Its latitude goes into LOCATION_X and its longitude into LOCATION_Y, as strings such as
        // "34.0".
        shadowOf(locationManager).simulateLocation(here);

        // Button 0 opens ResultActivity with the chosen city and an empty ID.
        Intent list = Screens.fromSearch("Casablanca", 0);
        assertEquals(ResultActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Casablanca", list.getStringExtra("VILLE"));
        assertEquals("", list.getStringExtra("ID"));
        assertEquals("34.0", list.getStringExtra("LOCATION_X"));
        assertEquals("-6.84", list.getStringExtra("LOCATION_Y"));

        // Button 1 opens Maps with SEARCH "PROCHE" and VILLE "Province", whatever city the spinner
        // holds.
        Intent nearest = Screens.fromSearch("Casablanca", 1);
        assertEquals(Maps.class.getName(), nearest.getComponent().getClassName());
        assertEquals("PROCHE", nearest.getStringExtra("SEARCH"));
        assertEquals("Province", nearest.getStringExtra("VILLE"));
        assertEquals("34.0", nearest.getStringExtra("LOCATION_X"));
    }

    @Test
    public void loadedPageGetsOneLineForEachCentreOfTheCity() {
        ResultActivity result = Screens.result("Casablanca");
        WebView webView = result.findViewById(R.id.webView1);
        View splash = result.findViewById(R.id.spashview);
        // Before loading ends, only the bundled page has been loaded and the splash view is still
        // visible.
        assertEquals("file:///android_asset/result.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // Calling onPageFinished by hand plays the end of loading. The client answers by loading
        // one javascript: URL with one addLigne(id,'nom','adresse') call per centre of the city,
        // here ids 4 and 5. It also hides the splash and shows the WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/result.html");
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("addLigne(4,'Agence Casablanca Principale','Boulevard Mohammed V, Casablanca');"
                + "addLigne(5,'Agence Casablanca Maarif','Boulevard Bir Anzarane, Maarif, Casablanca');"));
        assertFalse(script.contains("addLigne(1,"));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void tappedLinkOpensTheCentreMapTheBrowserOrTheSearch() {
        ResultActivity result = Screens.result("Casablanca");
        WebView webView = result.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A web URL is handled by the client (true) and opened as an ACTION_VIEW intent on the
        // same address.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        Intent browser = Screens.next(result);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        // The bundled index.html leads back to the search screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html"));
        assertEquals(SearchActivity.class.getName(), Screens.next(result).getComponent().getClassName());

        // A maroc.maps.<id> link returns false, yet still starts Maps. It sends the id taken from
        // the URL ("5"), SEARCH "SEARCH" and VILLE "Province", then finishes the result screen.
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/maroc.maps.5"));
        Intent map = Screens.next(result);
        assertEquals(Maps.class.getName(), map.getComponent().getClassName());
        assertEquals("5", map.getStringExtra("ID"));
        assertEquals("SEARCH", map.getStringExtra("SEARCH"));
        assertEquals("Province", map.getStringExtra("VILLE"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void backKeyReturnsToTheSearchScreen() {
        ResultActivity result = Screens.result("Rabat");
        // The back key is consumed. It opens the search screen and finishes the result screen.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(SearchActivity.class.getName(), Screens.next(result).getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void noNetworkShowsTheAlert() {
        // Makes every AsyncTask run at once on the calling thread. The screen's background work
        // therefore ends during setup, and idling the looper delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent list = Screens.fromSearch("Rabat", 0);

        Robolectric.buildActivity(ResultActivity.class, list).setup();
        ShadowLooper.idleMainLooper();
        // With Robolectric's default active network, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is the no-network case. The next result screen shows the
        // nonetwork string with a single neutral OK button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ResultActivity.class, list).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nonetwork),
                shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void ligneViewShowsNameAndCity() {
        // Built with no attributes, using the search screen as its context.
        LigneView ligne = new LigneView(Screens.search(), null);
        ligne.setNom("Agence Rabat Agdal");
        ligne.setVille("Rabat");
        // The text views sit inside a LinearLayout that is the ScrollView's only child. The name
        // comes first and the city second.
        LinearLayout texts = (LinearLayout) ((ScrollView) ligne.getChildAt(0)).getChildAt(0);
        assertEquals("Agence Rabat Agdal", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Rabat", ((TextView) texts.getChildAt(1)).getText().toString());
    }
}
