package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.BorderView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Employee;

import java.awt.event.ActionEvent;

/**
 * Opens one new projectwise external price editor for each selected employee in "Entries", linked
 * to the current project.
 */
public class FrontendListener_ProjectwiseExternalPriceGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application a = view.getApplication();
        Document d = view.getDocument();
        ValueList employees = (ValueList) d.collectionValue ( "Entries" );
        DocumentLink project = (DocumentLink) a.getData ( "CurrentProject" );
        for ( int i = 0; i < employees.size(); ++i ) {
            if ( ! employees.isSelected( i ) ) continue;
            Document employee = employees.get( i ).documentLinkValue().getDocument();
            // Selected entries whose link no longer resolves are skipped without notice.
            if ( employee != null ) {
                Document doc = a.createDocument ( "ProjectwiseExternalPrice" );
                doc.setValue ( "Project", new Value ( project ) );
                doc.setValue ( "Employee", new Value ( employees.get( i ).documentLinkValue() ) );
                doc.setValue ( "HourlyPrice", employee.getValue ( "ExternalPrice" ) );
                doc.setValue ( "Function", employee.getValue( "Function" ) );
                                
                // Interne Kosten ermitteln
                if ( doc.hasValue ( "InternalPrice" ) ) {
                	Value internalPrice = new Value( (byte) 2 );
                    try {
                    	// Access control is turned off on the link so the project can be read even
                    	// when the user may not open it.
                    	project.setAccessControl( false );
                    	Document p = a.getDocument( project );
                    	if ( p != null ) {
                    		DateTime begin = p.dateTimeValue ( "ProjectBeginDatePlanning" );
                    		Employee e1 = new Employee ( employee );
                    		Document v = e1.getContract( begin );
                    		if ( v == null ) { 
                    			v = e1.getContractBefore( begin );
                    		}
                    		if ( v != null && ! v.getValue( "Salary" ).isNull() ) {
                    			internalPrice = v.getValue( "Salary" );
                    		} else {
                        		internalPrice = employee.getValue( "Salary" );
                    		}
                    	}
                    }
                    catch (Exception exc) {
                    	a.log( exc );
                    }
                    finally {
                    	if ( project != null ) {
                    		project.setAccessControl( true );
                    	}
                    }
                	doc.setValue( "InternalPrice", internalPrice );
                }

                BorderView temp = new BorderView ( a );
                temp.setDocument ( doc );
                temp.install ( (byte) 0 , true, false );
                a.showView ( temp );
            }
        }        
    }
    
}
