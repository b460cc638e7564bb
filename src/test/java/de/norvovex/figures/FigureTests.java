package de.norvovex.figures;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Date;

/** What the figure tests share: the documents they store (a type and its field values in pairs) and the figures they ask. */
public class FigureTests {

	/** The figure of the document for a month of 2026 (a period or accumulated), or for all time (total). */
	public static Value figure( FigureId id, Document document, FigureRange range, int month, boolean flat ) {
		// The month ends one millisecond before the first of the next, so its whole last day is
		// inside. The month is not read for TOTAL.
		FigureParam param = range == FigureRange.TOTAL ? BasicParam.total( document, flat ) : new BasicParam( document, range,
			TimeInterval.MONTHLY, new DateTime( 2026, month, 1 ).getTime(), new Date( new DateTime( 2026, month + 1, 1 ).getTime().getTime() - 1 ),
			flat );
		return Server.getServer().getComponentOfType( FiguresManager.class ).getFigure( "0", id, param, new FigureAgeDefinition( 0 ), true )
			.getValue().getValue();
	}

	/** A new document of the type with the values, not yet saved. */
	public static Document create( Application application, String type, Object... values ) throws Exception {
		// The document is not saved. The values are field names and values in pairs.
		Document document = application.createDocument( type );
		TestServer.setValues( document, values );
		return document;
	}

	/** A new document of the type with the values, saved. */
	public static Document save( Application application, String type, Object... values ) throws Exception {
		Document document = create( application, type, values );
		TestServer.save( document );
		return document;
	}
}
