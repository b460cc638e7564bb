package de.norvovex.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.Cell;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.chart.SpreadSheet;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

/**
 * Base of the charts computed into a spreadsheet: evaluate fills the sheet from the chart
 * parameters, format lays it out as a page, which is written to the charts directory and added to
 * the result.
 */
public abstract class AbstractProjectileChart extends AbstractChart {

	protected Application application;
	protected Projectile projectile;
	protected SpreadSheet spreadSheet;
	protected DocumentBasedChartParameters chartParameters;
	private String chartName;
	/** The columns of the worksheets by name: worksheet, then column name to index. */
	private final Map<String, Map<String, Integer>> columns = new HashMap<>();
	private File image;

	/**
	 * Leaves application, projectile and chart name unset; only the other constructor sets them.
	 */
	public AbstractProjectileChart() {
	}

	public AbstractProjectileChart( Application application, String chartName ) {
		this.application = application;
		this.projectile = application.getComponentOfType( Projectile.class );
		this.chartName = chartName;
	}

	/** Names the column of the worksheet at the index. */
	protected void addColumn( String worksheet, int x, String name, ValueFormat format ) {
		// Naming a column again replaces its index; the format is not kept.
		columns.computeIfAbsent( worksheet, key -> new HashMap<>() ).put( name, x );
	}

	/** A heading row: the captions, then a column a day headed by its date (dd.mm.). */
	protected static Object[] dayHeader( List<Date> days, String... captions ) {
		// Each day is headed by day and month with a trailing dot, both as two digits.
		return dayRow( days, day -> String.format( "%1$td.%1$tm.", day ), captions );
	}

	/** A row: the captions, then a column a day holding the day's cell. */
	protected static Object[] dayRow( List<Date> days, Function<Date, Object> cell, String... captions ) {
		// Captions come first: two captions and three days give a row of five, with the days from
		// index 2.
		Object[] row = new Object[captions.length + days.size()];
		System.arraycopy( captions, 0, row, 0, captions.length );
		for( int i = 0; i < days.size(); i++ ) {
			row[captions.length + i] = cell.apply( days.get( i ) );
		}
		return row;
	}

	/** The employees the parameters' Inputdata stand for, a unit for its active employees. */
	protected List<Employee> employees( Document parameters ) {
		List<Employee> employees = new ArrayList<>();
		EmployeeChartFilter filter = new EmployeeChartFilter( application );
		for( Document input : inputDocuments( parameters ) ) {
			for( Document employee : filter.resolve( input ) ) {
				// Only employees are kept from what the filter resolves; an employee reached
				// through two inputs is added twice.
				if( "Employee".equals( employee.getType() ) ) {
					employees.add( new EmployeeDocument( employee ) );
				}
			}
		}
		return employees;
	}

	/** Computes the sheet from the parameters; false when the chart has nothing to show. */
	public abstract boolean evaluate( Document parameters, ChartResult result );

