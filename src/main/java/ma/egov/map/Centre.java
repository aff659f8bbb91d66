/*
 * Holds one centre's id, type, city, name, address and coordinates. Each field is filled through
 * its own setter while the centres XML is read, and only id, name, address and coordinates have
 * getters. The coordinates are doubles in degrees and stay 0 until set.
 */
package ma.egov.map;

/**
 * A centre read from the centres.xml asset by CentreAction.
 */
public class Centre {
	private String id;
	private String type;
	private String ville;
	private String nom;
	private String adresse;
	/**
	 * Latitude and longitude in degrees. The tests compare them exactly with the asset's text, for
	 * example 33.5823 and -7.6352.
	 */
	private double lat;
	private double lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
