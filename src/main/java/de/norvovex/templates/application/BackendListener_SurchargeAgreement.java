package de.norvovex.templates.application;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Applies only the generic field validation to surcharge agreements.
 */
public class BackendListener_SurchargeAgreement implements ExtendedActionListener {

  public void actionPerformed( ActionEvent e ) throws Exception {
    Document document = (Document)e.getSource();

    if( e.getActionCommand().equals( "ValidityChecking" ) ) {
      valid( document );
    } else if( e.getActionCommand().equals( "AcceptChange" ) ) {
      acceptChange( document );
    }

  }

  /**
   * Merges the validator result with any validity already on the document; returns false if either
   * holds an error.
   */
  protected boolean valid( Document document ) {

    document.getApplication();

    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( document );

    acceptChange( document );

    if( validity == null ) {
      validity = document.getValidity();
    } else {
      validity.add( document.getValidity() );
    }

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }

  /**
   * Holds no checks yet and always returns true.
   */
  protected boolean acceptChange( Document document ) {

    DocumentValidity validity = null;

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }
}
