package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.projectile.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HOAIPrintOutTest {

	@TempDir
	Path directory;

	/**
	 * Adds an offer line whose external amount is fee plus additional costs. Only the line is
	 * saved here, so the caller must save the header.
	 */
	static Document line( Application application, Document header, String field, String description, double fee, double additional ) throws Exception {
		Document line = application.createDocument( "OfferLine" );
		line.setValue( "Description", description );
		line.setValue( "Fee", fee );
		line.setValue( "AdditionalCosts", additional );
		line.setValue( "AmountExternal", fee + additional );
		line.save();
		header.collectionValue( field ).add( line.createDocumentLink() );
		return line;
	}

	/** An offer prints one table row a line, with the fees and costs summed, taxed by its value added tax. */
	@Test
	void offerPrintsLinesAndSums() throws Exception {
		Application application = TestServer.application();
		// A config with a currency is made for the print; it is deleted in finally so later tests
		// do not see it.
		Document euro = application.createDocument( "Currency" );
		euro.setValue( "PrintConstant", "EUR" );
		euro.save();
		Document config = application.createDocument( "Config" );
		config.setValue( "Currency", euro.createDocumentLink() );
		config.save();
		Document tax = application.createDocument( "ValueAddedTax" );
		tax.setValue( "TaxAmount", 10 );
		tax.save();
		Document offer = application.createDocument( "OfferHeader" );
		Document project = application.createDocument( "Project" );
		project.setValue( "ParentProject", TestServer.topProject( application ).createDocumentLink() );
		TestServer.save( project );
		offer.setValue( "Project", project.createDocumentLink() );
		offer.setValue( "ValueAddedTax", tax.createDocumentLink() );
		line( application, offer, "OfferLines", "Design", 300, 20 );
		line( application, offer, "OfferLines", "Tender", 200, 30 );
		offer.save();

		Path template = directory.resolve( "offer.rtf" );
		// Written and read back as ISO-8859-1. The $Positionen$ block repeats once for each offer
		// line.
		Files.writeString( template, "$Positionen$[$LineDescription$ $LineFee$]$/Positionen$ fee $SumFee$ costs $SumAdditionalCosts$ total $SumFeeTotal$",
			StandardCharsets.ISO_8859_1 );
		TemplateReplacer replacer = new TemplateReplacer( template.toString() );
		try {
			HOAIPrintOut.offerPrintOut( application, replacer, offer );
		} finally {
			config.delete();
		}
		Path printed = directory.resolve( "printed.rtf" );
		replacer.print( printed.toString(), null );

		String text = Files.readString( printed, StandardCharsets.ISO_8859_1 );
		// Fees 300 + 200 = 500 and costs 20 + 30 = 50 give 550. The decimal mark may be a dot or a
		// comma, depending on the locale.
		assertTrue( text.matches( "\\[Design 300[.,]00\\]\\[Tender 200[.,]00\\] fee 500[.,]00 costs 50[.,]00 total 550[.,]00" ), text );
	}
}
