package de.norvovex.project;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

public abstract class ProjectDependantImpl extends BusinessObjectImpl implements ProjectDependant {

  public ProjectDependantImpl( Document bobData ){
    super( bobData );
  }

  @Override
  public abstract Project getProject();

  @Override
  public boolean createRights( boolean save ) throws DatastoreException, ApplicationException{
    AccessManager accessManager = application.getAccessManager();
    String clientId = application.getClientId();
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

    Project project = getProject();
    if( project != null ){
      AccessUtils.assureGroup(accessManager,clientId, project.getProjectManagerGroupName());
      AccessUtils.assureGroup(accessManager,clientId, project.getProjectTeamGroupName());

      // access is expected to hold at least two entries: relatives at index 0 and friends at index
      // 1.
      Integer[] access = projectile.getAccessIDs(project.getBobData());

      IndividualAccessRights bobData_ar =
        new IndividualAccessRights( AccessManager.getRights( bobData, true) );

      boolean changes = false;
      if(!bobData_ar.getRelatives().equals(access[0]) ){
        bobData_ar.setRelatives(access[0]);
        changes = true;
      }
      if(!bobData_ar.getFriends().equals(access[1]) ){
        bobData_ar.setFriends(access[1]);
        changes = true;
      }
      if(changes){
        bobData.setAccessRights(bobData_ar);
        if(save){
          try{
            // A failed save is logged and not rethrown, so true can be returned even when nothing
            // was persisted.
            bobData.save( true );
          }
          catch( ApplicationException ex ){
            application.log(ex);
          }
        }
        return changes;
      }
    }
    // Also reached when there is no project, which leaves the rights unchanged.
    return false;
  }

}
