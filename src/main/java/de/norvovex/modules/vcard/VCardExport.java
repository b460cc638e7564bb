package de.norvovex.modules.vcard;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The export of a contact or customer as a vCard (version 3.0) file. */
public final class VCardExport {

	private VCardExport() {
	}

	private static String text( Document document, String field ) {
		// This escapes vCard text. The backslash goes first, or the backslashes added later would
		// be doubled: a;b becomes a\;b. A missing or empty field gives "".
		return document.has( field ) && !document.getValue( field ).isNull()
			? document.stringValue( field ).replace( "\\", "\\\\" ).replace( ";", "\\;" ).replace( ",", "\\," ).replace( "\n", "\\n" ) : "";
	}

	/**
	 * Writes the person's or company's vCard, named after it, into the invoice folder: name, phone,
	 * fax, mail and address; null, with the error logged, when it can't be written.
	 */
	public static File exportContact( Projectile projectile, Document contact ) {
		StringBuilder card = new StringBuilder( "BEGIN:VCARD\r\nVERSION:3.0\r\n" );
		// N holds family;given;additional;prefix;suffix, and the three trailing semicolons leave
		// the last three empty.
		card.append( "N:" ).append( text( contact, "Name" ) ).append( ';' ).append( text( contact, "FirstName" ) ).append( ";;;\r\n" );
		// trim drops the space when one of the two name parts is empty.
		card.append( "FN:" ).append( ( text( contact, "FirstName" ) + " " + text( contact, "Name" ) ).trim() ).append( "\r\n" );
		// Phone, fax and mail lines are written only when set; the address line is always written.
		if ( !text( contact, "PhoneNumber" ).isEmpty() ) {
			card.append( "TEL;TYPE=WORK,VOICE:" ).append( text( contact, "PhoneNumber" ) ).append( "\r\n" );
		}
		if ( !text( contact, "FaxNumber" ).isEmpty() ) {
			card.append( "TEL;TYPE=WORK,FAX:" ).append( text( contact, "FaxNumber" ) ).append( "\r\n" );
		}
		if ( !text( contact, "Email" ).isEmpty() ) {
			card.append( "EMAIL;TYPE=INTERNET:" ).append( text( contact, "Email" ) ).append( "\r\n" );
		}
		// ADR holds box;extended;street;city;region;postal code;country, and region stays empty.
		card.append( "ADR;TYPE=WORK:;;" ).append( text( contact, "Address" ) ).append( ';' ).append( text( contact, "City" ) ).append( ";;" )
			.append( text( contact, "PostalCode" ) ).append( ';' ).append( text( contact, "Country" ) ).append( "\r\n" );
		card.append( "END:VCARD\r\n" );
		// The name comes from the display name, so two contacts with the same one overwrite each
		// other's card.
		File file = new File( projectile.getInvoicePath(), StringUtils.purifyFileName( contact.getDisplayName() ) + ".vcf" );
		try {
			file.getParentFile().mkdirs();
			Files.write( file.toPath(), card.toString().getBytes( StandardCharsets.UTF_8 ) );
			return file;
		} catch ( IOException ex ) {
			contact.getApplication().log( ex );
			return null;
		}
	}
}
