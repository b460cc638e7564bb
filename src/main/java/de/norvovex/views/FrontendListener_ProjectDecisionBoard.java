package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

import java.awt.event.ActionEvent;
import java.util.TreeMap;

public class FrontendListener_ProjectDecisionBoard 
extends DefaultViewActionListener {

  /**
   * Is invoked directly after the view has been created.
   * @param e The action event.
   * @param view The source view for this action.
   * @throws Exception
   */
  public void afterViewCreation(ActionEvent e, View view) throws Exception {
    // Contacts are reloaded on creation and after each toolbar action, so the list follows the
    // current project's customer.
    loadContacts(view);
  }

  /**
   * Is invoked directly after the execution of a toolbar action.
   * @param e The action event.
   * @param view The source view for this action.
   * @throws Exception
   */
  public void afterToolbarAction(ActionEvent e, View view) throws Exception {
    loadContacts(view);
  }

  /**
   * Reads the customer of the project and sets the contacts collection of 
   * the "Contact" field accordingly, leaving out blocked contacts and sorting 
   * the rest by caption. If no customer can be found, the field is bound to 
   * the cleared "EmptyCustomer" collection and the contact is reset.
   * @param view The source view.
   */
  public static void loadContacts(View view) {
    Application application = view.getApplication();
    Document document = view.getDocument();
  
    Document customer = null;
    try {
      // A DatastoreException is logged, while an AccessException is ignored. Either way customer
      // stays null and the empty branch below is taken.
      customer = document.followLinks("Project.Customer", false, false, true, false);
    } catch (DatastoreException ex) {
      application.log(ex);
    } catch (AccessException ex) {
    }
  
    if (customer == null) {
      CollectionManager collectionManager = application.getCollectionManager();
      ValueList coll = collectionManager.getCollection("EmptyCustomer");
      // The shared "EmptyCustomer" collection is cleared so the field offers no contacts.
      coll.clear();
      ((FieldComponent)view.get("Contact")).setQuery(null);
      ((FieldComponent)view.get("Contact")).setCollection("EmptyCustomer");
      document.setValue("Contact", new Value((byte) 8));
    } else {
      // The collection name is built from the customer's string form, so each customer gets its
      // own collection.
      String collectionName = "Contacts_Of_" + customer;
      ((FieldComponent)view.get("Contact")).setQuery(null);
      ((FieldComponent)view.get("Contact")).setCollection(collectionName);
  
      ValueList contacts = 
          new ValueListImpl(customer.getValue("Contacts").collectionValue());
      // After removing an entry, i is decremented so the entry that moved into slot i is not
      // skipped.
      for (int i = 0; i < contacts.size(); i++) {
        Value contactValue = contacts.get(i);
        Document contactDoc = null;
        try {
          // A contact that cannot be found is kept, since only a loaded document flagged Blocked
          // is removed.
          contactDoc = application.load(contactValue.documentLinkValue());
        } catch (DataNotFoundException ex) {
        }
        if (contactDoc != null && contactDoc.hasValue("Blocked") && 
                contactDoc.booleanValue("Blocked")) {
          contacts.remove(i);
          i--;
        }
      }
      
      ValueList contactsSorted = new ValueListImpl();
      
      // Read all captions into a TreeMap to have them sorted.
      TreeMap<String, Value> map = new  TreeMap<String, Value>();
      for (int k = 0; k < contacts.size(); k++) {
        Value v = contacts.get(k);
        DocumentLink link = v.documentLinkValue();
        // Captions are the keys, so contacts sharing a caption collapse to the last one put, and
        // the sorted list can be shorter than contacts.
        map.put(application.getCaption(link), v);
      }
      
      // Now we can read all sorted elements from the TreeMap.
      for (String caption : map.keySet()) {
        Value v = map.get(caption);
        contactsSorted.add(v);
      }
      
      application.getCollectionManager()
          .setCollection(collectionName, contactsSorted);
  
      // Membership is tested against the filtered list, so a blocked or unknown current contact is
      // reset.
      if (!contacts.contains(document.getValue("Contact"))) {
        document.setValue("Contact", new Value((byte) 8));
      }
    }
  
    view.redisplay();
  }
}
