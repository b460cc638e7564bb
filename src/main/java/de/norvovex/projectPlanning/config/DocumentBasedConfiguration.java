package de.norvovex.projectPlanning.config;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.FieldColumn;
import de.norvovex.projectPlanning.PlanViewColumn;
import de.norvovex.projectPlanning.TimingColorMode;
import de.norvovex.projectPlanning.TimingEditMode;
import de.norvovex.projectPlanning.column.PlanningColumn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A configuration of the planning view kept in a ProjectPlanningConfiguration document (in
 * "Settings"). The document holds the settings (JobMode, ViewMode, DateRange, DetailLevel,
 * DurationFormat, NewEntityRows, Order, SortDescriptive, TimingEditMode, TimingColorMode and, if
 * set, ApplyEmployeeRestrictions), and for each column of ConfigurationUtils.createColumns, by its
 * number i, whether it is configured (Has{i}) and its Column{i}_Name, _Sort, _Visible, _ReadOnly
 * and _Size; after those, the ProjectPlanningColumn documents its "Columns" links to. A setting
 * the document leaves empty keeps its default; changes the view makes are not written back.
 */
public class DocumentBasedConfiguration extends ConfigurationUtils.DefaultConfiguration {

	/**
	 * Null until setDocument; isSet reads it and fails before then.
	 */
	private Document document;

	/** Adds to each document what autoUpdate( Document ) adds. */
	public static void autoUpdate( CollectionDocument configurations ) {
		for( Document configuration : configurations ) {
			autoUpdate( configuration );
		}
	}

	/**
	 * Brings a configuration written before some settings or columns were known up to date: a
	 * missing setting gets its default, a missing column is added unconfigured. The document is
	 * saved when anything was added; a failure is logged.
	 */
	public static void autoUpdate( Document configuration ) {
		// With all false, columns added now get Has false, so an older configuration shows no new
		// column unasked.
		if( complete( configuration, false ) ) {
			try {
				// Only saved when complete added a field, so a document already up to date is not
				// written again.
				configuration.save( true, false );
			} catch( Exception ex ) {
				// A failed save is only logged; autoUpdate(CollectionDocument) goes on with the
				// next document.
				configuration.getApplication().log( ex );
			}
		}
	}

	/**
	 * A new configuration document (in "Settings") with the default settings, all columns
	 * configured and the default ones visible; not saved yet.
	 */
	public static Document createConfigurationDocument( Application application ) throws DatastoreException {
		Document configuration = application.createDocument( application.getDatastore( "Settings" ), "ProjectPlanningConfiguration" );
		// With all true every column gets Has true, while only the default columns get Visible
		// true.
		complete( configuration, true );
		return configuration;
	}

	public Document getDocument() {
		return document;
	}

	/** Takes the settings and columns of the document. */
	public void setDocument( Document document ) {
		this.document = document;
		// Each setting is taken only when present and not null; otherwise the DefaultConfiguration
		// value stays.
		if( isSet( "JobMode" ) ) {
			setJobMode( document.booleanValue( "JobMode" ) );
		}
		if( isSet( "ViewMode" ) ) {
			// The int is cast to byte, so a stored value outside -128..127 wraps, e.g. 300 becomes
			// 44.
			setViewMode( (byte) document.intValue( "ViewMode" ) );
		}
		if( isSet( "DateRange" ) ) {
			setDateRange( (byte) document.intValue( "DateRange" ) );
		}
		if( isSet( "DetailLevel" ) ) {
			setDetailLevel( (byte) document.intValue( "DetailLevel" ) );
		}
		if( isSet( "DurationFormat" ) ) {
			setDurationFormat( (byte) document.intValue( "DurationFormat" ) );
		}
		if( isSet( "NewEntityRows" ) ) {
			setNewEntityRows( document.intValue( "NewEntityRows" ) );
		}
		if( isSet( "Order" ) ) {
			setOrder( document.stringValue( "Order" ) );
		}
		if( isSet( "SortDescriptive" ) ) {
			setSortDescriptive( document.booleanValue( "SortDescriptive" ) );
		}
		if( isSet( "TimingEditMode" ) ) {
			// Enum.valueOf throws IllegalArgumentException for a stored name that is no constant,
			// and setDocument stops there.
			setTimingEditMode( TimingEditMode.valueOf( document.stringValue( "TimingEditMode" ) ) );
		}
		if( isSet( "TimingColorMode" ) ) {
			setTimingColorMode( TimingColorMode.valueOf( document.stringValue( "TimingColorMode" ) ) );
		}
		if( isSet( "ApplyEmployeeRestrictions" ) ) {
			setApplyEmployeeRestrictions( document.booleanValue( "ApplyEmployeeRestrictions" ) );
		}
		// Column numbers are positions in this list counted from 1, so Column3_ is the third
		// entry.
		List<PlanViewColumn> all = ConfigurationUtils.createColumns();
		List<Integer> numbers = new ArrayList<>();
		for( int number = 1; number <= all.size(); number++ ) {
			// Only columns with Has set true are shown. Numbers past the list's size are never
			// read.
			if( isSet( "Has" + number ) && document.booleanValue( "Has" + number ) ) {
				numbers.add( number );
			}
		}
		// The order is by ColumnN_Sort, else by N. List.sort is stable, so equal Sort values keep
		// number order. E.g. Column1_Sort 5 and Column2_Sort 1 give 2, 1.
		numbers.sort( Comparator.comparingInt( number -> isSet( "Column" + number + "_Sort" ) ? document.intValue( "Column" + number + "_Sort" ) : number ) );
		List<PlanViewColumn> columns = new ArrayList<>();
		for( int number : numbers ) {
			PlanViewColumn column = all.get( number - 1 );
			String prefix = "Column" + number + "_";
			// Visible unless set false, read only only when set true; a Size not set gives null.
			column.setVisible( !isSet( prefix + "Visible" ) || document.booleanValue( prefix + "Visible" ) );
			if( column instanceof FieldColumn ) {
				( (FieldColumn) column ).setReadOnly( isSet( prefix + "ReadOnly" ) && document.booleanValue( prefix + "ReadOnly" ) );
				( (FieldColumn) column ).setSize( isSet( prefix + "Size" ) ? document.stringValue( prefix + "Size" ) : null );
			}
			columns.add( column );
		}
		// Planning columns come after the configured ones, in link order. A link that cannot be
		// read is logged and skipped.
		if( document.hasValue( "Columns" ) ) {
			for( Value link : document.collectionValue( "Columns" ) ) {
				try {
					columns.add( new PlanningColumn( document.getApplication().getDocument( link.documentLinkValue() ) ) );
				} catch( DatastoreException | AccessException ex ) {
					document.getApplication().log( ex );
				}
			}
		}
		// This replaces the default columns wholly. With no Has true and no links the list is
		// empty.
		setColumns( columns );
	}

