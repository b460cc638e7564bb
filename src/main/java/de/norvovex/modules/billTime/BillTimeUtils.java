package de.norvovex.modules.billTime;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Position;
import de.norvovex.projectile.Projectile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The work behind the bill time view: which confirmation lines a job's times can go to, writing the
 * edited hours back onto the time bits, and billing the lines.
 */
public class BillTimeUtils
{
	
	/**
	 * Bills the grid lines: one invoice per confirmation (lines without one: per top project), with
	 * split also one for the internal and one for the external jobs. Each invoice covers start to
	 * end and gets the positions of its lines' jobs' unbilled times of the period on the lines'
	 * confirmation lines; the positions mark the time bits as billed.
	 */
	public static CollectionDocument createInvoices(
		Application application,
		CollectionDocument lines,
		DateTime start,
		DateTime end,
		boolean split )
	{
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		Map<String, CollectionDocument> groups = new LinkedHashMap<String, CollectionDocument>();
		for ( Document line : lines )
		{
			// Grid lines without a job are skipped and get no invoice.
			if ( line.getValue( "Job" ).isNull() )
			{
				continue;
			}
			Value confirmation = line.getValue( "ConfirmationHeader" );
			// Lines with a confirmation group by it, others by project; the key's prefix keeps the
			// two kinds apart.
			String key = confirmation.isNull() ? "Project " + line.getValue( "Project" ) : "Confirmation " + confirmation;
			if ( split )
			{
				// With split, External true and false get separate keys, so no group mixes
				// internal and external jobs.
				key = key + " " + line.getLinked( "Job.External", false ).booleanValue();
			}
			if ( !groups.containsKey( key ) )
			{
				groups.put( key, new CollectionDocument( application ) );
			}
			groups.get( key ).addDocument( line );
		}
		
		CollectionDocument invoices = new CollectionDocument( application );
		for ( CollectionDocument group : groups.values() )
		{
			// The group's first line decides the invoice's project or confirmation; the key makes
			// all lines of the group share it.
			Document first = group.getDocument( 0 );
			try
			{
				Document invoice;
				if ( first.getValue( "ConfirmationHeader" ).isNull() )
				{
					invoice = application.createDocument( "InvoiceHeader" );
					invoice.setValue( "Project", first.getValue( "Project" ) );
				}
				else
				{
					invoice = de.norvovex.pmkernel.util.ConfirmationUtils.createInvoiceHeaderFromConfirmationHeader(
						first.followLink( "ConfirmationHeader", false ) );
				}
				if ( start != null )
				{
					invoice.setValue( "DateBegin", start );
				}
				if ( end != null )
				{
					invoice.setValue( "DateEnd", end );
				}
				// Saved once before the positions are made and again after their links are set.
				invoice.save();
				
				ValueList invoiceLines = invoice.collectionValue( "InvoiceLines" );
				for ( Document line : group )
				{
					Document job = line.followLink( "Job", false );
					DocumentLink confLine = line.getValue( "ConfirmationLine" ).isNull()
						? null : line.documentLinkValue( "ConfirmationLine" );
					if ( confLine != null )
					{
						// Loading the view takes the lines of unbilled confirmations off the bits;
						// the bits without one get the line the grid shows.
						for ( Document timeBit : BillingUtils.getTimeTrackings( job, null, start, end, false, false,
							null, (byte) 0, null ) )
						{
							// Bits that already carry a confirmation line keep it.
							if ( timeBit.getValue( "ConfirmationLine" ).isNull() )
							{
								timeBit.setValue( "ConfirmationLine", confLine );
								timeBit.save( true, false );
							}
						}
					}
					CollectionDocument positions = Position.addJobData( job, invoice,
						projectile.getComputationCache(), (byte) 0, confLine );
					for ( Document position : positions )
					{
						invoiceLines.add( new Value( position.createDocumentLink() ) );
					}
				}
				invoice.setValue( "InvoiceLines", invoiceLines );
				invoice.save();
				invoices.addDocument( invoice );
			}
			catch ( Exception ex )
			{
				// A failing group is logged and left out of the result; the other groups are still
				// billed.
				application.log( ex );
			}
		}
		return invoices;
	}
	
	
	/**
	 * The confirmation lines the job's times can go to: the lines made from the job on confirmations
	 * not billed and confirmed by the date, in position order. First come those whose grouping
	 * position still has room for the hours, after the hours already given to it (by grouping
	 * position, as assigned); lines without a grouping position have no limit.
	 */
	public static ValueList findConfLines(
		Application application,
		Document job,
		DateTime date,
		double hours,
		Map<Value, Double> assigned,
		String assignment )
	{
		ValueList withRoom = new ValueList();
		ValueList full = new ValueList();
		if ( job == null )
		{
			return withRoom;
		}
		
		Query query = Query.create( false, "ConfirmationLine" );
		query.add( "Source", "=", new Value( job.createDocumentLink() ) );
		query.sort( "Position", true );
		
		for ( Document line : application.performQuery( query ) )
		{
			try
			{
				Document confirmation = line.followLink( "Confirmation", false );
				// Lines of a missing or billed confirmation, or of one confirmed after the date,
				// are left out; a null date or empty ConfirmationDate filters nothing.
				if ( confirmation == null
					|| ConfirmationStatus.BILLED.toString().equals( confirmation.stringValue( "ConfirmationStatus" ) )
					|| ( date != null && !confirmation.getValue( "ConfirmationDate" ).isNull()
						&& confirmation.dateTimeValue( "ConfirmationDate" ).after( date ) ) )
				{
					continue;
				}
				Value link = new Value( line.createDocumentLink() );
				Value groupingPosition = line.getValue( "ConfirmationGroupingPosition" );
				if ( groupingPosition.isNull() )
				{
					withRoom.add( link );
					continue;
				}
				Document position = line.followLink( "ConfirmationGroupingPosition", false );
				position.recalculateFigure( "AvailableEffort", new FigureAgeDefinition( 0.0 ), false, true, true );
				// given is what earlier calls already took from the grouping position, e.g. 10
				// available, 6 given and 5 asked puts the line among the full ones.
				double given = assigned.containsKey( groupingPosition ) ? assigned.get( groupingPosition ).doubleValue() : 0;
				if ( position.doubleValue( "AvailableEffort" ) - given >= hours )
				{
					withRoom.add( link );
				}
				else
				{
					full.add( link );
				}
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}
		}
		
		// Lines short of room are not dropped but follow those with room, each part still in
		// position order.
		withRoom.addAll( full );
		return withRoom;
	}
	
	
	/**
	 * Writes a grid line back onto its time bits: each gets the confirmation line (none when null)
	 * and the line's assessable hours are shared out in the proportion the bits held before
	 * (all on the first bit when they held none); the last bit takes the rounding remainder.
	 */
	public static void saveTimes(
		Application application,
		Value job,
		Value confLine,
		DateTime start,
		DateTime end,
		double oldHours,
		double hours,
		CollectionDocument times )
	{
		double left = hours;
		int count = times.getDocumentCount();
		for ( int i = 0; i < count; i++ )
		{
			Document timeBit = times.getDocument( i );
			double share;
			// The last bit takes what the others left, so the shares always add up to hours
			// despite rounding.
			if ( i == count - 1 )
			{
				share = left;
			}
			else if ( oldHours == 0 )
			{
				// Without old hours, everything goes to the first bit.
				share = i == 0 ? hours : 0;
			}
			else
			{
				// Shared in the old proportion, rounded to four places, e.g. bits of 1 and 3 of 4
				// old hours get 1.5 and 4.5 of 6 new ones.
				share = Math.round( timeBit.doubleValue( "AssessableTime" ) * hours / oldHours * 10000 ) / 10000.0;
			}
			left = left - share;
			try
			{
				timeBit.setValue( "AssessableTime", share );
				timeBit.setValue( "ConfirmationLine", confLine == null ? new Value( (byte) 8 ) : confLine );
				timeBit.save( true, false );
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}
		}
	}
}
