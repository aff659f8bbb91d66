package ma.egov.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

/**
 * Start screen: opens the list of the centres of the chosen city, or the map of the nearest
 * centres.
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
	}

	// Bouton "Rechercher" : liste des centres de la ville choisie
	public void sendMessage(View view) {
		Spinner ville = (Spinner) findViewById(R.id.ville);
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("VILLE", ville.getSelectedItem().toString());
		send(intent);
	}

	// Bouton "Agences les plus proches" : carte des centres autour de l'utilisateur
	public void sendProche(View view) {
		Intent intent = new Intent(this, Maps.class);
		intent.putExtra("SEARCH", "PROCHE");
		// "Province" stands for every city, because CentreAction lists all centres for it.
		intent.putExtra("VILLE", "Province");
		send(intent);
	}

	/**
	 * Both buttons send an empty SPECIALITE and ID, which means no filter, plus the last known
	 * position if there is one.
	 */
	private void send(Intent intent) {
		intent.putExtra("SPECIALITE", "");
		intent.putExtra("ID", "");
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Passing true considers only enabled providers. With none enabled this is null and no
		// position is sent.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		if (location != null) {
			// LOCATION_X carries the latitude and LOCATION_Y the longitude, both as strings.
			intent.putExtra("LOCATION_X", String.valueOf(location.getLatitude()));
			intent.putExtra("LOCATION_Y", String.valueOf(location.getLongitude()));
		}
		startActivity(intent);
		finish();
	}
}
