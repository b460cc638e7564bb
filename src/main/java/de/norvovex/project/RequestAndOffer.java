package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class RequestAndOffer extends DirectProjectDependant{
  protected Document document;
  /**
   * Same convention as OrderToRelease: the project link is stored in ProjectMaterials.
   */
  private String projectFieldName = "ProjectMaterials";

  public RequestAndOffer( Document document ){
    super( document );
    this.document = document;
  }

	
	@Override
	public Project getProject(){
    // Empty links count as "no project" only for MaybeProjectIndependent subtypes.
    if( bobData.getValue(projectFieldName).isNull() && this instanceof MaybeProjectIndependent){
      return null;
    }
    else{
      Document project;
      try{
        project = bobData.followLink(projectFieldName,false);
        return project != null ? new Project( project ) : null;
      }
      catch( AccessException ex ){ //mögliche AccessException occur NULL
        return null;
      }
      catch( DataNotFoundException ex ){ //mögliche Exception fatal
        throw new RuntimeException( "Broken link from '" + bobData + "' via" + " " + projectFieldName + " "+bobData.getValue( projectFieldName ) );
      }
    }
  }

}
