package de.norvovex.modules.ilv;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Internal service charging (ILV): internal billing between units, reckoned in man-days.
 */
public class ILVUtils {

	/** Hours of one man-day. */
	public static final double HOURS_PER_DAY = 8;

	/**
	 * A new line charging internal effort takes the effort key of its source (EffortKey: which
	 * internal effort it is charged as), where both have one and the line has none yet.
	 */
	public static void setEffortKey( Document line ) {
		if( !line.hasValue( "EffortKey" ) || !line.getValue( "EffortKey" ).isNull() || line.getValue( "Source" ).isNull() ) {
			return;
		}
		try {
			Document source = line.followLink( "Source", false );
			if( source != null && source.hasValue( "EffortKey" ) ) {
				line.setValue( "EffortKey", source.getValue( "EffortKey" ) );
			}
		} catch( DataNotFoundException | AccessException ex ) {
			line.getApplication().log( ex );
		}
	}

}
