package de.norvovex.intro.plugins;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.portal.PortalView;
import com.infodesire.v20.gui.portal.PortletConfig;
import com.infodesire.v20.intro.my.impl.ListPortlet;

import de.norvovex.projectile.Projectile;

/**
 * Lists the projects that the current user manages, shown read-only.
 */
public class MyProjectsPortlet extends ListPortlet {

	public MyProjectsPortlet( Application application,
                              PortalView portalView,
                              PortletConfig portletConfig ) {

		super( application, portalView, portletConfig );
		getDocument().setProperty( "List", "AllowedDocumentType", "Project");
		getDocument().setProperty( "List", FieldProperty.ForceReadOnlyList, new Value(true) );
	}

	@Override
	protected ValueList getListData() {
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		Document employee = projectile.getUser();

		Query query = Query.create( false, "Project" );
		// Filters on ParentProject equal to byte value 8, as stored in the datastore.
		query.add(Query.exp( "ParentProject", "=", new Value((byte) 8)));
		// Contains matches projects where the user's link is one of several managers.
		query.add(Query.exp( "ProjectManagers", "contains", 
                new Value( employee.createDocumentLink() ) ));
	    
		return application.perform( query, application.getDefaultDatastore() ).getCollection();
	}

	@Override
	public String getTitle() {
		return application.getCaption( "Intro", "My projects" );
		
		
	}

	@Override
	public String getExtraConfig() {
		return null;
	}



}
