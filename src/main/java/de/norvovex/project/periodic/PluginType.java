package de.norvovex.project.periodic;

/**
 * The kinds of dated project documents the periodic loader reads: the document type and the date
 * field that places a document in a period.
 */
public enum PluginType {

  /** Invoices by the date their bill was booked. */
  INVOICING_BILL( "InvoiceHeader", "BookingDateBill" ),
  /** Invoices by the date their cancellation was booked. */
  INVOICING_CANCEL( "InvoiceHeader", "BookingDateCancel" );

  /**
   * Both kinds read InvoiceHeader, so an invoice with both dates can fall into periods of both.
   */
  final String documentType;
  final String dateField;

  PluginType( String documentType, String dateField ) {
    this.documentType = documentType;
    this.dateField = dateField;
  }
}
