package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

// Backend listener for the AfterCreate and AfterUpdate events of the template Message

public class BackendListener_Message extends DefaultTemplateActionListener {
	
	
	/**
	 * Fills in the creation date and adds the current user's employee as sender/recipient. A
	 * missing employee document leaves the field unset rather than failing.
	 */
	public void afterCreate(ActionEvent toListener,Document document) throws Exception {
		// this method is called AFTER the document is created
    	// the created document can be accessed via the document parameter
    	
    	Application application = document.getApplication();
    	
    	document.setValue("Date",application.now());
    	Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
    	// Null when the user has no employee document, so the link is only added when one exists.
    	Document employee = projectile.getUser();
    	// add yourself
    	if(employee != null) // has admin no employee document
    		document.setValue("SenderRecipient", employee.createDocumentLink());
 	}
	
	
	public void afterUpdate(ActionEvent toListener,Document document) throws Exception {
		Application application = document.getApplication();
		setNewestMessageInIssue(application, document);
	}



	/**
	 * Sets the newest message of the linked issue as its actual message.
	 * @param application
	 * @param document Message
	 */
	private void setNewestMessageInIssue(Application application, Document document){
		// Does nothing for a null message or one with no linked issue.
		if (J.notNull(document) && J.notNull(document.getValue("Issue"))){
			try{
				Document issue = document.followLink("Issue", false);
				if (issue != null && issue.hasValue("ActualMessage") && issue.hasValue("Messages")){
					ValueList messages = issue.collectionValue("Messages");
					Document newestMessage= null;
					DateTime newestDate = null;
					DateTime compareTime = null;
					
					// The first message seeds the running maximum so the later comparison never
					// starts from a null date.
					boolean first = true;
					for (Value messageValue : messages) {
						Document messageDoc = application.load(messageValue.documentLinkValue());
						if (first){
							newestDate = messageDoc.dateTimeValue("Date");
							newestMessage = messageDoc;
							first = false;
						}
						else{
							compareTime = messageDoc.dateTimeValue("Date");
							// Only a strictly newer date replaces the current pick, so on equal
							// dates the earlier entry in the list wins.
							if (newestDate.compare(compareTime) == -1){
								newestDate = compareTime;
								newestMessage = messageDoc;
							}
						}
					}
					
					// Saves only when the link really changes, which avoids an extra save and its
					// listeners on every message update.
					if (newestMessage != null && ! issue.getValue("ActualMessage").equals(new Value(newestMessage.createDocumentLink()))){
						issue.setValue("ActualMessage", newestMessage.createDocumentLink());
						issue.save(true,false);
					}
				}
			} catch (DataNotFoundException e) {
				// Load and access failures are logged and swallowed, so the message update itself
				// still completes.
				application.log(e);
			} catch (AccessException e) {
				application.log(e);
			} catch (DatastoreException e) {
				application.log(e);
			} catch (ApplicationException e) {
				application.log(e);
			}
		}
	}



}
