package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.BorderView;

import java.awt.event.ActionEvent;

/**
 * Opens one new projectwise resource item editor for each selected resource item, linked to the
 * current project.
 */
public class FrontendListener_ProjectwiseResourceItemGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application a = view.getApplication();
        Document d = view.getDocument();
        ValueList resourceItems = (ValueList) d.collectionValue ( "Entries" );
        DocumentLink project = (DocumentLink) a.getData ( "CurrentProject" );
        
        for ( int i = 0; i < resourceItems.size(); ++i ) {
        	if ( ! resourceItems.isSelected( i ) ) continue;
        	if ( resourceItems.get( i ).documentLinkValue().getDocument() == null ) continue;
        	Document doc = a.createDocument ( "ProjectwiseResourceItem" );
        	doc.setValue ( "Project", new Value ( project ) );
        	doc.setValue ( "ResourceItem", new Value ( resourceItems.get( i ).documentLinkValue() ) );
        	Document resourceItem = resourceItems.get( i ).documentLinkValue().getDocument();
        	// Prices are copied as doubles without a null check, unlike the occupation generator.
        	doc.setValue( "PriceExternal", new Value ( resourceItem.doubleValue ( "PriceExternal" ) ) );
        	doc.setValue ( "PriceInternal", new Value ( resourceItem.doubleValue ( "PriceInternal" ) ) );
        	doc.setValue ( "Note", resourceItem.getValue ( "Note" ) );
        	doc.setValue ( "Description", resourceItem.getValue ( "Description" ) );
        	BorderView temp = new BorderView ( a );
        	temp.setDocument ( doc );
        	temp.install ( (byte) 0 , true, false );
        	a.showView ( temp );
        }     	
    }
    
}
