package de.norvovex.modules.groupingPositions;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.ilv.ILVUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;

import java.util.HashMap;
import java.util.Map;

/**
 * The groupings of an offer's or a confirmation's lines: its blocks (OfferBlock, ConfirmationBlock)
 * and grouping positions (OfferGroupingPosition, ConfirmationGroupingPosition), each linking its
 * header in the header's own field (Offer, Confirmation).
 */
public class GroupingPositionsUtils {

	private GroupingPositionsUtils() {
	}

	/**
	 * The hours as the grouping position counts them, rounded to the precision: in person-days
	 * (ILVUtils.HOURS_PER_DAY hours a day) where the settings calculate with man-days, else in hours.
	 */
	public static double convertToPt( Document groupingPosition, double hours, int precision ) {
		Projectile projectile = groupingPosition.getApplication().getComponentOfType( Projectile.class );
		boolean manDays = projectile.getSettings().getCalculateWithManDays();
		// Rounding comes after the division, so the precision counts days, not hours, when
		// man-days are set.
		return Value.round( manDays ? hours / ILVUtils.HOURS_PER_DAY : hours, precision );
	}

	/**
	 * Copies the blocks and grouping positions of the header to the new header and saves them; a
	 * copied grouping position leads to the copy of its block. The new header lists the copied
	 * grouping positions (<Type>GroupingPositions) where it has that list. Answers two maps from the
	 * old links to the new: [0] the blocks, [1] the grouping positions.
	 */
	@SuppressWarnings( "unchecked" )
	public static Map<Value, Value>[] copyGroupingDocs( Document header, Document newHeader ) throws DatastoreException, ApplicationException {
		// Any type starting with "Offer" is handled as an offer; every other type is handled as a
		// confirmation.
		String prefix = header.getType().startsWith( "Offer" ) ? "Offer" : "Confirmation";
		String headerField = prefix.equals( "Offer" ) ? "Offer" : "Confirmation";
		// Blocks are copied first, so the grouping positions can be pointed at the copied blocks
		// through this map.
		Map<Value, Value> blocks = copy( header, newHeader, prefix + "Block", headerField, null, null );
		Map<Value, Value> groupingPositions = copy( header, newHeader, prefix + "GroupingPosition", headerField,
			prefix + "Block", blocks );
		String list = prefix + "GroupingPositions";
		if( newHeader.hasValue( list ) ) {
			ValueList copied = new ValueList();
			// The list follows the HashMap's order, not the order of the original header.
			for( Value link : groupingPositions.values() ) {
				copied.add( link );
			}
			newHeader.setValue( list, copied );
			// Saved only when the list exists; otherwise the new header is left unsaved here.
			newHeader.save( true, false );
		}
		// Java can't create a generic array, hence the raw array and the unchecked suppression.
		return new Map[] { blocks, groupingPositions };
	}

	private static Map<Value, Value> copy( Document header, Document newHeader, String type, String headerField,
			String blockField, Map<Value, Value> blocks ) throws DatastoreException, ApplicationException {
		Application application = header.getApplication();
		Query query = Query.create( false, type );
		query.add( Query.exp( headerField, "=", new Value( header.createDocumentLink() ) ) );
		Map<Value, Value> copies = new HashMap<>();
		for( Document grouping : application.perform( query ) ) {
			// The copy starts from the original's values; the header link and the block link are
			// replaced before it is saved.
			Document copy = new Document( grouping, false, false );
			copy.setValue( headerField, newHeader.createDocumentLink() );
			if( blockField != null && copy.hasValue( blockField ) ) {
				// The old block link looks up its copy; a block that is not among this header's
				// blocks finds nothing in the map.
				copy.setValue( blockField, blocks.get( grouping.getValue( blockField ) ) );
			}
			copy.save( true, false );
			// Keys are links to the originals, values links to the copies, both wrapped in Value
			// so lookups match by Value.
			copies.put( new Value( grouping.createDocumentLink() ), new Value( copy.createDocumentLink() ) );
		}
		return copies;
	}

