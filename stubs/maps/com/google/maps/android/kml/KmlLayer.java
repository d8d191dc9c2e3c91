// Stand-in for android-maps-utils' KML layer: it reads the polygons of a KML document so that the
// in-zone checks work; it draws nothing.
package com.google.maps.android.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class KmlLayer {

	private final KmlContainer container = new KmlContainer();

	/** Reads the outer boundary of every Polygon of the document ("lng,lat[,alt]" triples). */
	public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
		try {
			NodeList polygons = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("Polygon");
			for (int i = 0; i < polygons.getLength(); i++) {
				Element outer = (Element) ((Element) polygons.item(i)).getElementsByTagName("outerBoundaryIs").item(0);
				String coordinates = outer.getElementsByTagName("coordinates").item(0).getTextContent().trim();
				List<LatLng> points = new ArrayList<>();
				for (String point : coordinates.split("\\s+")) {
					String[] parts = point.split(",");
					points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
				}
				container.getPolygons().add(new KmlPolygon(points));
			}
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
	}

	public void addLayerToMap() {
	}

	public Iterable<KmlContainer> getContainers() {
		return Collections.singletonList(container);
	}
}
