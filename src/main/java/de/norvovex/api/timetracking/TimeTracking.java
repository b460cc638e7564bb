package de.norvovex.api.timetracking;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.modules.timetrackingExporter.Action;
import de.norvovex.modules.timetrackingExporter.TimeTrackingExporterModule;
import de.norvovex.pmkernel.DocumentType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracked time as the outside systems get it: the time bits of a job on a day summed up.
 */
public class TimeTracking {

	/**
	 * Exports the change from the old to the new time bits, summed per job and day: the old sums
	 * are taken back, the new ones added. Unchanged sums are not exported.
	 */
	public static void aggregateTimeBits( Application application, TimeTrackingExporterModule exportModule,
			CollectionDocument oldTimeBits, CollectionDocument newTimeBits ) {
		Map<String, Document> oldSums = sums( application, oldTimeBits );
		Map<String, Document> newSums = sums( application, newTimeBits );
		for( Map.Entry<String, Document> old : oldSums.entrySet() ) {
			Document changed = newSums.get( old.getKey() );
			// Sums are compared exactly, so any change deletes the old sum; the second loop then
			// creates the new one. For example, an old sum of 3 hours against a new one of 4
			// exports delete 3, then create 4.
			if( changed == null || changed.doubleValue( "Time" ) != old.getValue().doubleValue( "Time" ) ) {
				exportModule.exportTimeTracking( old.getValue(), Action.delete );
			} else {
				// Dropping an unchanged sum keeps it out of the create loop, so it is exported
				// neither way.
				newSums.remove( old.getKey() );
			}
		}
		for( Document sum : newSums.values() ) {
			exportModule.exportTimeTracking( sum, Action.create );
		}
	}

	private static Map<String, Document> sums( Application application, CollectionDocument timeBits ) {
		// Kept in the order of first appearance, so exports follow the order of the time bits.
		Map<String, Document> sums = new LinkedHashMap<String, Document>();
		for( Document timeBit : timeBits ) {
			DocumentLink job = timeBit.documentLinkValue( "Job" );
			// Keyed by job id and day; bits without a job use an empty id, so jobless bits of the
			// same day share one sum.
			String key = ( job != null ? job.getId() : "" ) + " " + timeBit.dateTimeValue( "Date" ).dateOnly();
			Document sum = sums.get( key );
			if( sum == null ) {
				// The sums are new, unsaved documents that exist only for the export.
				sum = new Document( application, DocumentType.TIME_BIT );
				sum.setValue( "Job", job );
				sum.setValue( "Date", timeBit.dateTimeValue( "Date" ).dateOnly() );
				sum.setValue( "Time", 0.0 );
				sums.put( key, sum );
			}
			sum.setValue( "Time", sum.doubleValue( "Time" ) + timeBit.doubleValue( "Time" ) );
		}
		return sums;
	}
}
