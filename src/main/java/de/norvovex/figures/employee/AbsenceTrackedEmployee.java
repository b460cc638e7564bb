package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.List;

/**
 * Hours the employee was absent in the window: its working times that are no presence, left out
 * those only applied for, denied or scheduled.
 */
public class AbsenceTrackedEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.ABSENCE;
	public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// The conditions are gathered in a list because the number of preliminary types comes from
		// WorkingTimeType. The working time must meet every condition.
		List<QueryExpression> expressions = new ArrayList<QueryExpression>();
		expressions.add( is( "Employee", ask.document ) );
		// Both kinds of presence are left out, the planned one as well as the actual one.
		expressions.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) ) );
		expressions.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );
		// The applied-for, denied and scheduled types come from getAllPreliminary(), so a type
		// added there drops out here without any change to this code.
		for( WorkingTimeType type : WorkingTimeType.getAllPreliminary() ) {
			expressions.add( Query.exp( "Presence", "!=", new Value( type.toString() ) ) );
		}
		// The durations are summed over working times dated in the window.
		return new Value( sum( documents( ask, "WorkingTime", "Date", expressions.toArray( new QueryExpression[0] ) ), "Duration" ) );
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
