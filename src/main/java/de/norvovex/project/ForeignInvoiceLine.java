package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;

public class ForeignInvoiceLine extends ProjectDependantImpl implements HeaderDependant{

  public ForeignInvoiceLine( Document bobData ){
    super( bobData );
  }

  /**
   * Reads the stored internal amount; what the accessor returns for a missing value is left to the
   * document.
   */
  public double getAmountInternal(){
    return bobData.doubleValue( "AmountInternal");
  }

  /**
   * A missing CashUp value counts as false rather than failing.
   */
  public boolean isCashUp(){
      boolean cashUp = false;
      Value cashUpSet = bobData.getValue( "CashUp" );
      if( cashUpSet != null ){
          cashUp= cashUpSet.booleanValue();
      }
      return cashUp;
  }

  /**
   * Resolves the Cost link. Returns null when the field is absent or empty, and also when access
   * is denied or the target is gone, because handleException receives those errors instead of the
   * caller.
   */
  public Document getCost(){
    Value value = bobData.getValue( "Cost" );
    if( value == null || value.isNull() ){
      return null;
    }
    else{
      DocumentLink documentLink = value.documentLinkValue();
      Document document = null;
      Application application = bobData.getApplication();
      try{
        document = application.getDocument( documentLink );
      }
      catch( AccessException ex ){
        application.handleException( ex );
      }
      catch( DataNotFoundException ex ){
        application.handleException( ex );
      }
      return document;
    }
  }

  @Override
  public Header getHeader(){
    Document foreignInvoice = getInvoice();
    if( foreignInvoice == null ){
      return null;
    }
    else{
      return new ForeignInvoice( foreignInvoice );
    }
  }
  /**
   * Same resolution pattern as getCost: null for an unset link, and access or not-found errors go
   * to handleException rather than propagating.
   */
  public Document getInvoice(){
    Value value = bobData.getValue( "Invoice" );
    if( value == null || value.isNull() ){
      return null;
    }
    else{
      DocumentLink documentLink = value.documentLinkValue();
      Document document = null;
      Application application = bobData.getApplication();
      try{
        document = application.getDocument( documentLink );
      }
      catch( AccessException ex ){
        application.handleException( ex );
      }
      catch( DataNotFoundException ex ){
        application.handleException( ex );
      }
      return document;
    }
  }


  @Override
  public Document getDocument(){
    return bobData;
  }


  /**
   * followLinks is called with flag arguments the other dependants reuse unchanged. Denied access
   * yields no project, but a dangling Project link is treated as fatal.
   */
  @Override
  public Project getProject(){
    Document project;

    try{
      project = bobData.followLinks( "Project", false, false, true, false );
      return project != null ? new Project( project ) : null;
    }
    catch( AccessException ex ){ //mögliche AccessException occur NULL
      return null;
    }
    catch( DataNotFoundException ex ){ //mögliche Exception fatal
      throw new RuntimeException( "Broken link from '" + bobData + "' via" + " Project" );
    }
  }

  /**
   * Builds a Cost from three stored amounts. Every other slot shares one Value of 0.0, so all of
   * them refer to the same instance.
   */
  public de.norvovex.projectile.Cost getCosts(){
    de.norvovex.projectile.Cost result = null;
    double amountInternal = 0;
    double amountNettoExternal = 0;
    double amountBruttoExternal = 0;

    Application app = bobData.getApplication();

    Projectile projectile = (Projectile) app.getComponentOfType( Projectile.class );
    Value newValue = new Value( 0.0 );

    amountInternal = bobData.doubleValue( "AmountInternal" );
    // The netto external amount is read from AmountInternal, so it always equals amountInternal.
    // For AmountInternal 100 and AmountExternal 119 the result carries 100, 119 and 100.
    amountNettoExternal = bobData.doubleValue( "AmountInternal" );
    amountBruttoExternal = bobData.doubleValue( "AmountExternal" );

    result = new de.norvovex.projectile.Cost( newValue,
                       new Value( amountInternal ),
                       newValue,
                       new Value( amountBruttoExternal ),
                       newValue,
                       new Value( amountNettoExternal ), projectile);
    return result;
  }

  /**
   * Resolution order is the project's own surcharge, then the surcharge of the project's customer,
   * otherwise 0.
   */
  public double getSurchargeForWorkCost(){
    double result= 0;
    Document foreignInvoiceLine = getDocument();
    if(foreignInvoiceLine != null){
      Application app = foreignInvoiceLine.getApplication();
      // getValue is used without a null check, so a document without a Project field would throw
      // here.
      if(!foreignInvoiceLine.getValue( "Project" ).isNull() ){
        Document project = null;
        try{
          project = foreignInvoiceLine.followLink( "Project" , false );
        }
        catch( AccessException ex ){
        }
        catch( DatastoreException ex ){
          app.log( ex );
        }
        // A project field that is present but empty falls through to the customer, while a missing
        // field goes straight to 0.
        if(project != null && project.hasValue( "SurchargeForWorkCost")){
          if(!project.getValue( "SurchargeForWorkCost" ).isNull()){
            return project.doubleValue( "SurchargeForWorkCost" );
          }
          else{
            // fall back to the customer's surcharge
            if(!project.getValue( "Customer" ).isNull()){
              Document customer = null;
              try{
                customer = project.followLink( "Customer",false );
              }
              catch( AccessException ex ){
              }
              catch( DatastoreException ex ){
                app.log( ex );
              }
              if(customer != null && customer.hasValue("SurchargeForWorkCost") && !customer.getValue("SurchargeForWorkCost").isNull() ){
                return customer.doubleValue("SurchargeForWorkCost");
              }
            }
          }
        }
      }
    }
    return result;
  }

  @Override
  public void adoptHeaderRights( boolean save ) throws DatastoreException, ApplicationException{
    HeaderUtils.adoptHeaderRights(this , save);
  }
}
