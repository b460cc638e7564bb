package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * Base of the business objects: wraps a document and the application it lives in.
 */
public abstract class BusinessObjectImpl {

  protected Document bobData;
  protected Application application;

  public BusinessObjectImpl( Document bobData ){
    this.bobData = bobData;
    this.application = bobData == null ? null : bobData.getApplication();
  }

  public Document getBobData(){
    return bobData;
  }

}
