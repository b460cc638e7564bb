package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for travels and their travel headers.
 */
public class TravelUtils {

	/**
	 * The cost center distributions of the travel application the document is, or belongs to
	 * through its TravelApplication link, other than the document itself. A distribution that
	 * can't be loaded is logged and left out.
	 */
	private static List<Document> getCostCenterDistributions( Document document, Application application ) {
		List<Document> distributions = new ArrayList<>();
		try {
			Document travel = document.getValue( "TravelApplication" ).isNull() ? document
				: application.getDocument( document.documentLinkValue( "TravelApplication" ) );
			for( Value link : travel.collectionValue( "CostCenterDistributions" ) ) {
				if( !link.documentLinkValue().equals( new DocumentLink( document ) ) ) {
					distributions.add( application.getDocument( link.documentLinkValue() ) );
				}
			}
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
		return distributions;
	}

	/**
	 * The sum of the percentages of the travel's cost center distributions; for a distribution that
	 * of the others of its travel.
	 */
	public static double getSumOfCostCenterDistributions( Document document, Application application ) {
		double sum = 0;
		for( Document distribution : getCostCenterDistributions( document, application ) ) {
			sum += distribution.doubleValue( "Percentage" );
		}
		return sum;
	}

	/**
	 * Whether two cost center distributions of the travel name the same cost center; for a
	 * distribution whether another of its travel names its cost center.
	 */
	public static boolean haveDoubleCostCenters( Document document, Application application ) {
		List<Document> distributions = getCostCenterDistributions( document, application );
		if( !document.getValue( "TravelApplication" ).isNull() ) {
			distributions.add( document );
		}
		Set<Value> costCenters = new HashSet<>();
		for( Document distribution : distributions ) {
			if( !distribution.getValue( "CostCenter" ).isNull() && !costCenters.add( distribution.getValue( "CostCenter" ) ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the travel header of the travel the check state, stored in its TravelChecked field.
	 * A travel without header changes nothing.
	 */
	public static void setHeaderStatus( Application application, Document travel, String status )
			throws DatastoreException, AccessException {
		DocumentLink headerLink = travel.documentLinkValue( "TravelHeader" );
		if( headerLink != null ) {
			Document header = application.getDocument( headerLink );
			header.setValue( "TravelChecked", new Value( status ) );
			header.save();
		}
	}
}
