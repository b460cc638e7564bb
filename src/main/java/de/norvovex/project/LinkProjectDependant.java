package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class LinkProjectDependant extends ProjectDependantImpl{

    String directDependantfield;


    public LinkProjectDependant( Document bobData, String linkField) {
        super( bobData );
        directDependantfield = linkField;
    }

    @Override
    public Project getProject() {
        if( J.notNull( bobData.getValue( directDependantfield ) ) ){
            Document directDependantDoc = null;
            try{
              directDependantDoc = bobData.followLink( directDependantfield , false);
            }
            catch( AccessException ex ){ //mögliche AccessException occured NULL
              return null;
            }
            catch( DataNotFoundException ex ){ //mögliche Exception fatal
              throw new RuntimeException( "Broken link from '" + bobData + "' via" + " Project " + bobData.getValue( directDependantfield ));
            }
            // Runs only once the first hop has succeeded; the second hop's errors are reported
            // against the intermediate document.
            try{
              if( directDependantDoc == null  ){
                return null;
              }
              else{
                Document project = directDependantDoc.followLink( "Project" , false );
                return project != null ? new Project( project ) : null;
              }
            }
            catch( AccessException ex ){ //mögliche AccessException occured NULL
              return null;
            }
            catch( DataNotFoundException ex ){ //mögliche Exception fatal
              throw new RuntimeException( "Broken link from '" + directDependantDoc + "' via" + " Project " + directDependantDoc.getValue( "Project" ));
            }
        }
        else{
            return null;
        }

    }

    
}
