package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.project.Project;

/**
 * Hands a surcharge or discount document of a project down to the project's sub projects: each sub
 * project holds a copy of the same template whose Mother links to it, made when missing and
 * updated with the document's values otherwise.
 */
public class TransferredSurchargesDiscounts {

    public TransferredSurchargesDiscounts( Application app, Document document ) throws Exception {
        // A document tied to no project has no sub projects to hand down to, so nothing is done.
        if( document.getValue( "Project" ).isNull() ) {
            return;
        }
        Document project = document.followLink( "Project", false );
        Query query = Query.create( false, document.getType() );
        // One query finds every copy of this type whose Mother is this document. Each sub project
        // is then matched against that result.
        query.add( Query.exp( "Mother", "=", new Value( document.createDocumentLink() ) ) );
        CollectionDocument copies = app.performQuery( query );
        for( Document child : new Project( project ).getSubprojects( false, false ) ) {
            Document copy = null;
            // When several copies name the same sub project, the last one found is the one
            // updated.
            for( Document existing : copies ) {
                if( existing.documentLinkValue( "Project" ).equals( child.createDocumentLink() ) ) {
                    copy = existing;
                }
            }
            if( copy == null ) {
                copy = app.createDocument( document.getType() );
            }
            // Every field but Id is copied, so the copy keeps its own identity. Project and Mother
            // are then overwritten below.
            for( String name : document.names() ) {
                if( !name.equals( "Id" ) ) {
                    copy.setValue( name, document.getValue( name ) );
                }
            }
            copy.setValue( "Project", child.createDocumentLink() );
            copy.setValue( "Mother", document.createDocumentLink() );
            copy.save( true, false );
        }
    }
}
