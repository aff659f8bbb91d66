/*
 * An activity that shows postal centres as markers on a Google map. The search mode, city, id and
 * displayed coordinates arrive as intent extras. In "PROCHE" mode the map waits for a location fix
 * and then shows centres near it. In every other mode it filters by city and id, using the last
 * known location if there is one. initializeMap loads centres.xml from the assets through
 * CentreAction, places the markers and moves the camera. It also installs an info window that,
 * when a location is known, offers a route link that opens in the Google Maps app.
 */
package ma.egov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Maps extends Activity {

    /**
     * This stays null if the fragment returns no map, and initializeMap is only called once it is
     * set.
     */
    private GoogleMap googleMap;
    private boolean searched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity can be recreated, so the one-shot guard used by initializeMap starts false
        // each time.
        this.searched = false;
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        try {
            // SEARCH must be present, since search.equals would otherwise throw. The catch below
            // would then end onCreate without a map. LOCATION_X and LOCATION_Y are only shown in
            // the dialog; they are not used for the search.
            final Intent intent = getIntent();

            final String specialite = intent.getStringExtra("SPECIALITE");
            final String ville = intent.getStringExtra("VILLE");
            final String id = intent.getStringExtra("ID");
            final String search = intent.getStringExtra("SEARCH");
            final String location_x = intent.getStringExtra("LOCATION_X");
            final String location_y = intent.getStringExtra("LOCATION_Y");
            
            String title, message;
            title = "Agences Postales";
            message = "Vos coordonnées : latitude : " + location_x + " longitude : " + location_y;
            new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton("Fermer", null)
            .show();
            
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The GPS warning is only advice; the search goes ahead either way.
            if (search.equals("PROCHE") && !service.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                title = "Agences Postales";
                message = "Pour un meilleur résultat, veuillez activer le GPS.";
                new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("Fermer", null)
                .show();
            	
            }

            // Get a handle to the Map Fragment
            if (googleMap == null) {
                // getMap can return null when the map is not ready, which is handled by the toast
                // below.
                googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
                if (googleMap == null) {
                    Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                } else {
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    // The my-location layer is what produces the fixes that the location-change
                    // listener below receives.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                    // In "PROCHE" mode the markers wait for the first location fix, and the guard
                    // in initializeMap ignores every later fix.
                    if (search.equals("PROCHE"))
                    {
                        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                initializeMap(ville, specialite, id, search, location);
                            }
                        });
                    } else {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // With no enabled provider, getBestProvider returns null and there is no
                        // position.
                        String provider = locationManager.getBestProvider(criteria, true);
                        // getLastKnownLocation may also return null, and initializeMap then treats
                        // the search as having no position.
                        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
                        initializeMap(ville, specialite, id, search, location);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs at most once per activity instance. With a location in "PROCHE" mode the centres are
     * those around it.
     */
    private void initializeMap(String ville, String specialite, String id, String search,  Location location) {
        if (this.searched) return;
        this.searched = true;

        // This zoom of 12 on the user is overridden below only when exactly one centre is found.
        if (search.equals("PROCHE") && location != null) {

            final LatLng USER_LOCATION = new LatLng(location.getLatitude(), location
                    .getLongitude());

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(USER_LOCATION, 12));
        }

        // Try-with-resources closes the asset stream once parsing is done.
        try (InputStream in_s = getApplicationContext().getAssets().open("centres.xml")) {

            CentreAction centreAction = new CentreAction();
            // "PROCHE" without a location falls back to the ville and id filter.
            List<Centre> centres = search.equals("PROCHE") && location != null
                    ? centreAction.getListeCentreProche(location.getLatitude(), location.getLongitude(), in_s)
                    : centreAction.getListeCentre(ville, specialite, id, in_s);
            for (Centre centre : centres) {
                MarkerOptions marker = new MarkerOptions().position(
                        new LatLng(centre.getLat(), centre.getLng())).title(centre.getNom()).snippet(centre.getAdresse());

                googleMap.addMarker(marker);
                // With no location, the camera moves to each centre in turn at zoom 17, so it ends
                // on the last one. For example, three centres cause three moves and leave the
                // third in view. With a location, it only zooms in when a single centre was found.
                if (location == null || centres.size() == 1) {
                    final LatLng CENTRE_LOCATION = new LatLng(centre.getLat(), centre.getLng()
                    		);

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTRE_LOCATION, 17));
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        // These final copies let the anonymous adapter and listener below use the location and the
        // activity.
        final Location locationPosition = location;
        final Activity maps = this;
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and makes the map call
                // getInfoContents for the body.
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout l = new LinearLayout(maps);
                l.setOrientation(LinearLayout.VERTICAL);
                l.setPadding(10, 10, 10, 10);
                Display display = getWindowManager().getDefaultDisplay();

                int width = display.getWidth();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                // The content box is 60% of the display width; on a display 1080 pixels wide that
                // is 648.
                params.width = (int)(width*0.6);
                l.setLayoutParams(params);

                TextView nom = new TextView(maps);
                TextView adr = new TextView(maps);

                nom.setTypeface(null, Typeface.BOLD);
                nom.setTextColor(Color.RED);
                nom.setTextSize(22);
                adr.setTextColor(Color.BLACK);
                adr.setTextSize(16);
                    nom.setWidth(width);
                    adr.setWidth(width);
            
                nom.setText(marker.getTitle());
                adr.setText(marker.getSnippet());

                l.addView(nom);
                l.addView(adr);
                
                // The button appears only when a location exists, matching the click listener that
                // is registered only in that case. A tap anywhere on the window reaches that
                // listener.
                if (locationPosition != null)
                {
            		Button lBtn = new Button(maps);
    		        lBtn.setText(R.string.title_itineraire);
    	            l.addView(lBtn);
                }
                
                return l;
            }
        });
        // A route needs a start point, so without a location a tap on the info window does
        // nothing.
        if (location != null)
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
            	// saddr is the user's position and daddr the marker's. For example, user (33.5,
            	// -7.6) and marker (33.6, -7.7) give saddr=33.5,-7.6&daddr=33.6,-7.7.
            	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                        Uri.parse("http://maps.google.com/maps?saddr="+String.valueOf(locationPosition.getLatitude())+","+String.valueOf(locationPosition.getLongitude())+"&daddr=" +  String.valueOf(marker.getPosition().latitude) + "," +  String.valueOf(marker.getPosition().longitude)));
            	// Setting the class name sends the intent straight to the Maps app's activity
            	// instead of letting the system choose.
            	intent.setClassName("com.google.android.apps.maps",
            	 "com.google.android.maps.MapsActivity");
            	startActivity(intent);
			}
		});
    }

    @Override
    protected void onResume() {
        // Only the superclass behaviour runs here; the map keeps the state set up in onCreate.
        super.onResume();

    }
}
