package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Listeners for ChangeRequest documents.
 */
public class BackendListener_ChangeRequest extends DefaultTemplateActionListener {
	
	@Override
  public void actionPerformed(ActionEvent evt) throws Exception {
		super.actionPerformed(evt);
		
	}
	
	public void afterCreate(ActionEvent evt, Document document) throws Exception {
  	
  	Application application = document.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		// set new datetime
		document.setValue("Date", application.getLocalTime().now());

		// set employee
		Document user = projectile.getUser();
  	// The employee is set only when a user is logged in.
  	if(user!=null) document.setValue("Employee", user.createDocumentLink());
  	
	}
	
  /**
   * HOOK: Accepts changes; currently always returns true.
   */
  private boolean acceptChange(Document document) {
    DocumentValidity validity = null;
    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    return true;
  }
  
	/**
   * HOOK: Validates a Document after Change.
   * @param evt ActionEvent
   * @param document Document
   * @return boolean
   */
  @Override
  public boolean validityChecking(ActionEvent evt, Document document) {
    
    // Automatic validation according to form
    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate(document);
    acceptChange(document);
     
    if (validity == null) {
      validity = document.getValidity();
    } else {
        validity.add(document.getValidity());
    }
    
    // check if at least one person is selected via dynamic selection
    if(document.hasValue("PersonsToApprove")) {
      // Approval requires at least one selected approver, but only when the template has the
      // PersonsToApprove field.
      if(   !document.getValue("Status").isNull() 
         && document.stringValue("Status").equals("approved")
         && document.collectionValue("PersonsToApprove").size()<1) {
        if(validity == null) {
          validity = new DocumentValidity(document, (byte) 2, null);
        } else {
          validity.add(document.getValidity());
        }
        validity.invalidateField("PersonsToApprove", (byte) 2, "At least one approver must be selected");             
      }
    }
    // check if flag have a reason
    Value flagSetRequiresNote = document.getProperty("FlagSetRequiresNote");
    if(flagSetRequiresNote!=null && !flagSetRequiresNote.isNull() && flagSetRequiresNote.booleanValue()){
      // iterate over existing fields
      for(int i=0; i<document.size(); i++) {
        DocumentField df = document.getField(i);
        String name = df.getName();
        // check for set boolean flag fields
        if(name.endsWith("Flag") && df.getType()==3 && document.booleanValue(i)){
          // check if a reason for the change was stated
          String prefix      = name.substring(0, name.indexOf("Flag"));
          String noteField   = prefix + "Note";  
          // Each set flag with an empty note adds its own field error, so several can be reported
          // at once.
          if(document.getValue(noteField).isNull()){
            if(validity == null) {
              validity = new DocumentValidity(document, (byte) 2, null);
            } else {
              validity.add(document.getValidity());
            }
            validity.invalidateField(noteField, (byte) 2, "Reason for change has be stated");
          }
        }        
      }
    }
    
    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    
    return true;
  }
	
	
}
