package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * A project document and the access groups of its managers and its team.
 */
public class Project extends BusinessObjectImpl {

  public Project( Document bobData ){
    super( bobData );
  }

  public Document getDocument(){
    return bobData;
  }

  /** The access group of the project's managers, named after the project. */
  public String getProjectManagerGroupName(){
    return "ProjectManagers_" + bobData.getId();
  }

  /** The project at the top of the ParentProject chain; the project itself if it has no parent. */
  public Document getTopProject() throws DataNotFoundException, AccessException{
    Document top = bobData;
    while( !top.getValue( "ParentProject" ).isNull() ){
      top = top.followLink( "ParentProject", false );
    }
    return top;
  }

  /** The access group of the project's team, named after the project. */
  public String getProjectTeamGroupName(){
    return "ProjectTeam_" + bobData.getId();
  }

}
