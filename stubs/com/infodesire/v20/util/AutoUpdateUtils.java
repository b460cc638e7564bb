// Stand-in for the host framework (com.infodesire), which can't be had: edits the lines of a menu file
// as update steps do. A menu line holds its fields separated by ";", the second field (trimmed) being
// the entry's name. The file is read and written as ISO-8859-1, which keeps every byte as it is.
package com.infodesire.v20.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class AutoUpdateUtils {

	private AutoUpdateUtils() {
	}

	/** Inserts the line before the entry named before, unless the file holds an entry of the name already. */
	public static void defaultMenuInsertLineBefore( File menuFile, String before, String name, String line ) throws IOException {
		List<String> lines = Files.readAllLines( menuFile.toPath(), StandardCharsets.ISO_8859_1 );
		for( String each : lines ) {
			if( name.equals( entryName( each ) ) ) {
				return;
			}
		}
		for( int i = 0; i < lines.size(); i++ ) {
			if( before.equals( entryName( lines.get( i ) ) ) ) {
				lines.add( i, line );
				Files.write( menuFile.toPath(), lines, StandardCharsets.ISO_8859_1 );
				return;
			}
		}
	}

	/** Puts the line in place of the entry of the name. */
	public static void defaultMenuReplaceLine( File menuFile, String name, String line ) throws IOException {
		List<String> lines = Files.readAllLines( menuFile.toPath(), StandardCharsets.ISO_8859_1 );
		for( int i = 0; i < lines.size(); i++ ) {
			if( name.equals( entryName( lines.get( i ) ) ) ) {
				lines.set( i, line );
			}
		}
		Files.write( menuFile.toPath(), lines, StandardCharsets.ISO_8859_1 );
	}

	private static String entryName( String line ) {
		String[] fields = line.split( ";" );
		return fields.length > 1 ? fields[1].trim() : null;
	}
}
