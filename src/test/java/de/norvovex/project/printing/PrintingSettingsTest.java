package de.norvovex.project.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.openoffice.OOFilters;

import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PrintingSettingsTest {

	/** The component reads the configured formats and patterns; what is not configured keeps its default. */
	@Test
	void settingsComeFromTheConfiguration() throws Exception {
		Application application = TestServer.application();
		Document config = ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" );
		config.setValue( "OutputFormatInvoice", new Value( "pdf" ) );
		// Surrounding spaces are trimmed.
		config.setValue( "FilePatternInvoice", new Value( " Invoice_$No " ) );
		// A blank pattern is trimmed to an empty one.
		config.setValue( "FilePatternOffer", new Value( "  " ) );

		// Read before the values are cleared below; the asserts expect the values as they were
		// read.
		PrintingSettings settings = application.getComponentOfType( Projectile.class ).getPrintingSettings();
		for( String name : new String[] { "OutputFormatInvoice", "FilePatternInvoice", "FilePatternOffer" } ) {
			config.setValue( name, new Value() );
		}

		assertEquals( OOFilters.Format.PDF, settings.getOutputFormatInvoice() );
		// No general format is configured, so the RTF default stays, while the unconfigured offer
		// format is null.
		assertEquals( OOFilters.Format.RTF, settings.getOutputFormat() );
		assertNull( settings.getOutputFormatOffer() );
		assertEquals( "Invoice_$No", settings.getFilePatternInvoice() );
		assertEquals( "", settings.getFilePatternOffer() );
		assertEquals( "pdf", OOFilters.getExtension( settings.getOutputFormatInvoice() ) );
	}
}
