package de.norvovex.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

/**
 * A milestone of a project, which it holds in its Project field, and its checks.
 */
public class Milestone extends DirectProjectDependant {

  public Milestone( Document bobData ){
    super( bobData );
  }

  /** Holds no checks of a change; it always accepts. */
  public boolean acceptChange(){
    return true;
  }

  /** The milestone's project document, null without a project. */
  public Document getProjectDocument(){
    Project project = getProject();
    return project == null ? null : project.getBobData();
  }

  /**
   * Merges the host's checks of the document with the validity it already has; false, with the
   * merged validity stored on the document, when either found something.
   */
  public boolean valid(){
    DocumentValidity validity = new DocumentValidator().validate( bobData );
    acceptChange();
    if( validity == null ){
      validity = bobData.getValidity();
    }
    else{
      validity.add( bobData.getValidity() );
    }
    if( validity != null ){
      bobData.setValidity( validity );
      return false;
    }
    return true;
  }

}
