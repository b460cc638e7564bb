// Stand-in for the host framework (com.infodesire), which can't be had: fills a text template (RTF)
// read from a file. Each placeholder $Name$ is replaced by its value; the row of a table stands
// between $Table$ and $/Table$ and is repeated once a position, its $Field$s filled; print writes
// the filled text.
package com.infodesire.v20.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TemplateReplacer {

	private String text;
	/** The values replaced so far, to fill a template given later. */
	private final java.util.Map<String, String> replaced = new java.util.LinkedHashMap<>();
	/** The filled rows of each table, in order. */
	private final java.util.Map<String, java.util.List<java.util.Map<String, String>>> tables = new java.util.LinkedHashMap<>();

	/** A replacer collecting the document's values for an office template given when printing. */
	public TemplateReplacer( com.infodesire.v20.document.Document document ) {
	}

	public TemplateReplacer( String templateFile ) {
		try {
			text = new String( Files.readAllBytes( Path.of( templateFile ) ), StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
	}

	/** Releases the template; the stand-in holds nothing open. */
	@Override
	public void finalize() {
	}

	/** Writes the filled template to the file; the link is where the user fetches it. */
	public void print( com.infodesire.v20.util.file.EasyFile file, String link ) {
		print( file.getFile().getPath(), link );
	}

	/** Fills the template file with the values replaced so far and writes it to the file. */
	public void print( java.io.File template, java.io.File file ) {
		try {
			text = new String( Files.readAllBytes( template.toPath() ), StandardCharsets.ISO_8859_1 );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
		for( java.util.Map.Entry<String, String> value : replaced.entrySet() ) {
			text = text.replace( "$" + value.getKey() + "$", value.getValue() );
		}
		print( file.getPath(), null );
	}

	/** Writes the filled template to the file; the link is where the user fetches it. */
	public void print( String file, String link ) {
		String filled = text;
		for( java.util.Map.Entry<String, java.util.List<java.util.Map<String, String>>> table : tables.entrySet() ) {
			String start = "$" + table.getKey() + "$";
			String end = "$/" + table.getKey() + "$";
			int from = filled.indexOf( start );
			int to = filled.indexOf( end, from );
			if( from < 0 || to < 0 ) {
				continue;
			}
			String row = filled.substring( from + start.length(), to );
			StringBuilder rows = new StringBuilder();
			for( java.util.Map<String, String> position : table.getValue() ) {
				String line = row;
				for( java.util.Map.Entry<String, String> field : position.entrySet() ) {
					line = line.replace( "$" + field.getKey() + "$", field.getValue() );
				}
				rows.append( line );
			}
			filled = filled.substring( 0, from ) + rows + filled.substring( to + end.length() );
		}
		try {
			Files.write( Path.of( file ), filled.getBytes( StandardCharsets.ISO_8859_1 ) );
		} catch( IOException ex ) {
			throw new UncheckedIOException( ex );
		}
	}

	/**
	 * Fills the field in the table's current row; a field the row holds already begins the next
	 * row.
	 */
	public void replacePosition( String table, String field, String value ) {
		java.util.List<java.util.Map<String, String>> rows = tables.computeIfAbsent( table, key -> new java.util.ArrayList<>() );
		if( rows.isEmpty() || rows.get( rows.size() - 1 ).containsKey( field ) ) {
			rows.add( new java.util.LinkedHashMap<>() );
		}
		rows.get( rows.size() - 1 ).put( field, value == null ? "" : value );
	}

	public void replacePosition( String table, String field, com.infodesire.v20.document.Value value ) {
		replacePosition( table, field, value == null ? null : value.stringValue() );
	}

	public void replace( String name, com.infodesire.v20.document.Value value ) {
		replace( name, value == null ? null : value.stringValue() );
	}

	public void replace( String name, String value ) {
		replaced.put( name, value == null ? "" : value );
		text = text == null ? null : text.replace( "$" + name + "$", value == null ? "" : value );
	}
}
