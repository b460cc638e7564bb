package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Handles calendar documents: fills in missing working time figures, checks limits and flat rates,
 * and clears the cached calendar after changes.
 */
public class BackendListener_Calendar implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = (Document) e.getSource();

		if( e.getActionCommand().equals( "AfterCreate" ) ) {
		} else if( e.getActionCommand().equals( "ValidityChecking" ) ) {

			valid( document );

		} else if( e.getActionCommand().equals( "AcceptChange" ) ) {

			acceptChange( document );

		} else if( e.getActionCommand().equals( "AfterInsert" ) ) {

			// Any insert, update or delete makes the cached calendar of the document's branch
			// stale.
			updateCache( e );

		} else if( e.getActionCommand().equals( "AfterUpdate" ) ) {

			updateCache( e );

		} else if( e.getActionCommand().equals( "AfterDelete" ) ) {

			updateCache( e );

		} else if( e.getActionCommand().equals( "BeforeDelete" ) ) {
		} else if( e.getActionCommand().equals( "BeforeUpdate" ) ) {

			Application application = document.getApplication();

		}
	}

	/**
	 * Checks if the entered values in this document are valid. Missing working hours per day, working hours per week
	 * or working days per week are calculated from the other two values. If the document is invalid, the combined
	 * validity of the validator and the document is set on the document.
	 *
	 * @param document
	 * @return <code>true</code> if the document is valid
	 */
	protected boolean valid( Document document ) {
		Application application = document.getApplication();

		Value workingHoursDay = document.getValue( "WorkingHoursDay" );
		Value workingHoursWeek = document.getValue( "WorkingHoursWeek" );
		Value workingDaysWeek = document.getValue( "WorkingDaysWeek" );

		// Empty fields are taken as 0 and treated as missing below.
		double workingHoursDayDbl = workingHoursDay.doubleValue();
		double workingHoursWeekDbl = workingHoursWeek.doubleValue();
		double workingDaysWeekDbl = workingDaysWeek.doubleValue();

		// Exactly one of the three figures is derived, and only when it alone is 0, e.g. 40 hours
		// per week over 5 days gives 8.0 hours per day; the result is rounded to two decimals.
		if( (workingHoursDayDbl == 0) && (workingHoursWeekDbl != 0) && (workingDaysWeekDbl != 0) ) {
			workingHoursDayDbl = Value.round( workingHoursWeekDbl / workingDaysWeekDbl, 2 );
			document.setValue( "WorkingHoursDay", workingHoursDayDbl );

		} else if( (workingHoursDayDbl != 0) && (workingHoursWeekDbl == 0) && (workingDaysWeekDbl != 0) ) {
			workingHoursWeekDbl = Value.round( workingDaysWeekDbl * workingHoursDayDbl, 2 );
			document.setValue( "WorkingHoursWeek", workingHoursWeekDbl );
		} else if( (workingHoursDayDbl != 0) && (workingHoursWeekDbl != 0) && (workingDaysWeekDbl == 0) ) {
			workingDaysWeekDbl = Value.round( workingHoursWeekDbl / workingHoursDayDbl, 2 );
			document.setValue( "WorkingDaysWeek", workingDaysWeekDbl );
		}


		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );

		ValueList limitedSpecialVacations = new ValueListImpl( application );

		// Each special vacation may be limited in only one of the five presence slots; a repeat is
		// flagged on the later field.
		for( int i = 0; i < 5; i++ ) {
			String field = "LimitSpecialVacationPresence" + (i + 1);
			Value value = document.getValue( field );
			if( !value.isNull() ) {
				if( limitedSpecialVacations.contains( value ) ) {
					String message = application.getCaption( "Validity", "Special vacation must not be limited twice" );
					if( validity == null ) {
						validity = new DocumentValidity( document, (byte) 2, null );
					} else {
						validity.add( document.getValidity() );
					}

					validity.invalidateField( field, (byte) 2, message );
				} else {
					limitedSpecialVacations.add( value );
				}
			}
		}

		// reset the default flat rate if it was removed from the collection of flat rates
		if( !document.getValue( "DefaultFlatRate" ).isNull() ) {
			Value defFlatRate = document.getValue( "DefaultFlatRate" );

			// The stored version is reloaded without notifications to compare the old and new set
			// of flat rates; if reloading fails, the error is only logged.
			Document old = new DocumentImpl( document, true, false );
			old.setNotifyOn( false );
			try {
				old.reload();
			} catch( DatastoreException ex ) {
				application.log( ex );
			}

			ValueList oldFlatRates = old.collectionValue( "FlatRates" );
			ValueList newFlatRates = document.collectionValue( "FlatRates" );

			// Default wurde aus den Flatrates entfernt
			if( oldFlatRates.contains( defFlatRate ) && !newFlatRates.contains( defFlatRate ) ) {
				// A default that was removed from the flat rates is cleared rather than reported
				// as an error.
				document.setValue( "DefaultFlatRate", new Value( (byte) 8 ) );
			}
		}


		// A default that was never part of the flat rates remains an error.
		if( !document.getValue( "DefaultFlatRate" ).isNull() ) {
			Value defFlatRate = document.getValue( "DefaultFlatRate" );
			ValueList flatRates = document.collectionValue( "FlatRates" );
			if( !flatRates.contains( defFlatRate ) ) {
				String message = application.getCaption( "Validity", "Default flat rate must be contained in set of flat rates" );
				if( validity == null ) {
					validity = new DocumentValidity( document, (byte) 2, null );
				} else {
					validity.add( document.getValidity() );
				}

				validity.invalidateField( "DefaultFlatRate", (byte) 2, message );
			}
		}


		acceptChange( document );

		if( validity == null ) {
			validity = document.getValidity();
		} else {
			validity.add( document.getValidity() );
		}

		if( validity != null ) {
			document.setValidity( validity );
			return false;
		}

		return true;
	}

	/**
	 * Nimmt die Änderungen am Dokument an. Derzeit werden hier keine Fehler gesetzt.
	 *
	 * @param document
	 * @return <code>true</code>, wenn die Änderungen angenommen wurden
	 */
	protected boolean acceptChange( Document document ) {
		DocumentValidity validity = null;

		if( validity != null ) {
			document.setValidity( validity );
			return false;
		}

		return true;

	}

	/**
	 * Leert den Kalender-Cache der Filiale des Dokuments.
	 *
	 * @param actionEvent
	 */
	private void updateCache( ActionEvent actionEvent ) {
		Document document = (Document) actionEvent.getSource();
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

		// The cache is cleared per branch, taken from the Filiale field.
		String filiale = document.stringValue( "Filiale" );
		projectile.getClientData().clearCalendar( filiale );
	}
}
