package de.norvovex.templates.conditions;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.RecurringMessages;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.cgi.ServletApplication;

import java.awt.event.ActionEvent;

/**
 * Shows a one-time hint after a condition configuration is inserted or updated.
 */
public class BackendListener_ConditionConfig
extends DefaultTemplateActionListener
{

	public void afterInsert( ActionEvent e, Document document )
	{
		showInfo( document );
	}
	

	public void afterUpdate( ActionEvent e, Document document )
	{
		showInfo( document );
	}	
	

	private void showInfo( Document document )
	{
		Application application = document.getApplication();
		// The hint is only shown in servlet applications; in any other application this does
		// nothing.
		if( application instanceof ServletApplication )
		{
			RecurringMessages recurringMessages = (RecurringMessages) application.getComponentOfType(
					RecurringMessages.class );
			// Guarded by a session-scoped recurring message, so the hint appears only until it has
			// been seen in the session.
			if( !recurringMessages.wasSeenInSession( "SEND_CONDITION_CHANGES_TO_VENDOR", true ) )
			{
				// The hint is only shown when the current view displays this same document.
				if( application.getCurrentView().getDocument().equalKeys( document ) )
				{			
					application.getCurrentView().showInfo(
						"Condition",
						"Please send changes to conditions to the software vendor for version management" );
				}
			}				
		}		
	}

}
