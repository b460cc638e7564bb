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
 * Opens one new projectwise occupation editor for each selected occupation, copying its prices,
 * note and description.
 */
public class FrontendListener_ProjectwiseOccupationGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application a = view.getApplication();
        Document d = view.getDocument();
        ValueList occupations = (ValueList) d.collectionValue ( "Entries" );
        DocumentLink project = (DocumentLink) a.getData ( "CurrentProject" );
        
        for ( int i = 0; i < occupations.size(); ++i ) {
        	if ( ! occupations.isSelected( i ) ) continue;
        	// Entries whose link no longer resolves are skipped.
        	Document occ = occupations.get( i ).documentLinkValue().getDocument();
        	if ( occ == null ) continue;
        	Document doc = a.createDocument ( "ProjectwiseOccupation" );
        	doc.setValue ( "Project", new Value ( project ) );
        	doc.setValue ( "Occupation", new Value ( occupations.get( i ).documentLinkValue() ) );
        	// Null prices are not copied, so any default of the new document stays; set prices are
        	// copied as doubles.
        	if ( ! occ.getValue( "HourlyPrice" ).isNull() ) 
        		doc.setValue( "HourlyPrice", new Value ( occ.doubleValue ( "HourlyPrice" ) ) );
        	if ( ! occ.getValue ( "HourlyPriceInternal" ).isNull() ) { 
        		doc.setValue ( "HourlyPriceInternal", new Value ( occ.doubleValue ( "HourlyPriceInternal" ) ) );
        	}
        	doc.setValue ( "Note", occ.getValue ( "Note" ) );
        	doc.setValue ( "Description", occ.getValue ( "Description" ) );
        	BorderView temp = new BorderView ( a );
        	temp.setDocument ( doc );
        	temp.install ( (byte) 0 , true, false );
        	a.showView ( temp );
        }     	
    }
    
}
