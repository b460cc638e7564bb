package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DriveTest {

	Application application;
	Document vehicle;
	Document drive;

	/**
	 * Fields come in name/value pairs: a document becomes a link, a String text, and anything else
	 * must be a Number, stored as a double.
	 */
	static Document document( Application application, String type, Object... fields ) throws Exception {
		Document document = application.createDocument( type );
		for( int i = 0; i < fields.length; i += 2 ) {
			Object value = fields[i + 1];
			document.setValue( (String) fields[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof String ? new Value( (String) value ) : new Value( ( (Number) value ).doubleValue() ) );
		}
		TestServer.save( document );
		return document;
	}

	@BeforeEach
	void drive() throws Exception {
		application = TestServer.application();
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		// The first existing configuration is reused or a new one made, and these values are
		// written over on every test.
		Document config = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : application.createDocument( "Config" );
		config.setValue( "Currency", new Value( document( application, "Currency", "PrintConstant", "EUR" ).createDocumentLink() ) );
		config.setValue( "DistanceFlatRateInternal", new Value( 0.30 ) );
		config.setValue( "DistanceFlatRate", new Value( 0.50 ) );
		config.setValue( "TravelHourlyPriceInternal", new Value( 20.0 ) );
		config.setValue( "TravelHourlyPrice", new Value( 40.0 ) );
		config.setValue( "DistanceFlatRatePassenger", new Value( 0.10 ) );
		TestServer.save( config );
		vehicle = document( application, "CarCharacteristic", "Price", 0.25 );
		drive = document( application, "Drive", "Project", document( application, "Project" ), "CarCharacteristic", vehicle,
			"Distance", 100, "PassengerNumber", 2, "Alternative", "Miles" );
		drive.setValue( "DriveBegin", new Value( new DateTime( 2026, 3, 2 ) ) );
		// The drive ends 90 minutes after its begin, that is 1.5 hours.
		drive.setValue( "DriveEnd", new Value( new DateTime( new DateTime( 2026, 3, 2 ).getTime().getTime() + 90 * 60000 ) ) );
	}

	/** A drive costs its distance at the vehicle's rate (else the configured one) plus its passengers; the customer pays the configured rates. */
	@Test
	void driveCostsDistanceAndPassengers() throws Exception {
		// Vehicle 100 × 0.25 = 25 plus passengers 2 × 100 × 0.10 = 20 gives 45; the customer pays
		// 100 × 0.50 = 50 plus 20, giving 70.
		assertArrayEquals( new double[] { 45, 70 }, new Drive( drive ).driveCost(), 1e-9 );
		// By hours 1.5 × 20 = 30 plus 20 gives 50; the customer pays 1.5 × 40 = 60 plus 20, giving
		// 80.
		assertArrayEquals( new double[] { 50, 80 }, new Drive( drive ).driveCost( "Hours" ), 1e-9 );
		// Distance and hours together: 25 + 30 + 20 = 75 and 50 + 60 + 20 = 130.
		assertArrayEquals( new double[] { 75, 130 }, new Drive( drive ).driveCost( "Both" ), 1e-9 );
	}

	@Test
	void aCompanyCarCarriesPassengersFree() throws Exception {
		vehicle.setValue( "CompanyCar", new Value( true ) );
		TestServer.save( vehicle );
		// Without the passenger amount of 20 only the distance remains: 25 and 50.
		assertArrayEquals( new double[] { 25, 50 }, new Drive( drive ).driveCost(), 1e-9 );
	}

	@Test
	void anotherCurrencyNeedsAnExchangeRate() throws Exception {
		Currency dollar = new Currency( document( application, "Currency", "PrintConstant", "USD" ) );
		// No exchange rate to the configured currency is stored, so converting to it must throw.
		assertThrows( NoExchangeRateException.class, () -> new Drive( drive ).driveCost( "Miles", null, dollar, new DateTime() ) );
	}
}
