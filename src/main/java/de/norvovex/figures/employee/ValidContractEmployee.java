package de.norvovex.figures.employee;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;

import de.norvovex.pmkernel.Employee;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

/**
 * The employee's contract valid at the end of the window (or now); empty when none.
 */
public class ValidContractEmployee extends AbstractEmployeeFigure {

	public static final FigureType TYPE = ProjectileFigureType.CONTRACT;
	public static final FigureSource SOURCE = ProjectileFigureSource.VALID;
	public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Employee" );

	@Override
	protected Value value( Ask ask ) {
		// ONLY_SUITABLE restricts which contract is found. With no match, an empty document link
		// is returned instead of null.
		Document contract = contract( ask, Employee.FindContract.ONLY_SUITABLE );
		return contract == null ? new Value( Value.DOCUMENT_LINK ) : new Value( contract.createDocumentLink() );
	}

	@Override
	protected Value initial() {
		return new Value();
	}

	@Override
	public FigureId getFigureId() {
		return ID;
	}
}
