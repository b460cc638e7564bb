// Stand-in for the host framework (com.infodesire), which can't be had: what the host's controlling
// drill-down asks of the application: the values of a dimension, restricting by them, and figures.
package com.infodesire.v20.controlling.drill;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.gui.DrillNode;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.figures.exceptions.InvalidIdException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface DrillBackend {

	void addDimensions( DrillNode rootNode );

	Collection getAll( Application application, Drilling context, Restriction restriction, DrillDimension dimension )
		throws DataNotFoundException;

	byte getDimensionType( DrillDimension dimension );

	Value getFigure( Restriction restriction, FigureRequest request, FigureRange range, TimeInterval interval, Date start,
		Date end, FigureAgeDefinition age ) throws DataNotFoundException, InvalidIdException;

	byte getFigureType( FigureRequest request );

	void print( Drilling context, Restriction restriction, List figures ) throws Exception;

	Restriction restrict( Drilling context, Restriction restriction, DrillDimension dimension, Collection values );
}
