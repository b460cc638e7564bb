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
		// The Value getters answer the field as stored, an unset one included. Callers test isNull
		// themselves.
		return document.getValue( "Breakfast" );
	}

	/** The allowance for a breakfast in the hotel. */
	public Value getBreakfastHotel() {
		return document.getValue( "BreakfastHotel" );
	}

	/** The country code of the installation, null while none is set. */
	public String getCountry() {
		// isNull is checked first, so an unset field answers null rather than what stringValue
		// makes of it. Filiale, Language and Locale follow the same pattern.
		return !document.getValue( "Country" ).isNull() ? document.stringValue( "Country" ) : null;
	}

	/** The default currency. */
	public DocumentLink getCurrency() {
		// Unlike the other links, Currency is not checked with isNull. An unset field answers
		// whatever documentLinkValue reads.
		return document.documentLinkValue( "Currency" );
	}

	/** The allowance for a dinner. */
	public Value getDinner() {
		return document.getValue( "Dinner" );
	}

	/** The rate a distance unit of a drive is charged to the customer. */
	public Value getDistanceFlatRate() {
		// Charged per distance unit. For example, at 0.30 a drive of 100 units is charged 30.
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
		return !document.getValue( "Filiale" ).isNull() ? document.stringValue( "Filiale" ) : null;
	}

	/** The language of the installation, null while none is set. */
	public String getLanguage() {
		return !document.getValue( "Language" ).isNull() ? document.stringValue( "Language" ) : null;
	}

	/** The locale of the installation, null while none is set. */
	public String getLocale() {
		return !document.getValue( "Locale" ).isNull() ? document.stringValue( "Locale" ) : null;
	}

	/** The allowance for a lunch. */
	public Value getLunch() {
		return document.getValue( "Lunch" );
	}

	/** The days an invoice is due after its date. */
	public Value getPaymentPeriod() {
		// A count of days. For example, 30 puts the due date of an invoice dated the 1st on the
		// 31st.
		return document.getValue( "PaymentPeriod" );
	}

	/** The second currency printouts show amounts in, null while none is set. */
	public DocumentLink getSecondaryCurrency() {
		// Answers null when SecondaryCurrency is unset, in the same way as StandardDriveCost and
		// StandardJobCost.
		return !document.getValue( "SecondaryCurrency" ).isNull() ? document.documentLinkValue( "SecondaryCurrency" ) : null;
	}

	/** The cost type a new drive starts with, null while none is set. */
	public DocumentLink getStandardDriveCost() {
		return !document.getValue( "StandardDriveCost" ).isNull() ? document.documentLinkValue( "StandardDriveCost" ) : null;
	}

	/** The cost type a new job position starts with, null while none is set. */
	public DocumentLink getStandardJobCost() {
		return !document.getValue( "StandardJobCost" ).isNull() ? document.documentLinkValue( "StandardJobCost" ) : null;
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
