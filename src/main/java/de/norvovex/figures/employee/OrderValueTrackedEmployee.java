package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * Order value of the main projects the employee leads, subprojects included.
 */
public class OrderValueTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.ORDER_VALUE;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// Only projects without a ParentProject are taken. Per the class comment, the project
		// figure already includes subprojects, so selecting them too would count them twice. No
		// date field is passed here.
		return new Value( sumFigures( ask, documents( ask, "Project", null, is( "ProjectLeader", ask.document ),
				Query.exp( "ParentProject", "=", new Value( Value.DOCUMENT_LINK ) ) ), new SimpleFigureId( TYPE, SOURCE, "Project" ) ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
