package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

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

  /**
   * The project's jobs ("Jobs"); deep adds the jobs of its subprojects ("Subprojects") down the
   * tree. Jobs that can't be read are left out.
   */
  public CollectionDocument getJobs( boolean deep, boolean useAccessRights ){
    Application application = bobData.getApplication();
    CollectionDocument jobs = new CollectionDocument( application );
    for( Value jobLink : bobData.collectionValue( "Jobs" ) ){
      try {
        jobs.addDocument( application.getDocument( jobLink.documentLinkValue() ) );
      } catch( DatastoreException | AccessException ex ){
        application.log( ex );
      }
    }
    if( deep ){
      for( Value projectLink : bobData.collectionValue( "Subprojects" ) ){
        try {
          Project subProject = new Project( application.getDocument( projectLink.documentLinkValue() ) );
          jobs.getDocuments().addAll( subProject.getJobs( deep, useAccessRights ).getDocuments() );
        } catch( DatastoreException | AccessException ex ){
          application.log( ex );
        }
      }
    }
    return jobs;
  }

  /** The access group of the project's managers, named after the project. */
  public String getProjectManagerGroupName(){
    return "ProjectManagers_" + bobData.getId();
  }

  /** The access group of the project's team, named after the project. */
  public String getProjectTeamGroupName(){
    return "ProjectTeam_" + bobData.getId();
  }

}
