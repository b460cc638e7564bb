package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class ProjectPlanning extends ProjectDependantImpl{

  public ProjectPlanning( Document bobData ){
    super( bobData );
  }


  @Override
   public Project getProject(){
    if( !bobData.getValue( "Job").isNull() ){
      Document project;
      try{
        Document value = bobData.followLink( "Job" , false );
        if( value == null  ){
          return null;
        }
        else{
          project = value.followLink( "Project" , false );
          return project != null ? new Project( project ) : null;
        }
      }
      catch( AccessException ex ){ //mögliche AccessException occur NULL
        return null;
      }
      catch( DataNotFoundException ex ){ //mögliche Exception fatal
        throw new RuntimeException( "Broken link from '" + bobData + "' via" + " Job.Project" );
      }
    }
    else{
      return null;
    }
  }
}
