package de.norvovex.views;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class FrontendListener_PlanProjectPlanning extends DefaultViewActionListener {

	/**
	 * Views opened without a document get no rights adjustment.
	 */
	public void beforeViewCreation(ActionEvent actionEvent, View view) {
		Document document = view.getDocument();
		if(document != null){
			setBaselineRights(document);
		}
	}
	
	/**
	 * Copies the relatives and friends access IDs of the baseline source project onto this
	 * planning document, saving only when one of them differs.
	 */
	private void setBaselineRights(Document document){
		Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		try {
			// Only documents with a baseline source project are touched; others keep their rights.
			if(!document.getLinked("PlanJob.BaselineSource.Project", false).isNull()){
				Document originalProject = application.load(document.getLinked("PlanJob.BaselineSource.Project", false).documentLinkValue());
				
				//Set rights of project
				Integer[] access = projectile.getAccessIDs(originalProject);
				// access[0] holds relatives and access[1] friends, matching the setters used
				// below.
				IndividualAccessRights accessRights = AccessManager.getRights(document, true);
				boolean changes = false;
				if(!accessRights.getRelatives().equals(access[0])){
					accessRights.setRelatives(access[0]);
					changes = true;
				}
				if(!accessRights.getFriends().equals(access[1])){
					accessRights.setFriends(access[1]);
					changes = true;
				}
				// Saving only on change avoids a write each time the view opens.
				if(changes){
					document.setAccessRights(accessRights);
					document.save(true);
				}
			}
		} catch (ApplicationException ex) {
			application.log(ex);
		} catch (DatastoreException e) {
			application.log( e );
		}
	}
  
}
