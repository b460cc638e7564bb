package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import java.awt.event.ActionEvent;

/**
 * Hooks for Document "ChangeInStock"
 */
public class BackendListener_ChangeInStock extends DefaultTemplateActionListener {
  
  /**
   * HOOK: Sets values of "QuantityOld".
   */
  public void onChange_Batch(ActionEvent evt, Document document) throws Exception {
    
    if (!document.getValue("Batch").isNull()) {
      Document batch = null;
      try {
        // A missing batch is ignored and QuantityOld keeps its value.
        batch = document.followLink("Batch", false);
      } catch (DataNotFoundException ex) {
      }
      if (batch != null) {
        document.setValue("QuantityOld", batch.getValue("Stock"));
      }
    }
    
  }
  
  public void beforeInsert(ActionEvent evt, Document document) throws Exception {
    Application application = document.getApplication();
    Document batch = null;
    
    if (!document.getValue("Batch").isNull()) {
      try {
        batch = document.followLink("Batch", false);
      } catch (DataNotFoundException ex) {
      }
      if (batch != null) {
        try {
          // On insert, the batch stock is set to the computed QuantityNew and saved without a
          // second validation; save errors are only logged, so the change is still inserted.
          batch.setValue("Stock", document.doubleValue("QuantityNew"));
          batch.save(true, false);
        } catch (DatastoreException ex) {
          application.log(ex);
        } catch (ApplicationException ex) {
          application.log(ex);
        }
      }
    }    
  }
  
  /**
   * HOOK: Set quantity after change.
   */
  @Override
  public boolean validityChecking(ActionEvent evt, Document document) {
    
    Application application = document.getApplication();
    
    // timestamp change if new
    if(document.getState()==0) {
      DateTime now = application.getLocalTime().now();
      document.setValue("Date", now);
    }
      
    
    // Controll: quantity must not become negative, stock amount limited by capacity, not zero
    double oldQuant = document.doubleValue("QuantityOld");
    double newQuant = document.doubleValue("Quantity");
    // -1 means no capacity limit, which turns off the capacity check below.
    double stockLocationCapacity = -1.0;
    double stockLocationStock = 0.0;
    
    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = null;

    Document batch = null;
    if (!document.getValue("Batch").isNull()) {
      try {
        batch = document.followLink("Batch", false);
      } catch (DataNotFoundException ex) {
      } catch (AccessException ex) {
      }
      if (batch != null) {
        // Controll: do not process changes of this batch
        if (!batch.getValue("Blocked").isNull() && batch.booleanValue("Blocked")) {
          if (validity == null) {
            validity = new DocumentValidity(document, (byte) 2, null);
          } else {
            validity.add(document.getValidity());
          }
          LocalizedString message = new LocalizedString("Validity", "The changing of this batch is blocked");
          validity.invalidateDocument((byte) 2, message);
        }
        // Load capacity
        oldQuant = document.doubleValue("QuantityOld");
        if (!batch.getValue("StockLocation").isNull()) {
          try {
            Document stockLocation = batch.followLink("StockLocation", false);
            if (stockLocation != null) {
                // Stock is recalculated fresh, with age 0, so the capacity check uses the current
                // amount.
                stockLocation.recalculateFigure("Stock", new FigureAgeDefinition(0.0), false, true, true);
                if (stockLocation.getValue("Capacity").isNull()) {
                  // capacity of stock location unlimited, use warehouse
                  Document wareHouse = stockLocation.followLink("Warehouse");
                  wareHouse.recalculateFigure("Stock", new FigureAgeDefinition(0.0), false, true, true);
                stockLocationStock = wareHouse.doubleValue("Stock");
                  if (!wareHouse.getValue("Capacity").isNull()) {
                  stockLocationCapacity = wareHouse.doubleValue("Capacity");
                  }
                } else {
                stockLocationStock = stockLocation.doubleValue("Stock");
                  // capacity of stock location has limit
                stockLocationCapacity = stockLocation.doubleValue("Capacity");
                }
              }
            
            } catch (DataNotFoundException ex) {
            } catch (AccessException ex) {
            }
        }
      }    
    }
    
    double newStock = 0.0;
    double diff = 0.0;

    String changeType = "";
    if (!document.getValue("ChangeType").isNull()) {
      changeType = document.stringValue("ChangeType");
    }
    
    // New stock amount
    if (changeType.equals("change in stock")) {
      // For "change in stock" the quantity is added, e.g. old 10 plus 5 gives 15 and a diff of 5;
      // for "inventory booking" it sets the stock, e.g. 10 to 4 gives a diff of -6.
      newStock = oldQuant + newQuant;
      diff = newQuant;
    } else if (changeType.equals("inventory booking")) {
      newStock = newQuant;
      diff = newQuant - oldQuant;
    }
    
    // Re-set diff, if the document is not new
    if(document.getState() != 0) {
      // An existing booking is already counted in the stored stock, so it adds nothing to the
      // capacity check.
      diff = 0.0;
    }
    
    // A negative result is stored as 0, but the error below still uses the unclamped value.
    if (newStock >= 0) {
      document.setValue("QuantityNew", newStock);
    } else {
      document.setValue("QuantityNew", 0.0);
    }
    
    // Automatic validation according to form
    if(validity == null) {
      validity = validator.validate(document);
    } else {
      validity.add(validator.validate(document));
    }
    
    // Check new stock amount
    if (newQuant == 0) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 2, null);
      } else {
        validity.add(document.getValidity());
      }
      LocalizedString message = new LocalizedString("Validity", "Quantity must not be zero", StringUtils.printPrecision(newStock, 2));
      validity.invalidateField("QuantityNew", (byte) 2, message);
    }
    if (newStock < 0) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 2, null);
      } else {
        validity.add(document.getValidity());
      }
      LocalizedString message = new LocalizedString("Validity", "Quantity must not become negative: $0", StringUtils.printPrecision(newStock, 2));
      validity.invalidateField("QuantityNew", (byte) 2, message);
    }
    
    // Check if stock of stock location exceeds its capacity
    if (stockLocationCapacity >= 0 
      && (stockLocationStock + diff > stockLocationCapacity)) {

      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 2, null);
      } else {
        validity.add(document.getValidity());
      }
      String message = new LocalizedString("Validity", "Quantity must not exceed capacity of stock location or warehouse: $0", StringUtils.printPrecision(stockLocationStock + diff - stockLocationCapacity, 0)).toString(application);
      validity.invalidateField("QuantityNew", (byte) 2, message);
    }
    
    acceptChange(document);
    if (validity == null) {
      validity = document.getValidity();
    } else {
      validity.add(document.getValidity());
    }
    
    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    
    return true;
    
  }
  
  /**
   * HOOK: Accepts changes; currently always returns true.
   */
  protected boolean acceptChange(Document document) {
    
    DocumentValidity validity = null;
    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    return true;
    
  }

}
