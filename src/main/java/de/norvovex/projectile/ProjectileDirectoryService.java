package de.norvovex.projectile;

import com.infodesire.v20.access.User;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Joins the employees to their users of the rights store ("User" documents linking the Employee).
 */
public class ProjectileDirectoryService {

	/** The user of the employee; null when the employee has none. */
	public static User getUserIdForEmployee( Document employee ) {
		// Any number of User documents may link the employee; only the first one found counts, and
		// none gives null.
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		CollectionDocument users = employee.getApplication().performQuery( query );
		return users.getDocumentCount() == 0 ? null : new User( users.getDocument( 0 ) );
	}
}
