package de.norvovex.charts.invoice;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.BaseException;

import de.norvovex.charts.AbstractProjectsChart;
import de.norvovex.projectile.Projectile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The time sheet of invoices (the chart parameters' "Inputdata"): per invoice its lines with
 * description, hours and amount, written to the invoice folder as RTF ("Display" RTF) or text. A
 * project in the input data (as the planning and project chart views pass it) stands for the times
 * tracked on its jobs from Start to End, each with its day, job and hours.
 * The international sheet is captioned in English; with added tracked time each invoice closes
 * with the sum of its hours.
 */
public class ReportTimeSheet extends AbstractChart implements ReportBasedChart<DocumentBasedChartParameters> {

	private final Application application;
	private final boolean international;
	private final boolean addTrackedTime;

	/**
	 * German captions and no closing sum.
	 */
	public ReportTimeSheet( Application application ) {
		this( application, false, false );
	}

	public ReportTimeSheet( Application application, boolean international, boolean addTrackedTime ) {
		this.application = application;
		this.international = international;
		this.addTrackedTime = addTrackedTime;
	}

	/** Sample invoice and line for designing the layout. */
	@Override
	public DocumentTemplate[] createReportSamples() {
		return new DocumentTemplate[] { application.getTemplate( "InvoiceHeader" ), application.getTemplate( "InvoiceLine" ) };
	}

	/** Writes the time sheet and shows it in a view captioned with its file. */
	@Override
	public void doChart( DocumentBasedChartParameters parameters, View view ) throws BaseException {
		// interactive is true, so the view is shown.
		execute( parameters, true );
	}

	@Override
	public ChartResult execute( DocumentBasedChartParameters parameters, boolean interactive ) throws BaseException {
		Document input = parameters.getDocument();
		boolean rtf = "RTF".equals( input.getValue( "Display" ).stringValue() );
		StringBuilder text = new StringBuilder();
		// The file name is taken from the first non-empty invoice description. With no Inputdata,
		// or no description at all, the file is "TimeSheet_.txt" or "TimeSheet_.rtf".
		String name = "";
		for( Value link : input.collectionValue( "Inputdata" ) ) {
			try {
				Document invoice = application.getDocument( link.documentLinkValue() );
				name = name.isEmpty() ? invoice.stringValue( "Description" ) : name;
				text.append( caption( "Time sheet", "Stundennachweis" ) ).append( ' ' ).append( invoice.stringValue( "Description" ) ).append( '\n' );
				// The sum is reset per invoice. It adds the tracked times and the line hours of
				// this invoice only.
				double hours = 0;
				if( "Project".equals( invoice.getType() ) ) {
					for( Document timeBit : trackedTimes( invoice, input ) ) {
						// A time without a job gets an empty description.
						Document job = timeBit.followLink( "Job", false );
						hours += timeBit.doubleValue( "Time" );
						// Locale.ROOT keeps '.' as the decimal point under any default locale, so
						// 1.5 prints as "1.50".
						text.append( String.format( Locale.ROOT, "%s %s\t%.2f\n", timeBit.dateValue( "Date" ).getDateString(),
							job == null ? "" : job.stringValue( "Description" ), timeBit.doubleValue( "Time" ) ) );
					}
				}
				for( Value line : invoice.collectionValue( "InvoiceLines" ) ) {
					Document lineDocument = application.getDocument( line.documentLinkValue() );
					hours += lineDocument.doubleValue( "Hours" );
					text.append( String.format( Locale.ROOT, "%s\t%.2f\t%.2f\n", lineDocument.stringValue( "Description" ),
						lineDocument.doubleValue( "Hours" ), lineDocument.doubleValue( "AmountExternal" ) ) );
				}
				if( addTrackedTime ) {
					text.append( String.format( Locale.ROOT, "%s\t%.2f\n", caption( "Tracked time", "Erfasste Zeit" ), hours ) );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		// RTF escaping is applied only after the plain text is complete, so the text lines above
		// never carry RTF codes.
		String content = rtf ? "{\\rtf1\\ansi " + rtfText( text.toString() ) + "}" : text.toString();
		String folder = application.getComponentOfType( Projectile.class ).getPrintingSettings().getInvoiceFolder();
		Path file = Path.of( Fullname.fullname( folder ), "TimeSheet_" + name + ( rtf ? ".rtf" : ".txt" ) );
		try {
			// Writes with the default options, so an existing file is replaced. The folder must
			// already exist, or the IOException comes back wrapped in a BaseException.
			Files.writeString( file, content, StandardCharsets.UTF_8 );
		} catch( IOException ex ) {
			throw new BaseException( ex );
		}
		View result = new View( application );
		result.setDocument( input );
		result.setCaption( file.toString() );
		// Non-interactive callers get the view in the result without it being shown.
		if( interactive ) {
			application.show( result );
		}
		return new ChartResult( result );
	}

	private String caption( String english, String german ) {
		// The German text is the caption key under "Report", not the shown text.
		return international ? english : application.getCaption( "Report", german );
	}

	public static String rtfText( String text ) {
		StringBuilder rtf = new StringBuilder();
		for( char c : text.toCharArray() ) {
			if( c == '\\' || c == '{' || c == '}' ) {
				rtf.append( '\\' ).append( c );
			} else if( c == '\t' ) {
				rtf.append( "\\tab " );
			} else if( c == '\n' ) {
				rtf.append( "\\par\n" );
			} else if( c > 127 ) {
				rtf.append( "\\u" ).append( (int) (short) c ).append( '?' );
			} else {
				rtf.append( c );
			}
		}
		return rtf.toString();
	}

	/** The times tracked on the project's jobs in the parameters' period (open where Start or End is missing), by day. */
	private List<Document> trackedTimes( Document project, Document parameters ) {
		List<Document> timeBits = AbstractProjectsChart.timeBits( project, parameters.dateTimeValue( "Start" ), parameters.dateTimeValue( "End" ) );
		// Sorts the list in place, so timeBits must return a mutable list. The sort is stable, so
		// times on the same day keep their order.
		timeBits.sort( Comparator.comparing( timeBit -> timeBit.dateValue( "Date" ).getTime() ) );
		return timeBits;
	}

	@Override
	public ReportSelection getReportSelection( DocumentBasedChartParameters parameters ) {
		return new ReportSelection();
	}

	@Override
	public boolean isDesigneableReport() {
		return true;
	}
}
