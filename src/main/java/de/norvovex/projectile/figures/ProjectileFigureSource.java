package de.norvovex.projectile.figures;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ProgrammingConstants;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;

/**
 * Closed set of figure sources: figures from tracked values or from chargeable values. The
 * component instance offers their names as the server collection COLLECTION_NAME.
 */
public class ProjectileFigureSource implements ProgrammingConstants, FigureSource {

	public static final String COLLECTION_NAME = "ProjectileFigureSource";
	public static final ProjectileFigureSource TRACKED = new ProjectileFigureSource( "Tracked" );
	public static final ProjectileFigureSource CHARGEABLE = new ProjectileFigureSource( "Chargeable" );

	private final String name;

	private ProjectileFigureSource( String name ) {
		this.name = name;
	}

	public ProjectileFigureSource( ServerCollectionManager serverCollectionManager ) {
		this.name = null;
		SimpleServerCollection collection = new SimpleServerCollection( serverCollectionManager, COLLECTION_NAME );
		collection.add( new Value( TRACKED.name ) );
		collection.add( new Value( CHARGEABLE.name ) );
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public void start() {}
	public void stop() {}
}
