/*
 * Holds one permission name as a compile-time string constant.
 */
package ma.egov.map;

public final class Manifest {
	public final static class permission {
		public static final String MAPS_RECEIVE = "ma.android.maps.permission.MAPS_RECEIVE";
	}
}
