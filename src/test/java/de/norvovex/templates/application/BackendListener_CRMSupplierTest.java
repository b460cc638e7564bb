package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.flyer.Flyer;

import de.norvovex.projectile.TestServer;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackendListener_CRMSupplierTest {

	/** A supplier counts the files of its archive folder: on update while uncounted, and whenever files are added. */
	@Test
	void supplierCountsItsFiles( @TempDir Path flyerDir ) throws Exception {
		// The previous value is kept so the finally block can restore it, or clear the property if
		// it was unset before.
		String before = System.setProperty( "flyer.dir", flyerDir.toString() );
		try {
			Application application = TestServer.application();
			Document supplier = application.createDocument( "CRMSupplier" );
			supplier.setValue( "Name", new Value( "Paper & Co" ) );
			supplier.save();
			// The first save inserts; only this second one is an update, which is when an
			// uncounted supplier gets its file count of 0.
			supplier.save();
			Document counted = application.getDocument( supplier.createDocumentLink() );
			assertTrue( counted.hasValue( "NumberOfFiles" ) );
			assertEquals( 0, counted.intValue( "NumberOfFiles" ) );

			( (Flyer) application.getModule( "Flyer" ) ).getFolder( supplier )
				.addFile( "offer.pdf", new ByteArrayInputStream( new byte[] { 1 } ), null, null );
			// Adding one file raises the stored count from 0 to 1 without another save of the
			// supplier.
			assertEquals( 1, application.getDocument( supplier.createDocumentLink() ).intValue( "NumberOfFiles" ) );
		} finally {
			if( before == null ) {
				System.clearProperty( "flyer.dir" );
			} else {
				System.setProperty( "flyer.dir", before );
			}
		}
	}
}
