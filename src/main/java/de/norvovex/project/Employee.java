package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Helpers for employee documents.
 */
public class Employee {

	/**
	 * Brings the employee's user of the rights store (a "User" document: Login, Name, Employee,
	 * DescriptiveName) up to date with the employee: login, short name and first and last name.
	 * A user is created only with force; without it an employee without a user is left so.
	 */
	public static void updateRightsUser( Document employee, boolean force ) throws DatastoreException {
		Application application = employee.getApplication();
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		CollectionDocument users = application.performQuery( query );
		Document user;
		if( users.getDocumentCount() > 0 ) {
			user = users.getDocument( 0 );
		} else if( force ) {
			user = new Document( application, "User" );
			user.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		} else {
			return;
		}
		user.setValue( "Login", employee.getValue( "Login" ) );
		user.setValue( "Name", employee.getValue( "Employee" ) );
		user.setValue( "DescriptiveName", new Value( ( employee.stringValue( "FirstName" ) + " " + employee.stringValue( "Name" ) ).trim() ) );
		user.save();
	}
}
