package de.norvovex.figures.customer;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.figures.AbstractFigure;

/**
 * Base of the figures of a customer: most sum the figure of the customer's main projects, which
 * count their subprojects in unless asked flat.
 */
public abstract class AbstractCustomerFigure extends AbstractFigure {

	/** The customer's projects that are no subprojects. */
	protected static CollectionDocument projects( Ask ask ) {
		// Only projects with an empty ParentProject link are taken. Subprojects enter through
		// their main project's figure, so taking them here too would count them twice.
		return documents( ask, "Project", null, is( "Customer", ask.document ),
				Query.exp( "ParentProject", "=", new Value( Value.DOCUMENT_LINK ) ) );
	}

	/** The project figure of type and source summed over the customer's projects. */
	protected static Value sumProjects( Ask ask, FigureType type, FigureSource source ) {
		// Each project figure is looked up by the project id of the same type and source.
		return new Value( sumFigures( ask, projects( ask ), new SimpleFigureId( type, source, "Project" ) ) );
	}
}
