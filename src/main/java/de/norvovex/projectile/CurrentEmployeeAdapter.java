package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.document.EmployeeDocument;

/**
 * Hands views the employee of the user working in the application, fetched from the
 * application as a component.
 */
public class CurrentEmployeeAdapter implements ApplicationComponent {

	private final Application application;

	public CurrentEmployeeAdapter( Application application ) {
		this.application = application;
	}

	/** The employee of the application's user; null where no user works. */
	public Employee getEmployee() {
		// Asked of the Projectile component at each call, so a change of user shows at once.
		Document employee = application.getComponentOfType( Projectile.class ).getUser();
		return employee == null ? null : new EmployeeDocument( employee );
	}
}
