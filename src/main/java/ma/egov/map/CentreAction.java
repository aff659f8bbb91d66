/*
 * Reads centre records from an XML stream with a pull parser and returns them as a list of Centre
 * objects. Both public methods set up a non-namespace-aware parser over the caller's stream and
 * hand it to a private parser loop. One loop filters by city and centre id, the other by distance
 * from a point. Each loop keeps the most recent ville name and the centre being built as local
 * state while walking start and end tags. A centre joins the list only at its closing tag. If the
 * XML is malformed or the stream fails, the error is printed and null is returned.
 */
package ma.egov.map;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CentreAction {

	public CentreAction() {
	}
	
	/**
	 * A ville of "Province" matches every city and an empty id matches every centre. The
	 * specialite argument is accepted but not passed to the parser, so only ville and id filter
	 * the results.
	 */
	public List<Centre> getListeCentre(String ville, String specialite, String id, InputStream in_s)
    {
        List<Centre> centres = null;
        try {
             XmlPullParserFactory pullParserFactory;
             pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser(); 
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false); 
			// A null encoding makes the parser work out the encoding from the stream itself.
			parser.setInput(in_s, null);

			centres = parseXML(parser, ville, specialite, id);
            } catch (XmlPullParserException e) { 				
				e.printStackTrace();
            }
            catch (IOException e)
            {
				e.printStackTrace();
            }
		
        return centres;
    }
	
	/**
	 * Returns the centres whose coordinates lie strictly within 0.05 degrees of the given point on
	 * both axes.
	 */
	public List<Centre> getListeCentreProche(double latitude, double longitude, InputStream in_s)
    {
        List<Centre> centres = null;
        try {
             XmlPullParserFactory pullParserFactory;
             pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser(); 
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false); 
			parser.setInput(in_s, null);

			centres = parseXMLProche(parser, latitude, longitude);
            } catch (XmlPullParserException e) { 				
				e.printStackTrace();
            }
            catch (IOException e)
            {
				e.printStackTrace();
            }

        return centres;
    }
	
	private List<Centre> parseXML(XmlPullParser parser, String ville, String specialite, String id) throws XmlPullParserException,IOException
    {
        List<Centre> centres = null;
        // A new parser starts on START_DOCUMENT, so the list is created on the first pass of the
        // loop.
        int eventType = parser.getEventType();
        Centre currentCentre = null;
        String _ville = null;
        String _type = null;
        String _id = null;

        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    centres = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("ville")){
                        // The city name is the first attribute, and it applies to every following
                        // centre until the next ville tag.
                        _ville = parser.getAttributeValue(0);
                    } else if (name.equalsIgnoreCase("centre") && (_ville.equalsIgnoreCase(ville) || ville.equalsIgnoreCase("Province")) && (parser.getAttributeValue(0).equalsIgnoreCase(id) || id.equalsIgnoreCase(""))){
                        currentCentre = new Centre();
						_id = parser.getAttributeValue(0);
						_type = parser.getAttributeValue(1);
                    } else if (currentCentre != null){
	                		// These are set again on every child start tag, so a centre gets its
	                		// city, id and type once it has at least one child element.
	                		currentCentre.setVille(_ville);
	                		currentCentre.setId(_id);
	                		currentCentre.setType(_type);
	                    	
	                    if (name.equalsIgnoreCase("nom")){
	                        // nextText returns the element's text and leaves the parser on that
	                        // element's end tag, so the END_TAG case never sees it.
	                        currentCentre.setNom(parser.nextText());
	                    } else if (name.equalsIgnoreCase("adresse")){
	                        currentCentre.setAdresse(parser.nextText());
	                    } else if (name.equalsIgnoreCase("lat")){
	                        // Text that is not a number makes parseDouble throw
	                        // NumberFormatException, which neither this method nor getListeCentre
	                        // catches.
	                        currentCentre.setLat(Double.parseDouble(parser.nextText()));
	                    } else if (name.equalsIgnoreCase("lng")){
	                        currentCentre.setLng(Double.parseDouble(parser.nextText()));
	                    }
	                }
                    
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Centres that failed the filter never set currentCentre, so their closing tag
                    // adds nothing.
                    if (name.equalsIgnoreCase("centre") && currentCentre != null){
                        centres.add(currentCentre);
                        currentCentre = null;
                    }
            }

            eventType = parser.next();
        }

        return centres;
    }
	
	private List<Centre> parseXMLProche(XmlPullParser parser, double latitude, double longitude) throws XmlPullParserException,IOException
    {
        List<Centre> centres = null;
        int eventType = parser.getEventType();
        Centre currentCentre = null;
        String _ville = null;
        String _type = null;
        String _id = null;
        // The half-width of the search box in degrees. For example, a latitude of 33.57 accepts
        // values strictly between 33.52 and 33.62.
        double interval = 0.05;

        while (eventType != XmlPullParser.END_DOCUMENT){
            String name = null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    centres = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("ville")){
                        _ville = parser.getAttributeValue(0);
                    } else if (name.equalsIgnoreCase("centre")){
                        currentCentre = new Centre();
						_id = parser.getAttributeValue(0);
						_type = parser.getAttributeValue(1);
                    } else if (currentCentre != null){
                    	currentCentre.setVille(_ville);
                		currentCentre.setId(_id);
                		currentCentre.setType(_type);
                    	if (name.equalsIgnoreCase("nom")) {
	                        currentCentre.setNom(parser.nextText());
	                    } else if (name.equalsIgnoreCase("adresse")){
                        currentCentre.setAdresse(parser.nextText());
                    } else if (name.equalsIgnoreCase("lat")){
                        currentCentre.setLat(Double.parseDouble(parser.nextText()));
                    } else if (name.equalsIgnoreCase("lng")){
                        currentCentre.setLng(Double.parseDouble(parser.nextText()));
                        // The test reads the latitude already stored, so lat must come before lng
                        // in each centre. With a user at (33.57, -7.60), a centre at (33.60,
                        // -7.70) fails because -7.70 is not above -7.65.
                        if (!(currentCentre.getLat() < latitude+interval && currentCentre.getLat() >latitude-interval && currentCentre.getLng() < longitude+interval && currentCentre.getLng() >longitude-interval))
                        {
                        	// Dropping the centre makes its remaining child tags and its closing
                        	// tag do nothing, so it never reaches the list.
                        	currentCentre = null;
                        }
                    }
                }
                    
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("centre") && currentCentre != null){
                        centres.add(currentCentre);
                        currentCentre = null;
                    }
            }

            eventType = parser.next();
        }

        return centres;
    }
}
