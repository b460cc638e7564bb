package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;

import java.util.List;
import java.util.Set;

/**
 * The structure of the time tracker: its tables, which entries go into which table, the known
 * names of entries with their type, and the colors of the entries.
 */
public interface TimeTrackerModel {

	/** Makes the name known as an entry of the type. */
	void addName( Application application, String name, TTType type );

	/** The tables from the links to table definitions; without any, a table for presences and one for jobs. */
	void createTemplates( Application application, ValueList tables );

	/** The names of the tables entries of the type and name go into. */
	List<String> findTables( TTType type, String name );

	/** The types any table holds. */
	Set<TTType> getAllDefinedTypes();

	/**
	 * Null until setColorization is called.
	 */
	Colorization getColorization();

	/** The priority attribute of the table for the time mode (PriorityStart, PriorityEnd, Priority); 0 if unset. */
	Integer getPriorityForTimeMode( String tableName, byte timeMode );

	/** The attribute of the table; null if unset. */
	String getTableAttribute( String tableName, String attribute );

	/**
	 * Templates in definition order; findTables answers names in this same order.
	 */
	List<TableTemplate> getTemplates();

	/** The type of the name made known; null for an unknown name. */
	TTType getType( String name );

	/**
	 * An unknown table name counts as not visible.
	 */
	boolean isTableVisible( String tableName );

	void setColorization( Colorization colorization );
}
