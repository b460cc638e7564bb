package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class OrderToRelease extends DirectProjectDependant{

  protected Document document;
  /**
   * Orders keep their project link in ProjectMaterials, not Project.
   */
  private String projectFieldName = "ProjectMaterials";

  public OrderToRelease( Document document ){
    super( document );
    this.document = document;
  }


	@Override
	public Project getProject(){
    // An empty project link is an accepted "no project" only for subtypes that implement
    // MaybeProjectIndependent. Otherwise the link is followed anyway, so how an empty link behaves
    // depends on followLink.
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
