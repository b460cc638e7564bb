package de.norvovex.charts.invoice;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.project.printing.InvoicePrintOut;
import de.norvovex.projectile.Projectile;

import java.io.File;

/**
 * The cost sheet of an invoice: its lines with their amounts and its net amount, written as RTF to
 * the invoice folder and shown in a view captioned with the file.
 */
public class InvoiceSicnum_CostSheet {

	/**
	 * The application is not kept; costSheet is given it on each call.
	 */
	public InvoiceSicnum_CostSheet( Application application ) {
	}

	public void costSheet( Document header, Projectile projectile, Application application ) {
		File file = new File( projectile.getInvoicePath(), "CostSheet_" + header.getType() + "_" + header.getId() + ".rtf" );
		// Creates the invoice folder when it is missing. The same header type and id always name
		// the same file.
		file.getParentFile().mkdirs();
		InvoicePrintOut.print( file.getPath(), header, null, (byte) 0, null, false, new Value( false ) );
		View result = new View( application );
		result.setDocument( header );
		result.setCaption( file.getPath() );
		application.show( result );
	}
}
