package de.norvovex.project.printing;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.flyer2.LockException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;

/**
 * Prints credit notes: the credit note header with its lines ("CreditNoteLines") into the invoice
 * folder, through a template ($credit, $lines, $grouping) or, without one, as plain text.
 */
public final class CreditPrintOut {

	private CreditPrintOut() {
	}

	/**
	 * Writes the credit note to "Credit_<Description>" in the invoice folder, with the template's
	 * extension (".txt" without one). A print file locked by another program is not overwritten.
	 */
	public static void printCreditImpl( PrintingSettings settings, Document credit, File template, String grouping )
		throws LockException {
		Application application = credit.getApplication();
		List<Document> lines = new ArrayList<>();
		for( Value line : credit.collectionValue( "CreditNoteLines" ) ) {
			try {
				lines.add( application.getDocument( line.documentLinkValue() ) );
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		StringWriter text = new StringWriter();
		String extension = ".txt";
		if( template != null ) {
			String name = template.getName();
			extension = name.contains( "." ) ? name.substring( name.lastIndexOf( '.' ) ) : "";
			VelocityEngine engine = new VelocityEngine();
			engine.setProperty( RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName() );
			engine.init();
			VelocityContext context = new VelocityContext();
			context.put( "credit", credit );
			context.put( "lines", lines );
			context.put( "grouping", grouping );
			try {
				engine.evaluate( context, text, name, Files.readString( template.toPath(), StandardCharsets.UTF_8 ) );
			} catch( IOException ex ) {
				application.log( ex );
				return;
			}
		} else {
			text.write( application.getCaption( "Template", "CreditNoteHeader" ) + " " + credit.stringValue( "Description" ) + "\n" );
			for( Document line : lines ) {
				text.write( line.stringValue( "Description" ) + "\t" + line.stringValue( "AmountExternal" ) + "\n" );
			}
			text.write( credit.stringValue( "CreditAmount" ) + "\n" );
		}
		File file = new File( Fullname.fullname( settings.getInvoiceFolder() ), "Credit_" + credit.stringValue( "Description" ) + extension );
		try( FileChannel channel = FileChannel.open( file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE ) ) {
			FileLock lock = channel.tryLock();
			if( lock == null ) {
				throw new LockException( file.getPath() );
			}
			channel.truncate( 0 );
			Writer writer = Channels.newWriter( channel, StandardCharsets.UTF_8 );
			writer.write( text.toString() );
			writer.flush();
		} catch( IOException ex ) {
			application.log( ex );
		}
	}
}