	/**
	 * Adds to the document the settings and columns it lacks, with the defaults; newly the columns
	 * are configured (Has) when all is set, else not. Whether anything was added.
	 */
	private static boolean complete( Document configuration, boolean all ) {
		// The values come from a fresh default configuration, never from this instance's settings.
		ConfigurationUtils.DefaultConfiguration defaults = new ConfigurationUtils.DefaultConfiguration();
		// Compound |= always evaluates its right side, so every add runs even after one returned
		// true.
		boolean added = add( configuration, "JobMode", new Value( defaults.getJobMode() ) );
		added |= add( configuration, "ViewMode", new Value( (int) defaults.getViewMode() ) );
		added |= add( configuration, "DateRange", new Value( (int) defaults.getDateRange() ) );
		added |= add( configuration, "DetailLevel", new Value( (int) defaults.getDetailLevel() ) );
		added |= add( configuration, "DurationFormat", new Value( (int) defaults.getDurationFormat() ) );
		added |= add( configuration, "NewEntityRows", new Value( defaults.getNewEntityRowsCount() ) );
		added |= add( configuration, "Order", new Value( defaults.getOrder() ) );
		added |= add( configuration, "SortDescriptive", new Value( defaults.getSortDescriptive() ) );
		added |= add( configuration, "TimingEditMode", new Value( defaults.getTimingEditMode().name() ) );
		added |= add( configuration, "TimingColorMode", new Value( defaults.getTimingColorMode().name() ) );
		List<PlanViewColumn> columns = ConfigurationUtils.createColumns();
		for( int number = 1; number <= columns.size(); number++ ) {
			PlanViewColumn column = columns.get( number - 1 );
			String prefix = "Column" + number + "_";
			// Has takes the all flag: true for a new document, false when an old one is brought up
			// to date.
			added |= add( configuration, "Has" + number, new Value( all ) );
			// Name is the field of a field column, else its caption text. setDocument never reads
			// it back.
			added |= add( configuration, prefix + "Name", new Value( column instanceof FieldColumn ? ( (FieldColumn) column ).getField()
				: column.getCaption().toString() ) );
			// Sort defaults to the column number, the same fallback setDocument uses.
			added |= add( configuration, prefix + "Sort", new Value( number ) );
			added |= add( configuration, prefix + "Visible", new Value( ConfigurationUtils.isDefaultColumn( number ) ) );
			// No Size is added, so setDocument passes null to setSize.
			added |= add( configuration, prefix + "ReadOnly", new Value( false ) );
		}
		return added;
	}

	/** Adds the field with the value unless the document has it; whether it was added. */
	private static boolean add( Document configuration, String field, Value value ) {
		// An existing field is kept even when null, so add never overwrites. setDocument then
		// treats that null as unset.
		if( configuration.hasValue( field ) ) {
			return false;
		}
		configuration.addValue( field, value );
		return true;
	}

	private boolean isSet( String field ) {
		// A field present with a null value counts as unset, so its default stays.
		return document.hasValue( field ) && !document.getValue( field ).isNull();
	}
}
