package de.norvovex.modules.profitFields;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.ConfirmationStatus;

/**
 * The profit fields of a project: what it earns and costs in total.
 */
public class ProjectProfitFields {

	/** Each percent field of the project ("XPercent") gives its amount ("X"): that share of the Budget. */
	public static void calculateSurchargeFields( Document project ) {
		for( String field : percentFields( project ) ) {
			// Dropping the "Percent" suffix names the amount field: "RiskPercent" writes "Risk".
			// With a Budget of 20000 and 5 percent, the amount is 20000 * 5 / 100 = 1000.
			project.setValue( field.substring( 0, field.length() - "Percent".length() ),
				project.doubleValue( "Budget" ) * project.doubleValue( field ) / 100 );
		}
	}

	/** The project's fields of percentages (named "...Percent"). */
	private static java.util.List<String> percentFields( Document project ) {
		java.util.List<String> fields = new java.util.ArrayList<>();
		for( String field : project.names() ) {
			if( field.endsWith( "Percent" ) ) {
				fields.add( field );
			}
		}
		return fields;
	}

	/** Computes the project's final revenue total (RevenueTotalFinal): the amounts of its confirmations that are not cancelled. */
	public static void recalculate( Document project ) {
		// Only this project's confirmations that are not cancelled count. With none, the total is
		// 0.
		Query query = Query.create( false, "ConfirmationHeader" );
		query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
		query.add( Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.CANCELLED.toString() ) ) );
		double revenue = 0;
		for( Document confirmation : project.getApplication().performQuery( query ) ) {
			revenue += confirmation.doubleValue( "Amount" );
		}
		project.setValue( "RevenueTotalFinal", revenue );
	}

	/**
	 * The project's percent fields by the mode: "clear" keeps each in "<field>Saved" and empties it,
	 * "retrieve" takes the kept values back, "restore" takes those of the project's surcharge
	 * (ProjectSurcharge) where it has them.
	 */
	public static void setResetPercentFields( Document project, String mode ) {
		Document surcharge = null;
		// Only "restore" reads the surcharge, and only when the link is set. If it can't be
		// followed, the error is logged and no field is restored.
		if( mode.equals( "restore" ) && !project.getValue( "ProjectSurcharge" ).isNull() ) {
			try {
				surcharge = project.followLink( "ProjectSurcharge", false );
			} catch( DataNotFoundException | AccessException ex ) {
				project.getApplication().log( ex );
			}
		}
		for( String field : percentFields( project ) ) {
			if( mode.equals( "clear" ) ) {
				// Even an empty value is saved. "retrieve" skips empty saved values, so such a
				// field stays cleared.
				project.setValue( field + "Saved", project.getValue( field ) );
				project.setValue( field, new Value() );
			} else if( mode.equals( "retrieve" ) && !project.getValue( field + "Saved" ).isNull() ) {
				project.setValue( field, project.getValue( field + "Saved" ) );
			} else if( surcharge != null && !surcharge.getValue( field ).isNull() ) {
				project.setValue( field, surcharge.getValue( field ) );
			}
		}
	}
}
