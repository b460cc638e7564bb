package de.norvovex.modules.warehouseManagement.createChangeInStock;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The stock changes ("ChangeInStock") an order or invoice books when it is included or cancelled:
 * one for each position affected, of the position's item and quantity (NumberItemDbl), coming in
 * for an order, going out for an invoice, reversed on cancelling. The user picks the batch they
 * change ("Batch"); "OK" saves them with it, then runs the callback, the header's action that goes
 * on (e.g. "includeAfterCISCreation"), on the header's view. Without a batch nothing is booked.
 */
public class CreateChangeInStockView extends View {

	private final Document header;
	private final String callback;
	private final List<Document> changes = new ArrayList<Document>();

	public CreateChangeInStockView( Application application, Document header, String callback, boolean include ) {
		super( application );
		this.header = header;
		this.callback = callback;
		// An included order books +1 and an included invoice -1, each reversed on cancelling. For
		// example, 3 items of a cancelled invoice book +3. Any type other than OrderHeader counts
		// like an invoice.
		int direction = ( header.getType().equals( "OrderHeader" ) ? 1 : -1 ) * ( include ? 1 : -1 );
		// The changes are only created here; nothing is saved until OK with a batch.
		for( Value link : WarehouseManagementUtils.getAffectedPositions( header, include ) ) {
			Document position = application.load( link.documentLinkValue() );
			Document change = application.createDocument( "ChangeInStock" );
			change.setValue( "Position", link );
			change.setValue( "Item", position.getValue( "Item" ) );
			change.setValue( "Quantity", direction * position.doubleValue( "NumberItemDbl" ) );
			change.setValue( "ChangeType", "change in stock" );
			changes.add( change );
		}
		Document data = new Document( application, "CreateChangeInStock" );
		data.addValue( "Batch", new Value( (byte) 8 ), false );
		setDocument( data );
		setCaption( application.getCaption( "Document", "ChangeInStock" ) );
		setActionListener( this::perform );
	}

	private void perform( ActionEvent e ) throws Exception {
		// The view closes whatever the command. Without OK or a batch, the unsaved changes are
		// dropped and the callback does not run.
		close();
		Value batch = getDocument().getValue( "Batch" );
		if( e.getActionCommand().equals( "OK" ) && !batch.isNull() ) {
			for( Document change : changes ) {
				change.edit( "Batch", batch );
				// Every change is saved with the batch before the callback, so the header's next
				// action finds them.
				change.save();
			}
			View headerView = new View( header );
			headerView.fireAction( callback );
		}
	}

	/** Shows the view. */
	public void show() {
		application.show( this );
	}
}
