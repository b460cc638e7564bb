package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.flyer.Flyer;
import com.infodesire.v20.flyer.Folder;

import java.awt.event.ActionEvent;

/**
 * Keeps the NumberOfFiles field in step with the number of files in the supplier's Flyer folder.
 */
public class BackendListener_CRMSupplier extends DefaultTemplateActionListener {

	@Override
	public void flyerFilesChanged( ActionEvent actionEvent, Document document ) throws Exception {
		updateNumberOfFiles( document, true );
	}

	@Override
	public void beforeUpdate( ActionEvent actionEvent, Document document ) throws Exception {
		// Counts only when the field is still empty, so ordinary updates skip the folder access.
		if( document.getValue( "NumberOfFiles" ).isNull() ) {
			updateNumberOfFiles( document, false );
		}
	}


	/**
	 * Aktualisiert die Anzahl der Flyer-Dateien und persistiert das Dokument erneut, wenn die Anzahl sich geändert hat,
	 * das Dokument persistent ist und der Parameter <code>save</code> true ist.
	 * @param document
	 * @param save
	 */
	private void updateNumberOfFiles( Document document, boolean save ) {
		Application application = document.getApplication();
		try {
			Flyer flyer = (Flyer) application.getModule( "Flyer" );
			if( flyer != null ) {
				Folder folder = flyer.getFolder( document );
				int flyerFilesCount = folder.getFiles().length;
				if( document.getValue( "NumberOfFiles" ).isNull() ||	flyerFilesCount != document.intValue( "NumberOfFiles" ) ) {
					document.setValue( "NumberOfFiles", flyerFilesCount );
					// Saving again is only done after a change of files and for a stored document;
					// during beforeUpdate save is false, as that save is already running.
					if( save && document.getChangeState().isPersistent() ) {
						try {
							document.save( true );
						} catch( BsmException ex ) {
							application.log( ex );
						}
					}
				}
			}
		} catch( BsmException ex ) {
			application.log( ex );
		}
	}

}
