package de.norvovex.templates.application;

import com.infodesire.v20.BSM;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.util.QueryUtils;

import java.awt.event.ActionEvent;

/**
 * Validates internal cost surcharges for date order and for overlapping periods with other
 * surcharges.
 */
public class BackendListener_SurchargeInternalCost
    extends DefaultTemplateActionListener {

  @Override
  public void actionPerformed( ActionEvent actionEvent )
      throws Exception {
    super.actionPerformed( actionEvent );
  }

  private boolean acceptChange( Document document ) {
    DocumentValidity validity = null;
    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }
  }

  @Override
  public boolean validityChecking( ActionEvent actionEvent,
      Document document ) {
    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( document );
    acceptChange( document );

    if( validity == null ) {
      validity = document.getValidity();
    } else {
      validity.add( document.getValidity() );
    }

    if( !document.getValue( "DateBegin" ).isNull() &&
        !document.getValue( "DateEnd" ).isNull() ) {
      Application application = document.getApplication();

      DateTime start = document.dateValue( "DateBegin" );
      DateTime end = document.dateValue( "DateEnd" );

      // A begin after the end is only reported when no earlier error exists, and the overlap query
      // is skipped.
      if( start.compare( end ) > 0 ) {
        if( validity == null ) {
          String message = Phrase.wrongDateSpanOrder( BSM.name( "SurchargeInternalCost" ) ).toString( application );
          validity = new DocumentValidity(
              document, (byte)2, null );
          validity.invalidateField( "DateEnd", (byte)2, message );
        }
      } else {
        Query query = new Query();
        query.setDocumentType( "SurchargeInternalCost" );
        query.setAccessControl( false );
        // Excludes the document itself so it does not overlap with its own stored version.
        query.add( Query.exp( "Id", "!=", document.getValue( "Id" ) ) );

        QueryExpression exp = QueryUtils.
            getIntervalQuery( start, end, "DateBegin", "DateEnd" );

        // With no interval expression the query matches every other surcharge, and each is
        // reported as overlapping.
        if( exp != null ) {
          query.add( exp );
        }

        CollectionDocument overlappingDocs = application.performQuery( query );
        int max = overlappingDocs.getDocumentCount();
        if( max > 0 ) {
          String list = "";
          for( int i = 0; i < max; i++ ) {
            list += overlappingDocs.getDocument( i ).getDisplayName();
            if( i < ( max - 1 ) ) {
              // Names are joined with an HTML line break because the message is shown as markup.
              list += ",<br> ";
            }
          }
          String message = new LocalizedString( "Validity",
              "Document overlaps with following other documents: $0", list )
              .toString( application );

          if( validity == null ) {
            validity = new DocumentValidity(
                document, (byte)2, null );
          } else {
            validity.add( document.getValidity() );
          }

          validity.invalidateField(
              "DateBegin", (byte)2, message );
        }
      }
    }

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }
  }

}
