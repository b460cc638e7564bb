package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

/**
 * A supplier's invoice; its lines are linked in "ForeignInvoiceLines".
 */
public class ForeignInvoice extends BusinessObjectImpl implements Header {

  public ForeignInvoice( Document bobData ){
    super( bobData );
  }

  /** The lines in their order; a line that can't be loaded is logged and left out. */
  @Override
  public CollectionDocument getLines(){
    CollectionDocument lines = new CollectionDocument( application );
    ValueList allLines = bobData.collectionValue( "ForeignInvoiceLines" );
    for( int i = 0; i < allLines.size(); i++ ){
      DocumentLink link = allLines.get( i ).documentLinkValue();
      try{
        lines.addDocument( application.getDocument( link ) );
      }
      catch( AccessException ex ){
        application.log( ex );
      }
      catch( DataNotFoundException ex ){
        application.log( ex );
      }
    }
    return lines;
  }

}