	/**
	 * Computes the sheet, formats it and writes the page into the charts directory; the result
	 * shows the parameters and holds the page and the files drawn for it, or is invalid when the
	 * chart had nothing to show.
	 */
	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) {
		// Sheet, columns and image are reset on each run, so a chart object can be executed again
		// without leftovers.
		chartParameters = parameters;
		spreadSheet = new SpreadSheet( application );
		columns.clear();
		image = null;
		ChartResult result = new ChartResult( new View( parameters.getDocument() ) );
		// When evaluate finds nothing, the result is returned invalid before anything is formatted
		// or written.
		if( !evaluate( parameters.getDocument(), result ) ) {
			result.setValid( false );
			return result;
		}
		DocumentWriter doc = new DocumentWriter();
		format( doc );
		Document document = parameters.getDocument();
		// Named by the parameters' type and id, for example T_7.txt, so a rerun on the same
		// parameters overwrites the page.
		File page = new File( application.getDownloadableDirectories( "./charts", "$charts", true )[0],
			document.getType() + "_" + document.getId() + ".txt" );
		try {
			doc.write( page );
		} catch( java.io.IOException ex ) {
			// A failed write is logged and the result marked invalid.
			application.log( ex );
			result.setValid( false );
			return result;
		}
		// The page comes first, then the image when one was set.
		result.addFiles( image == null ? new String[] { page.getPath() } : new String[] { page.getPath(), image.getPath() } );
		return result;
	}

	/** Runs the chart for a user waiting for it and shows its view, or the error that stopped it. */
	public void doChart( DocumentBasedChartParameters parameters, View view ) {
		ChartResult result = execute( parameters, true );
		if ( !result.getValid() ) {
			view.showError( result.getErrorMessage() );
		} else if ( result.getView() != null ) {
			application.show( result.getView() );
		}
	}

	/** Lays the computed sheet out on the page. */
	public abstract void format( DocumentWriter doc );

	/**
	 * Lays out the default worksheet below the title and the values of the chart parameters' fields
	 * (Start and End joined by " - "), then the chart's parameters.
	 */
	protected void formatWorksheet( DocumentWriter doc, String... fields ) {
		// With title X and fields Start and End the heading reads "X: " followed by both values
		// joined by " - ".
		StringJoiner heading = new StringJoiner( " - ", getTitle() + ": ", "" );
		for( String field : fields ) {
			heading.add( chartParameters.getDocument().getValue( field ).stringValue() );
		}
		doc.add( heading.toString() );
		ChartUtils.addWorksheet( this, doc, "", "default" );
		ChartUtils.addDefaultParameterInfo( this, doc );
	}

	/** Writes each named column's caption into the first row of the default worksheet. */
	protected void generateColumnHeaders() {
		spreadSheet.selectWorksheet( "default" );
		// Nothing is written when no column of the default worksheet was named.
		for( Map.Entry<String, Integer> column : columns.getOrDefault( "default", new HashMap<>() ).entrySet() ) {
			// The captions fill row 0 of the default worksheet.
			spreadSheet.set( column.getValue(), 0, new Cell( application.getCaption( "Chart", column.getKey() ) ) );
		}
	}

	@Override
	public SpreadSheet getSpreadSheet() {
		return spreadSheet;
	}

	/** The chart's caption. */
	public String getTitle() {
		return application.getCaption( "Chart", chartName );
	}

	/** The documents the parameters' Inputdata link; a link that can't be followed is logged and left out. */
	protected List<Document> inputDocuments( Document parameters ) {
		List<Document> documents = new ArrayList<>();
		for( Value link : parameters.collectionValue( "Inputdata" ) ) {
			try {
				// A link that can't be followed is logged and skipped, so one bad input doesn't
				// stop the chart.
				documents.add( application.getDocument( link.documentLinkValue() ) );
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
		return documents;
	}

	/** Marks the result as having nothing to show ("No data found"); false, as evaluate answers then. */
	protected boolean noData( ChartResult result ) {
		// Marked untranslated because the caption is already in the user's language.
		result.setErrorMessage( Loc.untranslated( application.getCaption( "Chart", "No data found" ) ) );
		return false;
	}

	/** Registers the chart for the configuration types and actions it is run by. */
	public abstract void registerChart();

	/** Puts the cell into the named column of the row of the default worksheet; a column not added is left out. */
	protected void setFieldValue( String column, int y, Cell cell ) {
		Integer x = columns.getOrDefault( "default", new HashMap<>() ).get( column );
		if( x != null ) {
			spreadSheet.set( x, y, cell );
		}
	}

	protected void setFieldValue( String column, int y, String text ) {
		setFieldValue( column, y, new Cell( text ) );
	}

	/** The image drawn for the page, written with it. */
	protected void setImage( File image ) {
		this.image = image;
	}

	/**
	 * Writes the values into the row of the default worksheet from its first column: a number with
	 * two digits, a day as yyyy-mm-dd, nothing for null, anything else as its text.
	 */
	protected void setRow( int y, Object... values ) {
		spreadSheet.selectWorksheet( "default" );
		for( int x = 0; x < values.length; x++ ) {
			// A DateTime is unwrapped, so it is written as a day like a Date.
			Object value = values[x] instanceof DateTime ? ( (DateTime) values[x] ).getTime() : values[x];
			Cell cell;
			if( value instanceof Number ) {
				cell = new Cell( ( (Number) value ).doubleValue() );
				// Every number is shown with two digits after the point, whole numbers included.
				cell.setProperty( "PRECISION", "2" );
			} else if( value instanceof Date ) {
				cell = new Cell( String.format( "%tF", (Date) value ) );
			} else {
				// Null becomes an empty cell, so the later values stay in their columns.
				cell = new Cell( value == null ? "" : value.toString() );
			}
			spreadSheet.set( x, y, cell );
		}
	}
}
