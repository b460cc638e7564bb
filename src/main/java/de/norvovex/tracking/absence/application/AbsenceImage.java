package de.norvovex.tracking.absence.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.util.BaseIOException;

import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttImage;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The chart of the absence application as a PNG image: a row for each kind of absence with its
 * caption and the absent days from the model's start to its end as bars (a half day as half a
 * bar), weekends shaded and today marked.
 */
public class AbsenceImage implements GanttImage {

	private static final int CAPTION_WIDTH = 160;

	private final Application application;
	private final AbsenceGanttDialogModel model;
	private final List<GanttRow> rows;
	private File file;

	public AbsenceImage( Projectile projectile, Application application, AbsenceGanttDialogModel model, List<GanttRow> rows ) {
		this.application = application;
		this.model = model;
		this.rows = rows;
	}

	/** Draws the chart into a new image file. */
	@Override
	public void drawGantt() throws BaseIOException {
		// At least 8 pixels a line, and room for the captions plus 10. An unset model (0 and 0)
		// still gives a drawable image.
		int lineHeight = Math.max( model.getLineHeight(), 8 );
		int width = Math.max( model.getWidth(), CAPTION_WIDTH + 10 );
		// The top line holds no row; weekend shading and bars start below it, while today's mark
		// runs through it.
		int height = ( rows.size() + 1 ) * lineHeight;
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
		Graphics2D graphics = image.createGraphics();
		graphics.setColor( Color.WHITE );
		graphics.fillRect( 0, 0, width, height );
		Calendar day = midnight( model.getStart() );
		// Days are counted inclusively. For example, start and end on the same day give 1, and a
		// Monday to the following Monday give 7 + 1 = 8. An end before the start still gives 1.
		long days = Math.max( 1, ( model.getEnd().getTime() - model.getStart().getTime() ) / 86400000L + 1 );
		// For example, a width of 960 leaves 800 pixels over 8 days, which is 100 each.
		double dayWidth = ( width - CAPTION_WIDTH ) / (double) days;
		for( int d = 0; d < days; d++, day.add( Calendar.DAY_OF_MONTH, 1 ) ) {
			// Each x is truncated from d * dayWidth, so rounding does not add up across days.
			int x = CAPTION_WIDTH + (int) ( d * dayWidth );
			int weekday = day.get( Calendar.DAY_OF_WEEK );
			if( weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ) {
				graphics.setColor( Color.LIGHT_GRAY );
				// The width is rounded up so neighbouring weekend days leave no gap.
				graphics.fillRect( x, lineHeight, (int) Math.ceil( dayWidth ), height - lineHeight );
			}
			// Both sides are at local midnight, so today matches whatever its time of day.
			if( day.getTime().equals( midnight( model.getToday() ).getTime() ) ) {
				graphics.setColor( Color.RED );
				graphics.drawLine( x, 0, x, height );
			}
			for( int r = 0; r < rows.size(); r++ ) {
				// Every row must be an AbsenceGanttRow.
				WorkingTime absence = ( (AbsenceGanttRow) rows.get( r ) ).getAbsences().get( day.getTime() );
				if( absence != null ) {
					int y = ( r + 1 ) * lineHeight + 2;
					int barHeight = lineHeight - 4;
					graphics.setColor( Color.BLUE );
					// Bars are at least a pixel wide when days are narrower. A half day fills the
					// upper half of the bar.
					graphics.fillRect( x, y, Math.max( 1, (int) dayWidth ), AbsenceGanttRow.isHalfDay( absence ) ? barHeight / 2 : barHeight );
				}
			}
		}
		graphics.setColor( Color.BLACK );
		for( int r = 0; r < rows.size(); r++ ) {
			// The baseline is 3 pixels above the bottom of the row's line.
			graphics.drawString( ( (AbsenceGanttRow) rows.get( r ) ).getCaption(), 2, ( r + 2 ) * lineHeight - 3 );
		}
		graphics.dispose();
		try {
			// Each draw makes a new temporary file, removed when the JVM exits. getFile stays null
			// until then.
			file = File.createTempFile( "absences", ".png" );
			file.deleteOnExit();
			ImageIO.write( image, "png", file );
		} catch( IOException ex ) {
			throw new BaseIOException( ex );
		}
	}

	private static Calendar midnight( Date date ) {
		Calendar day = Calendar.getInstance();
		day.setTime( date );
		day.set( Calendar.HOUR_OF_DAY, 0 );
		day.set( Calendar.MINUTE, 0 );
		day.set( Calendar.SECOND, 0 );
		day.set( Calendar.MILLISECOND, 0 );
		return day;
	}

	@Override
	public File getFile() {
		return file;
	}
}
