package de.norvovex.tracking_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of one day, in the order of their templates.
 */
public class Tables {

	/**
	 * Kept in the order added, which getAll answers and get searches.
	 */
	private final List<Table> tables = new ArrayList<Table>();
	private Day day;

	public void add( Table table ) {
		tables.add( table );
	}

	/** The table named; null if the day has none of that name. */
	public Table get( String name ) {
		// The first table of that exact name wins.
		for( Table table : tables ) {
			if( table.getName().equals( name ) ) {
				return table;
			}
		}
		return null;
	}

	public List<Table> getAll() {
		return tables;
	}

	public void setDay( Day day ) {
		this.day = day;
	}
}
