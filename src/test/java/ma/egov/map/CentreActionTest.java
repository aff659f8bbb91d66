/*
 * Checks CentreAction's two filters over the app's centres.xml asset: the list by city and id, and
 * the list of centres near a point. It also checks that both give null on XML that is not well
 * formed. Robolectric runs the test so that the real asset can be opened. The helpers turn the
 * asset or a UTF-8 string into an input stream, and reduce each result to its ids so that lists
 * compare in order.
 */
package ma.egov.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CentreActionTest {

    /**
     * Opens a new stream on each call, so that every query reads the asset from its start.
     */
    private static InputStream centres() throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open("centres.xml");
    }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> ids(List<Centre> centres) {
        List<String> ids = new ArrayList<>();
        for (Centre centre : centres) {
            ids.add(centre.getId());
        }
        return ids;
    }

    @Test
    public void listeCentreKeepsTheCityOrEveryCityAndTheId() throws IOException {
        CentreAction action = new CentreAction();

        // The lower-case city name still gives the two Casablanca centres, ids 4 and 5.
        List<Centre> casablanca = action.getListeCentre("casablanca", "", "", centres());
        assertEquals(List.of("4", "5"), ids(casablanca));
        Centre maarif = casablanca.get(1);
        assertEquals("Agence Casablanca Maarif", maarif.getNom());
        assertEquals("Boulevard Bir Anzarane, Maarif, Casablanca", maarif.getAdresse());
        // A delta of 0 means the parsed doubles must equal the asset's text exactly.
        assertEquals(33.5823, maarif.getLat(), 0);
        assertEquals(-7.6352, maarif.getLng(), 0);

        // "Province" matches every city, giving all seven centres. An id narrows the result to
        // that centre. A city paired with the id of a centre in another city gives an empty list,
        // so both conditions must hold.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), ids(action.getListeCentre("Province", "", "", centres())));
        assertEquals(List.of("6"), ids(action.getListeCentre("Province", "", "6", centres())));
        assertEquals(List.of(), ids(action.getListeCentre("Rabat", "", "6", centres())));
    }

    @Test
    public void listeCentreProcheKeepsCentresStrictlyInsideTheBox() throws IOException {
        CentreAction action = new CentreAction();
        // Around 34.0, -6.84 only centres 1, 2 and 3 are kept.
        assertEquals(List.of("1", "2", "3"), ids(action.getListeCentreProche(34.0, -6.84, centres())));

        String edge = "<centres><ville a=\"X\"><centre id=\"9\" type=\"T\"><nom>n</nom><adresse>a</adresse>"
                + "<lat>0.05</lat><lng>0</lng></centre></ville></centres>";
        // A centre exactly 0.05 degrees of latitude from the point is left out. Moving the point
        // to 0.001 puts it 0.049 away, and it is kept.
        assertEquals(List.of(), ids(action.getListeCentreProche(0, 0, xml(edge))));
        assertEquals(List.of("9"), ids(action.getListeCentreProche(0.001, 0, xml(edge))));
    }

    @Test
    public void brokenDocumentGivesNull() {
        CentreAction action = new CentreAction();
        // The closing tag does not match the open one, so the document is not well formed. Each
        // method then returns null, not an empty list or an exception.
        assertNull(action.getListeCentre("Rabat", "", "", xml("<centres><ville a=\"Rabat\"></centre></centres>")));
        assertNull(action.getListeCentreProche(34.0, -6.84, xml("<centres><ville a=\"Rabat\"></centre></centres>")));
    }
}