	/**
	 * Groups the invoice's lines that are in no grouping position yet into a new one (linked to
	 * the invoice in "Invoice"), which takes their sums (updateGroupingDocs); nothing when all are
	 * grouped.
	 */
	public static void createGroupingDocs( Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		Document groupingPosition = null;
		Document last = null;
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( link.documentLinkValue() );
			// Lines already grouped are skipped, so running this again takes in only lines that
			// are still ungrouped.
			if( !line.getValue( DocumentType.INVOICE_GROUPING_POSITION ).isNull() ) {
				continue;
			}
			// The position is made at the first ungrouped line, so nothing is created when all
			// lines are grouped.
			if( groupingPosition == null ) {
				groupingPosition = application.createDocument( DocumentType.INVOICE_GROUPING_POSITION );
				groupingPosition.setValue( "Invoice", new Value( invoiceHeader.createDocumentLink() ) );
				groupingPosition.setValue( "Description", invoiceHeader.stringValue( "Invoice" ) );
				// Saved before any line links it, so the lines point at a stored document.
				groupingPosition.save( true, false );
			}
			line.setValue( DocumentType.INVOICE_GROUPING_POSITION, new Value( groupingPosition.createDocumentLink() ) );
			line.save( true, false );
			last = line;
		}
		if( last != null ) {
			// All new lines share the one position, so summing from the last line updates it for
			// all of them.
			updateGroupingDocs( last );
		}
	}

	/**
	 * The structure editor of the header: a view listing its blocks and grouping positions
	 * (&lt;Prefix&gt;Block, &lt;Prefix&gt;GroupingPosition, the prefix the header's type without
	 * "Header"), the blocks first.
	 */
	public static void showStructureEditor( Document header ) {
		Application application = header.getApplication();
		// "OfferHeader" gives "Offer", hence the types OfferBlock and OfferGroupingPosition; the
		// prefix is also the field linking the header.
		String prefix = header.getType().replace( "Header", "" );
		CollectionDocument structure = new CollectionDocument( application, application.getCaption( "Document", "DocumentStructure" ) );
		for( String type : new String[] { prefix + "Block", prefix + "GroupingPosition" } ) {
			Query query = Query.create( false, type );
			query.add( Query.exp( prefix, "=", new Value( header.createDocumentLink() ) ) );
			// Blocks are added before grouping positions, so they are listed first.
			structure.add( application.performQuery( query ), false );
		}
		View editor = new View( application );
		editor.setDocument( structure );
		application.show( editor );
	}

	/**
	 * The invoice grouping position of the line (InvoiceGroupingPosition) takes the sums of the
	 * lines grouped in it, their AmountExternal and Hours, and is saved; a line in none changes
	 * nothing.
	 */
	public static void updateGroupingDocs( Document invoiceLine ) throws DatastoreException, ApplicationException {
		// A missing field and an empty link both end here, before anything is loaded.
		if( !invoiceLine.hasValue( DocumentType.INVOICE_GROUPING_POSITION ) || invoiceLine.getValue( DocumentType.INVOICE_GROUPING_POSITION ).isNull() ) {
			return;
		}
		Application application = invoiceLine.getApplication();
		Document groupingPosition = invoiceLine.load( DocumentType.INVOICE_GROUPING_POSITION );
		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( DocumentType.INVOICE_GROUPING_POSITION, "=", new Value( groupingPosition.createDocumentLink() ) ) );
		double amount = 0;
		double hours = 0;
		// Every line linking the position counts, this one among them.
		for( Document line : application.perform( query ) ) {
			amount += line.doubleValue( "AmountExternal" );
			hours += line.doubleValue( "Hours" );
		}
		// The sums replace the old values rather than adding to them, so repeated calls give the
		// same result.
		groupingPosition.setValue( "AmountExternal", amount );
		groupingPosition.setValue( "Hours", hours );
		groupingPosition.save( true, false );
	}
}
