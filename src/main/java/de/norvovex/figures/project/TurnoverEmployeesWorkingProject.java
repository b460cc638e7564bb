package de.norvovex.figures.project;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracked turnover of the project per employee who tracked time on it.
 */
public class TurnoverEmployeesWorkingProject extends AbstractProjectSumFigure {

	public static final FigureType TYPE = ProjectileFigureType.TURNOVER_EMPLOYEES;
	public static final FigureSource SOURCE = ProjectileFigureSource.WORKING;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

	@Override
	public FigureId getFigureId() {
		return ID;
	}

	@Override
	protected Value value( Span span ) throws DatastoreException {
		Set<String> employees = new HashSet<>();
		for( Document job : span.jobs() ) {
			for( Document bit : span.bits( job ) ) {
				Value employee = bit.getValue( "Employee" ).isNull() ? job.getValue( "Employee" ) : bit.getValue( "Employee" );
				employees.add( employee.isNull() ? "" : employee.documentLinkValue().getId() );
			}
		}
		return new Value( employees.isEmpty() ? 0 : span.figure( TurnoverTrackedProject.ID ) / employees.size() );
	}
}
