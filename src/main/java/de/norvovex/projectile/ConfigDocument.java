package de.norvovex.projectile;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * The installation's configuration, read from its stored document of template "Config".
 */
public class ConfigDocument {

	private final Document document;

	public ConfigDocument( Document document ) {
		this.document = document;
	}

	/** The allowance for a breakfast. */
	public Value getBreakfast() {
		return document.getValue( "Breakfast" );
	}

	/** The allowance for a breakfast in the hotel. */
	public Value getBreakfastHotel() {
		return document.getValue( "BreakfastHotel" );
	}

	/** The country code of the installation, null while none is set. */
	public String getCountry() {
		return document.hasValue( "Country" ) ? document.stringValue( "Country" ) : null;
	}

	/** The default currency. */
	public DocumentLink getCurrency() {
		return document.documentLinkValue( "Currency" );
	}

	/** The allowance for a dinner. */
	public Value getDinner() {
		return document.getValue( "Dinner" );
	}

	/** The rate a distance unit of a drive is charged to the customer. */
	public Value getDistanceFlatRate() {
		return document.getValue( "DistanceFlatRate" );
	}

	/** The internal cost of a distance unit of a drive. */
	public Value getDistanceFlatRateInternal() {
		return document.getValue( "DistanceFlatRateInternal" );
	}

	/** The rate a distance unit costs for each passenger of a drive. */
	public Value getDistanceFlatRatePassenger() {
		return document.getValue( "DistanceFlatRatePassenger" );
	}

	/** The branch of the installation, null while none is set. */
	public String getFiliale() {
		return document.hasValue( "Filiale" ) ? document.stringValue( "Filiale" ) : null;
	}

	/** The language of the installation, null while none is set. */
	public String getLanguage() {
		return document.hasValue( "Language" ) ? document.stringValue( "Language" ) : null;
	}

	/** The locale of the installation, null while none is set. */
	public String getLocale() {
		return document.hasValue( "Locale" ) ? document.stringValue( "Locale" ) : null;
	}

	/** The allowance for a lunch. */
	public Value getLunch() {
		return document.getValue( "Lunch" );
	}

	/** The cost type a new drive starts with, null while none is set. */
	public DocumentLink getStandardDriveCost() {
		return document.hasValue( "StandardDriveCost" ) ? document.documentLinkValue( "StandardDriveCost" ) : null;
	}

	/** The cost type a new job position starts with, null while none is set. */
	public DocumentLink getStandardJobCost() {
		return document.hasValue( "StandardJobCost" ) ? document.documentLinkValue( "StandardJobCost" ) : null;
	}

	/** The price of an hour of travel charged to the customer. */
	public Value getTravelHourlyPrice() {
		return document.getValue( "TravelHourlyPrice" );
	}

	/** The internal cost of an hour of travel. */
	public Value getTravelHourlyPriceInternal() {
		return document.getValue( "TravelHourlyPriceInternal" );
	}
}
