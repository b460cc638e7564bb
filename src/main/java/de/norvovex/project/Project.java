package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;

import de.norvovex.pmkernel.cache.ComputationCache;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * A project document and the access groups of its managers and its team.
 */
public class Project extends BusinessObjectImpl {

  public Project( Document bobData ){
    super( bobData );
  }

  /**
   * The documents of the type booked on the project (with deep on its subprojects too) that meet
   * the expressions of both lists; a null list adds none.
   */
  public CollectionDocument getActualOfType( boolean deep, boolean accessControl, String type ){
    return getActualOfType( deep, accessControl, type, null, null );
  }

  public CollectionDocument getActualOfType( boolean deep, boolean accessControl, String type,
      java.util.List projectExpressions, java.util.List expressions ){
    java.util.List<Document> projects = new java.util.ArrayList<>();
    projects.add( bobData );
    if( deep ){
      try{
        projects.addAll( getSubprojects( true, accessControl ).getDocuments() );
      }
      catch( DataNotFoundException | AccessException ex ){
        bobData.getApplication().log( ex );
      }
    }
    CollectionDocument result = new CollectionDocument( bobData.getApplication() );
    for( Document project : projects ){
      Query query = Query.create( accessControl, type );
      query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
      for( java.util.List list : new java.util.List[] { projectExpressions, expressions } ){
        if( list != null ){
          for( Object expression : list ){
            query.add( (QueryExpression) expression );
          }
        }
      }
      result.getDocuments().addAll( bobData.getApplication().perform( query ).getDocuments() );
    }
    return result;
  }

  public Document getDocument(){
    return bobData;
  }

  /** The jobs of the project, with deep those of all its subprojects too. */
  public CollectionDocument getJobs( boolean deep, boolean accessControl ){
    CollectionDocument jobs = jobsOf( bobData, accessControl );
    if( deep ){
      try{
        for( Document subproject : getSubprojects( true, accessControl ) ){
          jobs.getDocuments().addAll( jobsOf( subproject, accessControl ).getDocuments() );
        }
      }
      catch( DataNotFoundException | AccessException ex ){
        bobData.getApplication().log( ex );
      }
    }
    return jobs;
  }

  /** The jobs of the project as getJobs( deep, accessControl ); the project keeps no cache to read them from. */
  public CollectionDocument getJobs( boolean deep, boolean accessControl, boolean cached ){
    return getJobs( deep, accessControl );
  }

  /** The jobs listed in the project's "Jobs", then those naming it in their "Project"; unreadable ones are left out. */
  private static CollectionDocument jobsOf( Document project, boolean accessControl ){
    Application application = project.getApplication();
    CollectionDocument jobs = new CollectionDocument( application );
    java.util.Set<String> ids = new java.util.HashSet<>();
    for( Value jobLink : project.collectionValue( "Jobs" ) ){
      try{
        Document job = application.getDocument( jobLink.documentLinkValue() );
        if( ids.add( job.getId() ) ){
          jobs.addDocument( job );
        }
      }
      catch( DatastoreException | AccessException ex ){
        application.log( ex );
      }
    }
    Query query = Query.create( accessControl, "Job" );
    query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
    for( Document job : application.perform( query ).getDocuments() ){
      if( ids.add( job.getId() ) ){
        jobs.addDocument( job );
      }
    }
    return jobs;
  }

  /**
   * Tells that the project changed, e.g. by a new state of its work: with save, saving it makes
   * it compute its data anew; a project that can't be saved is logged. The other flags and the
   * cache of the planning kernel change nothing here.
   */
  public void hasChanged( boolean deep, ComputationCache cache, boolean notify, boolean save ){
    hasChanged( deep, false, cache, notify, save );
  }

  public void hasChanged( boolean deep, boolean force, ComputationCache cache, boolean notify, boolean save ){
    if( !save ){
      return;
    }
    try{
      bobData.save( true );
    }
    catch( DatastoreException | ApplicationException ex ){
      bobData.getApplication().log( ex );
    }
  }

  /** The parent project (ParentProject); null for a top project or a parent that can't be read. */
  public Document getParent( boolean accessControl ){
    try{
      return bobData.followLink( "ParentProject", accessControl );
    }
    catch( DataNotFoundException | AccessException ex ){
      bobData.getApplication().log( ex );
      return null;
    }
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

  /** The project's managers, links to employees. */
  public ValueList getProjectManagers(){
    return bobData.collectionValue( "ProjectManagers" );
  }

  /** The access group of the project's team, named after the project. */
  public String getProjectTeamGroupName(){
    return "ProjectTeam_" + bobData.getId();
  }

  /** The project's own price of the employee (ProjectwiseExternalPrice of the employee's key); null when it has none. */
  public Document getProjectWiseExternalPrice( String employeeKey, ComputationCache cache ){
    return wiseDocument( bobData, "ProjectwiseExternalPrice", "Project", "Employee", employeeKey );
  }

  /** The project's own prices of the occupation (ProjectwiseOccupation of the occupation's key); null when it has none. */
  public Document getProjectWiseOccupation( String occupationKey, ComputationCache cache ){
    return wiseDocument( bobData, "ProjectwiseOccupation", "Project", "Occupation", occupationKey );
  }

  /** The projects below this one (not itself), with deep those at every level. */
  public CollectionDocument getSubprojects( boolean deep, boolean accessControl ) throws DataNotFoundException, AccessException{
    Query query = Query.create( accessControl, "Project" );
    query.add( Query.exp( "ParentProject", "=", new Value( bobData.createDocumentLink() ) ) );
    CollectionDocument subprojects = bobData.getApplication().perform( query );
    if( deep ){
      for( Document subproject : subprojects.getDocuments().toArray( new Document[0] ) ){
        subprojects.getDocuments().addAll( new Project( subproject ).getSubprojects( true, accessControl ).getDocuments() );
      }
    }
    return subprojects;
  }

  /**
   * Recalculates the assessment data of the linked project: saving it makes it compute them anew.
   * A project the user may not read is refused with an ApplicationException.
   */
  public static void updateAssessmentData( DocumentLink project, Application application ) throws DatastoreException, ApplicationException{
    try{
      application.getDocument( project ).save( true );
    }
    catch( AccessException ex ){
      throw new ApplicationException( "No access to " + project, ex );
    }
  }

  /** The first document of the type whose owner field links the owner and whose link field leads to the key; null if none. */
  static Document wiseDocument( Document owner, String type, String ownerField, String linkField, String key ){
    Application application = owner.getApplication();
    Query query = Query.create( false, type );
    query.add( Query.exp( ownerField, "=", new Value( owner.createDocumentLink() ) ) );
    for( Document document : application.perform( query ) ){
      DocumentLink link = document.documentLinkValue( linkField );
      try{
        if( link != null && key != null && key.equals( Links.getFirstKey( application, link ) ) ){
          return document;
        }
      }
      catch( DataNotFoundException ex ){
        application.log( ex );
      }
    }
    return null;
  }
}
