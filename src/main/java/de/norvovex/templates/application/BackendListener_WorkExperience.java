package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.util.intro.SkillEditorView;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Backend listener for work experience documents that mirrors each new insert into every open
 * skill editor view.
 */
public class BackendListener_WorkExperience
extends DefaultTemplateActionListener
{

	@Override
	public void actionPerformed( ActionEvent actionEvent ) throws Exception
	{
		super.actionPerformed( actionEvent );
	}

	/**
	 * Adds the inserted work experience to all open skill editor views.
	 */
	public void afterInsert( ActionEvent actionEvent, Document document )
		throws Exception
	{
		Application application = document.getApplication();
		// The cast assumes the document belongs to a servlet application; any other application
		// type fails here with a ClassCastException.
		Collection<View> existingViews = 
			((ServletApplication) application ).getGuiHistoryManager().getViewsImplementing( SkillEditorView.class );
		for( View currentView : existingViews )
		{
			// Rechecked per view, so only views that really implement SkillEditorView get the new
			// link.
			if( currentView instanceof SkillEditorView )
			{
				// The link is appended to the view's in-memory WorkExperiences collection and
				// redisplayed, so the editor shows the entry without reloading.
				currentView.getDocument().collectionValue( "WorkExperiences" ).add( new Value( 
					document.createDocumentLink() ) );
				currentView.redisplay();
			}
		}
		
	}

	
	private boolean acceptChange (Document document) {
		//begin--custom--acceptChange (document)--
		DocumentValidity validity = null;
		
		// The validity starts as null and nothing sets it, so this method always returns true.
		if (validity != null) {
			document.setValidity (validity);
			return false;
		}
		
		return true;
		//end--custom--acceptChange (document)--
	}


	@Override
	public boolean validityChecking( ActionEvent actionEvent, Document document )
	{
		//begin--customValidityChecking--
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		// The return value is ignored; this call only matters for what it stores on the document.
		acceptChange( document );
		
		// Validator results are merged with whatever validity the document already carries; any
		// non-null result rejects the document.
		if (validity == null)
			validity = document.getValidity ();
		else
			validity.add (document.getValidity ());
		
		if (validity != null) {
			document.setValidity (validity);
			return false;
		}
		return true;
		
		//end--customValidityChecking--
	}

}
