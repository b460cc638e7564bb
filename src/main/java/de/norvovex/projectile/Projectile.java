package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.document.Document;

import de.norvovex.project.printing.PrintingSettings;

/**
 * The central component of the project: views and listeners fetch it with
 * application.getComponentOfType( Projectile.class ).
 */
public interface Projectile extends Component {

	/** The ids of the project's access groups: its managers (relatives) first, its team (friends) second. */
	Integer[] getAccessIDs( Document project );

	/** Number of user licences; 0 means the number of users is not checked. */
	int getAmountLicenses();

	/** Number of licensed top projects; 0 means the number is not checked. */
	int getAmountTopProjects();

	Application getApplication();

	/** The printing settings as configured now. */
	PrintingSettings getPrintingSettings();
	/** The customization settings of the name (realm), e.g. "Projectile". */
	Document getCustomization( String name );
	/** The installation's configuration, its stored Config document; null while none is stored. */
	ConfigDocument getConfig();

	/** The employee of the user working in the application; null where no user works (the server's own). */
	Document getUser();

}
