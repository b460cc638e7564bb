package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.crm.CampaignUtils;
import de.norvovex.views.FrontendListener_Campaign;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * Campaign Action-Listener  
 */
public class BackendListener_Campaign extends DefaultTemplateActionListener {
  
	@Override
  public void actionPerformed(ActionEvent evt) throws Exception {
    super.actionPerformed(evt);
    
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
  
  public void beforeInsert(ActionEvent evt, Document document) throws Exception {
    
    createUpdateContactCampaignStates(document); 
    
  }
  
  /**
   * Replaces the contacts of the campaign with the contacts of its customers
   * and saves the campaign with the datastore actions switched off.
   */
  private void fillContactsOfCustomers(Document document) throws AccessException, DatastoreException, ApplicationException {
    
    Application application = document.getApplication();

    if (document.hasValue("CampaignCustomers") && document.hasValue("CampaignContacts")) {
      
      ValueList customers = document.collectionValue("CampaignCustomers");

      ValueList contactsOfCampaign = document.collectionValue("CampaignContacts");
      // The campaign contacts are cleared first, so the list ends up holding only the contacts of
      // the current customers; contacts added by hand are dropped.
      contactsOfCampaign.clear();
      
      for (int i = 0; i < customers.size(); i++) {
        DocumentLink customerLink = customers.get(i).documentLinkValue();
        Document customerDoc = application.getDocument(customerLink);
        if (customerDoc.hasValue("Contacts")) {
          ValueList contactsOfCustomer = customerDoc.collectionValue("Contacts");
          // All contacts of each customer are added with the same flag and mode, so duplicates
          // across customers depend on what add does with them.
          contactsOfCampaign.add(contactsOfCustomer, false, (byte) 0);
        }
      }
      
      // Datastore actions are switched off so this save does not fire the listener hooks again; the
      // finally block turns them back on even if save throws.
      application.getDatastore("Default").activateActions(false);
      try {
        document.save(true);
      } finally {
        application.getDatastore("Default").activateActions(true);
      }
      
    }
    
    
  }
  
  /**
   * HOOK: Call fillContactsOfCustomers() to fill up the contacts of the customers
   * to the contactslist of the campaign, if "Enabled" is set on "CampaignContacts"
   * and there is no "Action_AddContact" property.
   */
  public void afterUpdate(ActionEvent evt, Document document) throws Exception {
    
      Value enabled = document.getProperty("CampaignContacts", "Enabled");
      Value addContact = document.getProperty("Action_AddContact");
      // This runs only when contacts are enabled and no Action_AddContact property is set; with
      // that property present, the campaign keeps its manual contact list.
      if (enabled != null && enabled.booleanValue() && addContact == null) {
        fillContactsOfCustomers(document);
      }
    
  }
  
	public void beforeUpdate(ActionEvent evt, Document document) throws Exception {
    // States are rebuilt only when mergeCampaign reports true, so a campaign update that is not
    // merged leaves its ContactCampaignState documents untouched.
    if (FrontendListener_Campaign.mergeCampaign(document)){
      createUpdateContactCampaignStates(document);
    }
	}
  
  /**
   * HOOK: Checks document fields for validity and consistency.
   * @return True, if document was valid
   */
  @Override
  public boolean validityChecking(ActionEvent evt, Document document) {
    
    Application application = document.getApplication();
    
    // Automatic validation according to form
    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate(document);
    // acceptChange sets no validity here, so the only validity state it leaves is whatever the
    // document already carried.
    acceptChange(document);
    if (validity == null) {
      validity = document.getValidity();
    } else {
      validity.add(document.getValidity());
    }
    
    // HOOK: check consistent input of dates "CampaignStart" and "CampaignEnd"
    DateTime begin = null;
    if(!document.getValue("CampaignStart").isNull()) {
      begin = new DateTime(document.getValue("CampaignStart").dateTimeValue());
    }
    DateTime end = null;
    if (!document.getValue("CampaignEnd").isNull()) {
      end = new DateTime(document.getValue("CampaignEnd").dateTimeValue());
    }
    // Only a start after the end is flagged; an equal start and end pass, and a missing date skips
    // the check entirely.
    if (begin != null && end != null && begin.compare(end) > 0) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 2, null);
      } else {
        validity.add(document.getValidity());;
      }
      validity.invalidateField("CampaignEnd", (byte) 2, "Dates of begin and end of effort share in wrong order");
    }
    
    // HOOK: newly added contacts must not be blocked
    if (document.hasValue("CampaignContacts") && !document.collectionValue("CampaignContacts").isEmpty()) {
      try {
          Document contact = null;
          ValueList contactList = document.collectionValue("CampaignContacts");
          
          // Load old campain to check only the differences
          Document oldCampain = new DocumentImpl(document, true, false);
          oldCampain.setNotifyOn(false);
          try {
            // If reload fails, oldCampain keeps the current values, so the lists compare equal and
            // no contact is checked for being blocked.
            oldCampain.reload();
      			} catch (DatastoreException ex) {
      			application.log(ex);
      		}
          
          boolean verboseErrorMessage = true;
          
          if (verboseErrorMessage) {
            String blockedContacts = "";
            // Only contacts that were not in the stored campaign are checked, so a blocked contact
            // linked earlier is never reported again.
            if (oldCampain != null && !contactList.equals(oldCampain.collectionValue("CampaignContacts"))) {
              ValueList oldCampainContactList = oldCampain.collectionValue("CampaignContacts");
              ValueList newContacts = new ValueList();
              for (Value removeValue : contactList) {
                if (!oldCampainContactList.contains(removeValue)) {
                  newContacts.add(removeValue);
                }
              }
              contactList = newContacts;
            } else {
              contactList = new ValueList();
            }
            int blocked = 0;
            for (int i = 0; i < contactList.size(); i++) {
              DocumentLink contactLink = contactList.get(i).documentLinkValue();
              contact = application.getDocument(contactLink);
              if (contact.hasValue("Blocked") && contact.booleanValue("Blocked")) { 
                String name = "";
                String firstName = "";
                if (!contact.getValue("ContactName").isNull()) {
                  name = contact.stringValue("ContactName");
                }
                if (!contact.getValue("ContactFirstName").isNull()) {
                  firstName = contact.stringValue("ContactFirstName");
                }
                blocked++;
                if (!blockedContacts.trim().equals("")) {
                  blockedContacts += ", ";
                }
                // Each entry is numbered by its running count, e.g. "Doe John (1), Roe Ann (2)".
                blockedContacts = blockedContacts + name + " " + firstName + " (" + blocked + ")";
              }
            }
            
            // The blocked contacts message is added only when no earlier check produced a
            // validity.
            if (blocked > 0 && validity == null) {
              validity = new DocumentValidity(document, (byte) 2, null);
              
              LocalizedString message = new LocalizedString("Validity", "A blocked contact must not be linked: $0", blockedContacts);
              validity.invalidateField("CampaignContacts", (byte) 2, message.toString(application));
            }            
          }
      } catch (AccessException ex) {
        application.log(ex);
      } catch (DatastoreException ex) {
        application.log(ex);
      }
    }
    
    // If "ContactUniqueInHierarchyLevel" is set, a contact may only be linked to one campaign of a hierarchy level
    if (document.hasValue("ParentCampaign") 
		 && !J.isNull(document.getValue("ParentCampaign"))  
		 && document.hasValue("CampaignContacts")
		 && !J.isNull(document.getValue("CampaignContacts"))
		 && !J.isNull(document.getProperty("CampaignContacts", "ContactUniqueInHierarchyLevel"))
		 && document.getProperty("CampaignContacts", "ContactUniqueInHierarchyLevel").booleanValue()) {
		  
		  ValueList campaignContactsLeft = document.collectionValue("CampaignContacts");
		  ValueList campaignContactsRight = new ValueList();
		  
		  try {
			  DocumentLink pCampaignLink = document.documentLinkValue("ParentCampaign");
			  // Access control is turned off on the parent link so the sibling campaigns can be
			  // read even when the user cannot normally open the parent.
			  pCampaignLink.setAccessControl(false);
			  Document parentCampaignDoc = application.getDocument(pCampaignLink);
			  
			  ValueList campaignsInLevelValue = parentCampaignDoc.collectionValue("SubCampaigns");
			  for (int i = 0; i < campaignsInLevelValue.size(); i++) {
				  Document campaignInLevelDoc = application.getDocument(campaignsInLevelValue.get(i).documentLinkValue());
				  // The campaign being validated is skipped, so its own contacts never count as a
				  // conflict.
				  if (!document.equalKeys(campaignInLevelDoc)) {
					  campaignContactsRight.add(campaignInLevelDoc.collectionValue("CampaignContacts"), false);
				  }
			  }
			  
			  for (int campaignContactsLeftIndex = 0; campaignContactsLeftIndex < campaignContactsLeft.size(); campaignContactsLeftIndex++) {
				  Value contactValueLeft = campaignContactsLeft.get(campaignContactsLeftIndex);
				  if (campaignContactsRight.contains(contactValueLeft)) {
					  
					  // A new validity replaces any earlier one on each conflict, so only the last
					  // conflicting contact is reported and earlier field errors are lost.
					  validity = new DocumentValidity(document, (byte) 2, null);
					 
					  validity.invalidateField("CampaignContacts", (byte) 2, application.getCaption("Validity", "The Contact $0 is already in use in a other Campaign.", application.getCaption(contactValueLeft.documentLinkValue())));	  

				  }
			  }
			  
			  
		  } catch (DataNotFoundException e) {
			 application.log(e);
		  } catch (AccessException e) {
			 application.log(e);
		  } 
		  
		  

  }
    
    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    
    return true;    
    
  }
  
  /**
   * Compares a Kampaign ContactCampaignStates list with the selected contacts.
   * Removes the unselected, creates for the new added contacts new ContactCampaignStates.
   *  
   * @param campaign The Camapign for which the contactCampaignStates will be compared and updated.
   */
  private void createUpdateContactCampaignStates(Document campaign){
    
	  if(campaign.hasValue("ContactCampaignStates")) {
	      Application application = campaign.getApplication();
	      DocumentTemplate temp = application.getTemplate("Default", "ContactCampaignState");
	      // only if templates are there
	      if(temp!=null) {
	        ValueList contacts = campaign.collectionValue("CampaignContacts");
	        
	        Query query = Query.create(false, "ContactCampaignState");
	        query.add("Campaign", "=", new Value(campaign.createDocumentLink()));
	        CollectionDocument states = application.performQuery(query);
	        
	        // recheck values
	        boolean needToUpdate = false; 
	        Set<Value> contactsSet = new HashSet<Value>();
	        // check if sizes differ
	        if(contacts.size()!=states.getDocumentCount()) {
	          // mark flag for update if sizes of selected differ
	          needToUpdate =true;
	        }else {
	          // fill set with all values to compare reverse
	          for (int c = 0; c < contacts.size(); c++) {
	            Value cv = contacts.get(c);
	            contactsSet.add(cv);
	          }

	          // check the reverse if all contacts are in the selected list
	          for (int s = 0; s < states.getDocumentCount(); s++) {
	            Document stateDoc = states.getDocument(s);
	            if (stateDoc != null) {
	              Value contact = stateDoc.getValue("Contact");
	              if(!contactsSet.contains(contact)) {
	                needToUpdate =true;
	              }              
	            }
	          }          
	        }
	        
	        // Update list only if needed. E.g. if a new contact was added or removed.
	        if(needToUpdate) {
	          
	          // add new contacts
	          for (int c = 0; c < contacts.size(); c++) {
	            Value cv = contacts.get(c);
	            
	            boolean stateFound = false;
	            for (int s = 0; s < states.getDocumentCount(); s++) {
	              Document stateDoc = states.getDocument(s);
	              // Matching uses compareTo with mode 0, while the removal loop below uses
	              // contains, so both ways of comparing must agree on the same contact.
	              if(stateDoc.getValue("Contact").compareTo((byte) 0, cv)) {
	                stateFound=true;
	              }
	            }
	            
	            // fill new campaignstates
	            if(!stateFound) {
	              Document stateDoc = application.create("ContactCampaignState");
	              stateDoc.setValue("Campaign", campaign.createDocumentLink());
	              stateDoc.setValue("Contact", cv);
	              
	              try {
  	              // If saving fails, the contact gets no state and the error is only logged; the
  	              // next update sees the mismatch and tries again.
  	              stateDoc.save(true, false);
  	              campaign.collectionValue("ContactCampaignStates").add(new Value(stateDoc.createDocumentLink()), (byte) 1);
  	              // The new state is added to states, so the removal loop sees it and keeps it,
  	              // because its contact is in the selected list.
  	              states.addDocument(stateDoc, (byte) 1);              
                } catch(Exception ex) {
                  application.log(ex);
                } 
	            }
	          }
	          
	          // remove all obsoletted ContactCampaignStates
	          for (int s = 0; s < states.getDocumentCount(); s++) {
	            Document stateDoc = states.getDocument(s);

	            // check if the list is contains the contact of the current ContactCampeigState
	            Value contact = stateDoc.getValue("Contact");
	            if(!contacts.contains(contact)) { // remove if not
	              try {                
	                stateDoc.delete("Shredder");
	                campaign.collectionValue("ContactCampaignStates").remove(new Value(stateDoc.createDocumentLink()));
	              } catch(Exception ex) {
	                application.log(ex);
	              }              
	            }
	          }	          
	          
	          // Fill all corresponding customers automatically
	          if(campaign.getProperty("CampaignCustomers", "Enabled")!= null
	              && !campaign.getProperty("CampaignCustomers", "Enabled").booleanValue()) {
	            ValueList currentCustomers = new ValueList();
	            for (int c = 0; c < contacts.size(); c++) {
	              try {
	                currentCustomers.add(
	                    application.load(contacts.get(c).documentLinkValue()).getValue("Customer"),
	                    (byte) 1);
	              } catch(DataNotFoundException ex) {
	                application.log(ex);
	              }
	            }
	            // CampaignCustomers is set only when the two lists differ as sets, so an unchanged
	            // list does not mark the document as changed.
	            if(!currentCustomers.containsAll(campaign.collectionValue("CampaignCustomers"))
	                || !campaign.collectionValue("CampaignCustomers").containsAll(currentCustomers)) {
	              campaign.setValue("CampaignCustomers", currentCustomers);
	            }
	          }
	          
	          // Objectives are recalculated only after states change, not on every save.
	          CampaignUtils.calculateActualMeasurandofObjectives(campaign);
	        }
	      }  
	    }
    
  }

  /**
   * HOOK: Alle Kunden hinzufügen, die in den neu ausgewählten Kontakten verlinkt sind.
   * @param evt ActionEvent
   * @param document Document
   */
  public void onChange_CampaignContacts(ActionEvent evt, Document document) {
    Application application = document.getApplication();
    try {
      if (J.notNull(document.getValue("CampaignContacts"))) {
        
        // load contacts and customers before change
        ValueList contacts = new ValueList(document.collectionValue("CampaignContacts"));
        ValueList customers = document.collectionValue("CampaignCustomers");

        // New or not-yet-inserted documents have no stored version, so every contact counts as
        // new.
        if (document.getChangeState() != ChangeState.New && document.getChangeState() != ChangeState.NeedInsert) {
          // old document is only needed when an existing document was changed
          Document oldDocument = loadOldVersion(document);
          if (oldDocument != null) {
            // remove all old contacts again, so only the new ones remain to find the corresponding customer
            ValueList oldContacts = oldDocument.collectionValue("CampaignContacts");
            for (int i = 0; i < oldContacts.size(); i++) {
              contacts.remove(oldContacts.get(i));
            }
          }
        }
        
        // search corresponding customers only for new contact and add them to customer-list
        for (int i = 0; i < contacts.size(); i++) {
          Value contactValue = contacts.get(i);
          Document contact = application.load(contactValue.documentLinkValue());
          if (contact != null) {
            if (J.notNull(contact.getValue("Customer"))) {
              Value customerLink = contact.getValue("Customer");
              // Only customers of newly added contacts are added; customers already present, and
              // those of removed contacts, stay.
              customers.add(customerLink, (byte) 1);
            }
          }
        }
        document.setValue("CampaignCustomers", customers);
      }
    } catch (DataNotFoundException e) {
      application.log(e);
    }
  }
  
  /**
   * Returns the old version of a given document
   * 
   * @param current The current/new version of the document
   * @return The old version or null
   */
  private Document loadOldVersion(Document current) {
    // Copies the document and reloads it from the datastore to get the stored state; notification
    // is off so the reload fires no change events.
    Document old = new DocumentImpl(current, true, false);
    old.setNotifyOn(false);
    try {
      old.reload();
    } catch (DatastoreException ex) {
      current.getApplication().log(ex);
      return null;
    }
    return old;
  }
  
}
