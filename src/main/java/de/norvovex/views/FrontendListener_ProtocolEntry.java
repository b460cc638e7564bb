package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.util.CollectionReturnCode;
import com.infodesire.v20.document.util.DocumentUtils;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.multiselect.IncludeTarget;
import com.infodesire.v20.gui.multiselect.MultiSelectUtils;
import com.infodesire.v20.gui.multiselect.StaticCollectionMultiSelect;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.event.ActionEvent;

/**
 * The default listener for view FrontendListener/ProtocolEntry.
 * 
 */
public class FrontendListener_ProtocolEntry 
        extends DefaultViewActionListener {

    
    public void afterViewCreation( ActionEvent ev, View v ) 
            throws Exception {
        
    }
    
    
    /**
     * Opens a multi-select of the project issues in the protocol's project; chosen issues are
     * added to "RelatedIssues".
     */
    public void findRelatedIssues( ActionEvent ev, View v ) 
            throws Exception {
        Application app = v.getApplication();
        Document d = v.getDocument();
        DocumentField field = d.getField( "RelatedIssues" );
        int index = d.getIndex( "RelatedIssues" );
        Query q = Query.create( false, "ProjectIssue" );
        // The project comes through the "Protocol.Project" link path.
        q.add( Query.exp ( "Project", "=", d.getLinkedValue( null, "Protocol.Project", false, 
                false ) ) );
        ValueList items = app.perform( q ).getCollection();
        StaticCollectionMultiSelect csm = new StaticCollectionMultiSelect( 
                new LocalizedString ( null, d.getCaption( "RelatedIssues" ) ),
                items, app );
        MultiSelectUtils.createStandardSelector( ( ServletApplication ) app, field, 
                new IncludeIssues ( v, d, field, index ), v, csm );
    }
    
    
    /**
     * Receives issues picked in the selector and adds them to the document's "RelatedIssues"
     * collection.
     */
    class IncludeIssues implements IncludeTarget {

        private View v;
        private Document d;
        private DocumentField field;
        private int index;

        public IncludeIssues( View v, Document d, DocumentField f, int index ) {
            this.v = v;
            this.d = d;
            this.field = f;
            this.index = index;
        }

        
        public boolean allowMultipleIncludes() {
            return true;
        }

        
        /**
         * Adds the item only when checkAdd approves; otherwise shows the refusal message. The view
         * is redrawn either way.
         */
        public void include( Value item ) {
            ValueList  vl = d.collectionValue ( "RelatedIssues" );
            CollectionReturnCode rc = DocumentUtils.checkAdd ( vl, d, index, item, false, 
            		field.getProperties() );
            if ( rc == CollectionReturnCode.OK ) {
                vl.add ( item );
            } else {
                v.showDialog ( new ViewDialog ( (byte) 2,
                        rc.createMessage( field.getProperties() ).toString( 
                        		d.getApplication() ),
                        null) );
            }
            v.redisplay();
        }

        
        /**
         * Adds each approved item; for rejected items only the last refusal code is shown, once,
         * after the loop.
         */
        public void include( ValueList items ) {
            ValueList  vl = d.collectionValue ( "RelatedIssues" );
            CollectionReturnCode rc = CollectionReturnCode.OK;
            for ( Value v: items ) {
                CollectionReturnCode rc2 = DocumentUtils.checkAdd ( vl, d, index, v, false, 
                		field.getProperties() );
                if ( rc2 != CollectionReturnCode.OK ) {
                    rc = rc2;
                } else {
                    vl.add ( v );
                }
            }
            if ( rc != CollectionReturnCode.OK ) {
                v.showDialog ( new ViewDialog ( (byte) 2,
                        rc.createMessage( field.getProperties() ).toString( 
                        		d.getApplication() ),
                        null) );
            }
            v.redisplay();
        }

        
        /**
         * Returns null when the field has no captions category.
         */
        public String getCaptionsCategory() {
            Value cat = d.getProperty( index, "CaptionsCategory" );
            return ( cat == null ? null : cat.stringValue() );
        }
        
    }
    
    

}
