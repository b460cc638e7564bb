package de.norvovex.modules.receiptOfGoods;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/** The module ReceiptOfGoods, installed in the test. */
class ReceiptOfGoodsTest {

	@Test
	void anInvoiceIsOfferedNoForeignInvoiceLineOfAReceiptOfGoods() throws Exception {
		Application application = TestServer.application();
		Document project = stored( application, "Project", "ParentProject", TestServer.topProject( application ) );
		Document foreign = stored( application, "ForeignInvoiceHeader", "InvoiceStatus", InvoiceStatus.BILLED.toString() );
		Document plain = stored( application, "ForeignInvoiceLine", "Project", project, "Invoice", foreign, "CashUp", false,
			"ReceiptOfGoodsLines", new ValueList() );
		stored( application, "ForeignInvoiceLine", "Project", project, "Invoice", foreign, "CashUp", false, "ReceiptOfGoodsLines",
			new ValueList(), "ParentLineForReceiptOfGoods", plain );
		Document invoice = stored( application, "InvoiceHeader", "Project", project );
		assertEquals( 2, InvoiceHeader.showInvoiceableForeignInvoiceLines( invoice, false, true, true ).getDocumentCount() );
		Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, new ReceiptOfGoodsModule() );
		try {
			CollectionDocument offered = InvoiceHeader.showInvoiceableForeignInvoiceLines( invoice, false, true, true );

			assertEquals( 1, offered.getDocumentCount() );
			assertEquals( plain.createDocumentLink(), offered.getDocumentLink( 0 ) );
		} finally {
			Server.getServer().installModule( ReceiptOfGoodsModule.MODULE_NAME, null );
		}
	}
}
