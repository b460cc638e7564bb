package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

/**
 * Base of the business objects: wraps a document and the application it lives in.
 */
public abstract class BusinessObjectImpl {

  protected Document bobData;
  protected Application application;

  public BusinessObjectImpl( Document bobData ){
    this.bobData = bobData;
    // Without a document the application stays null.
    this.application = bobData == null ? null : bobData.getApplication();
  }

  /** Holds no checks of a change; it always accepts. */
  public boolean acceptChange(){
    return true;
  }

  public Document getBobData(){
    return bobData;
  }

  /**
   * Merges the host's checks of the document with the validity it already has; false, with the
   * merged validity stored on the document, when either found something.
   */
  public boolean valid(){
    DocumentValidity validity = new DocumentValidator().validate( bobData );
    acceptChange();
    // When the validator finds nothing, the validity already on the document decides alone.
    if( validity == null ){
      validity = bobData.getValidity();
    }
    else{
      validity.add( bobData.getValidity() );
    }
    // Any validity left, from either source, makes the document invalid and is stored on it.
    if( validity != null ){
      bobData.setValidity( validity );
      return false;
    }
    return true;
  }

}
