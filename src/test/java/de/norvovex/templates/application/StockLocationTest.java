package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class StockLocationTest {

	/** The locations of a warehouse may not hold more than the warehouse; a location not more than its capacity. */
	@Test
	void capacitiesAreKept() throws Exception {
		Application application = TestServer.application();
		Document warehouse = application.createDocument( "Warehouse" );
		warehouse.setValue( "Capacity", 20.0 );
		application.getDefaultDatastore().store( warehouse );
		// Takes 15 of the warehouse's 20.
		location( application, warehouse, "Screws", 15.0 ).save();

		Document nails = location( application, warehouse, "Nails", 10.0 );
		// 15 + 10 = 25 exceeds 20, so the warehouse's capacity is reported.
		assertThrows( DatastoreException.class, nails::save );
		assertEquals( "Capacity of warehouse is exceeded", nails.getValidity().getInvalidFields().get( "Capacity" ) );
		nails.setValue( "Capacity", 5.0 );
		nails.setValue( "Stock", 6.0 );
		// 15 + 5 = 20 fits the warehouse, but a stock of 6 exceeds the location's own 5.
		assertThrows( DatastoreException.class, nails::save );
		assertEquals( "Capacity of stock location is exceeded", nails.getValidity().getInvalidFields().get( "Capacity" ) );
		nails.setValue( "Stock", 5.0 );
		// A stock equal to the capacity, and a warehouse filled exactly to 20, are both accepted.
		nails.save();
	}

	/** A second location of the same item counts towards the warehouse's capacity as well. */
	@Test
	void locationsOfTheSameItemAreCounted() throws Exception {
		Application application = TestServer.application();
		Document warehouse = application.createDocument( "Warehouse" );
		warehouse.setValue( "Capacity", 20.0 );
		application.getDefaultDatastore().store( warehouse );
		location( application, warehouse, "Screws", 15.0 ).save();

		Document more = location( application, warehouse, "Screws", 10.0 );
		// Same item, yet 15 + 10 = 25 still exceeds 20. Locations are not merged per item.
		assertThrows( DatastoreException.class, more::save );
		assertEquals( "Capacity of warehouse is exceeded", more.getValidity().getInvalidFields().get( "Capacity" ) );
	}

	private static Document location( Application application, Document warehouse, String item, double capacity ) throws Exception {
		Document location = application.createDocument( "StockLocation" );
		location.setValue( "Warehouse", warehouse.createDocumentLink() );
		location.setValue( "Item", item );
		location.setValue( "Capacity", capacity );
		return location;
	}
}
