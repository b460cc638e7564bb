package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class JobPlanning extends ProjectDependantImpl{

  public JobPlanning( Document bobData ){
    super( bobData );
  }


  /**
   * The project is reached indirectly via Job. No Job means no project; a denied hop also yields
   * null, and a broken hop on either link throws.
   */
  @Override
   public Project getProject(){
     if( !bobData.getValue( "Job" ).isNull() ){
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
