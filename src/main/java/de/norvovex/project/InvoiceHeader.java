package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.projectile.Projectile;
import java.util.TreeMap;

public class InvoiceHeader extends DirectProjectDependant implements Header {
	
	public static final String CLOSING = "Closing";
	public static final String EXPENSE = "Expense";
	public static final String FIXED = "Fixed";
	public static final String FINAL = "Final";
	public static final String FINAL_ACCOUNT_OFFER = "Final Account based on Offer";
	public static final String FIXED_PRICE_OFFER = "Fixed Price based on Offer";
	public static final String FIXED_PRICE_CONFIRMATIONHEADER = "Fixed Price based on Confirmationheader";
	public static final String PARTIAL = "Partial";
	public static final String SERVICE = "Service";
	public static final String AMOUNT_INVOICE = "AmountInvoice";
	public static final String DOWN_PAYMENT = "DownPayment";
	public static final String PRELIMINARY = "PreliminaryInvoice";
	public static final String PRELIMINARY_MOVE = "PreliminaryMove";
	public static final String MAINTENANCE = "Maintenance";
	
	/**
	 * Job filter values are strings, while the time filter values below are bytes. Keep each type
	 * when comparing.
	 */
	public static final String ALL_JOBS = "0";
	public static final String JOBS_BILL_TIME = "1";
	public static final String JOBS_TRACK_TIME = "2";
	
	public static final byte ALL_TIME = 0;
	public static final byte TRACKED_TIME = 1;
	public static final byte BOOKED_TIME = 2;
	
	public InvoiceHeader( Document bobData ) {
		super( bobData );
	}
	
	/**
	 * Returns null when the Project field is empty or the project cannot be loaded. Load failures
	 * are only logged. Access control is switched off on the link before loading.
	 */
	public Document getProjectDocument() {
		Value projectValue = bobData.getValue( "Project" );
		if ( projectValue == null || projectValue.isNull() ) return null;
		DocumentLink projectLink = projectValue.documentLinkValue();
		Document projectDocument = null;
		
		Application app = bobData.getApplication();
		try {
			projectLink.setAccessControl( false );
			projectDocument = app.getDocument( projectLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return projectDocument;		
	}
	
	
	/**
	 * Unlike the project lookup, this load keeps access control on, so a user without rights gets
	 * null after the failure is logged.
	 */
	public Document getValueAddedTax() {
		Value vatValue = bobData.getValue( "ValueAddedTax" );
		if ( vatValue == null || vatValue.isNull() ) return null;
		DocumentLink vatLink = vatValue.documentLinkValue();
		Document vatDocument = null;
		
		Application app = bobData.getApplication();
		try {
			vatDocument = app.getDocument( vatLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return vatDocument;
	}
	
	public Document getEmployee() {
		Value employeeValue = bobData.getValue( "Employee" );
		if ( employeeValue == null || employeeValue.isNull() ) return null;
		DocumentLink employeeLink = employeeValue.documentLinkValue();
		Document employeeDocument = null;
		
		Application app = bobData.getApplication();
		try {
			employeeDocument = app.getDocument( employeeLink );
		} catch ( AccessException ex ) {
			app.log( ex );
		} catch ( DataNotFoundException ex ) {
			app.log( ex );
		}
		
		return employeeDocument;
	}

	/* (non-Javadoc)
	 * @see de.norvovex.project.Header#getLines()
	 */
	@Override
	public CollectionDocument getLines() {
		Application app = bobData.getApplication();
		CollectionDocument collDoc = new CollectionDocument( app );
		
		ValueList allLines = bobData.collectionValue( "InvoiceLines" );
		for ( int i = 0; i < allLines.size(); i++ ) {
			DocumentLink invoiceLineLink = allLines.get( i ).documentLinkValue();
			invoiceLineLink.setAccessControl( false );
			
			Document temp = null;
			try {
				temp = app.getDocument( invoiceLineLink );
			} catch ( AccessException ex ) {
				
			} catch ( DataNotFoundException ex ) {
				
			}
			if ( temp != null ) collDoc.addDocument( temp );
		}
		
		return collDoc;
	}
	
	/**
	 * Builds a Cost from the internal amounts of all readable lines plus the invoice's external
	 * net and gross amounts, less included credit notes. Unreadable lines are logged and add
	 * nothing to the internal sum.
	 */
	public de.norvovex.projectile.Cost getCosts() {
		de.norvovex.projectile.Cost cost = null;
		double internal = 0d;
		double nettoExternal = 0d;
		double bruttoExternal = 0d;
		
		Application app = bobData.getApplication();
		Projectile projectile = ( Projectile )app.getComponentOfType( Projectile.class );
		Value zero = new Value( 0d );
		
		ValueList allLines = getLines().getCollection();
		for ( int i = 0; i < allLines.size(); i++ ) {
			DocumentLink invoiceLineLink = allLines.get( i ).documentLinkValue();
			Document invoiceLine = null;
			try {
				invoiceLine = app.getDocument( invoiceLineLink );
				internal += invoiceLine.doubleValue( "AmountInternal" );
			} catch ( AccessException ex ) {
				app.log( ex );
			} catch ( DataNotFoundException ex ) {
				app.log( ex );
			}
		}
		nettoExternal = bobData.doubleValue( "InvoiceAmount" );
		bruttoExternal = bobData.doubleValue( "InvoiceTotal" );
		
		if ( bobData.hasValue( "CreditNotes" ) ) {
			ValueList creditNotes = bobData.collectionValue( "CreditNotes" );
			double creditBruttoSum = 0d;
			double creditNettoSum = 0d;
			for ( int i = 0; i < creditNotes.size(); i++ ) {

				DocumentLink creditNoteLink = creditNotes.get( i ).documentLinkValue();
				creditNoteLink.setAccessControl( false );
				Document creditNoteDoc = null;
				try {
					creditNoteDoc = app.getDocument( creditNoteLink );
				} catch ( DataNotFoundException e ) {
					app.log(e);
				} catch ( AccessException e ) {
					app.log(e);
				}
				
				// Only credit notes that are loaded, marked INCLUDED and carry an Amount reduce
				// the totals. Any other status, or a missing amount, leaves the invoice figures
				// unchanged.
				if ( creditNoteDoc != null && !creditNoteDoc.getValue( "CreditNoteStatus" ).isNull() && creditNoteDoc.stringValue( "CreditNoteStatus" ).equals( CreditNoteStatus.INCLUDED.toString() ) && ! creditNoteDoc.getValue( "Amount" ).isNull() ) {
	                
					double creditBrutto = creditNoteDoc.doubleValue( "Amount");
	                // The rate comes from this invoice's own ValueAddedTax link, so every credit
	                // note is netted at the invoice's rate, not its own.
	                double vatAmount = InvoiceHeader.getVatAmount( bobData );
	                // Converts the gross credit amount to net using the VAT percentage, e.g. 119
	                // gross at 19 gives 100 * 119 / 119 = 100 net. With no readable VAT document
	                // the rate is 0 and net equals gross.
	                double creditNetto = ( 100 * creditBrutto ) / ( 100.0 + vatAmount );
	                
					creditBruttoSum = creditBruttoSum + creditBrutto;
					creditNettoSum = creditNettoSum + creditNetto;

				}
			}
			
			// Credits are subtracted after the invoice's own net and gross amounts are read, so
			// the Cost holds the amounts remaining after credits.
			nettoExternal = nettoExternal - creditNettoSum;
			bruttoExternal = bruttoExternal - creditBruttoSum;
		}
		
		// Only internal, gross external and net external are filled. The other three slots are
		// always zero.
		cost = new de.norvovex.projectile.Cost( zero, new Value( internal ), zero, new Value( bruttoExternal ), zero, new Value( nettoExternal ), projectile );
		return cost;
	}
	
	/**
	 * Follows Invoice to Project to Customer with access control off at both steps. Returns null
	 * if either link is empty or a load fails.
	 */
	public Document getCustomer() {
		Document customer = null;
		Application app = bobData.getApplication();
		if ( !bobData.getValue( "Project" ).isNull() ) {
			try {
				DocumentLink projectLink = bobData.documentLinkValue( "Project" );
				projectLink.setAccessControl( false );
				Document project = app.getDocument( projectLink );
				if ( !project.getValue( "Customer" ).isNull() ) {
					DocumentLink customerLink = project.documentLinkValue( "Customer" );
					customerLink.setAccessControl( false );
					customer = app.getDocument( customerLink );
				}
			} catch ( AccessException ex ) {
				app.log( ex );
			} catch ( DataNotFoundException ex ) {
				app.log( ex );
			}
		}
		return customer;
	}
	
	/**
	 * reads the VAT amount from the TaxAmount field of the ValueAddedTax
	 * document linked in the invoice and returns it as double
	 * @param invoiceHeader 
	 */
	public static double getVatAmount( Document invoiceHeader ) {
		
		double vatAmount = 0d;
		Application app = invoiceHeader.getApplication();
        DocumentLink vatLink = invoiceHeader.documentLinkValue( "ValueAddedTax" );
        vatLink.setAccessControl( false );
        Document vat = null;
        
        try {
			vat = app.getDocument( vatLink );
		} catch ( DatastoreException ex ) {
			app.log( ex );
		} catch ( AccessException ex ) {
			app.log( ex );
		}
		
        if ( vat != null ) {
            Value taxAmount = vat.getValue( "TaxAmount" );
    		
            vatAmount = taxAmount.doubleValue();
        }
        vatLink.setAccessControl( true );
		
		return vatAmount;
	}
	
	/**
	 * Organizes the InvoiceLines in the given invoiceHeader and returns for each
	 * project or contract the description and the sum. In addition the InvoiceLines
	 * are stored per group, which is keyed by the document carrying the InvoiceLine
	 * ( a Project, another source or the InvoiceLine itself if it has no source )
	 * @param invoiceHeader
	 */
	public static TreeMap[] groupPositionByProjects( Document invoiceHeader, Application app ) {
		TreeMap<String, Object> projectNames = new TreeMap<String, Object>();
		TreeMap<String, Object> projectPrices = new TreeMap<String, Object>();
		TreeMap<String, TreeMap<String, Document>> projectPositions = new TreeMap<String, TreeMap<String, Document>>();
		TreeMap[] result = new TreeMap[3];
		
		ValueList invoiceLines = invoiceHeader.collectionValue( "InvoiceLines" );
		
		for ( int lineIndex = 0; lineIndex < invoiceLines.size(); lineIndex++ ) {
			Value lineKey = new Value( invoiceLines.get( lineIndex ).documentLinkValue() );
			DocumentLink link = lineKey.documentLinkValue();
			link.setAccessControl( false );
			Document lineDoc = null;
			
			try {
				lineDoc = app.getDocument( link );
			} catch ( DatastoreException ex ) {
				app.log( ex );
			} catch ( AccessException ex ) {
				app.log( ex );
			}
			
			if ( lineDoc != null ) {
				// load the source of the InvoiceLine, if any
				Document sourceDoc = null;
				if ( lineDoc.hasValue( "Source" ) && !lineDoc.getValue( "Source" ).isNull() ) {
					DocumentLink sourceLink = lineDoc.documentLinkValue( "Source" );
					try {
						sourceDoc = app.getDocument( sourceLink );
					} catch ( AccessException ex ) {
						app.log( ex );
						continue;
					} catch ( DataNotFoundException ex ) {
						app.log( ex );
						continue;
					}
				}
				
				// The position key is the line's Description when present, else its display name.
				// Two lines in one group with the same key keep only the later line in map [2],
				// although both prices are still added to map [1].
				String positionKey = lineDoc.getDisplayName( false );
				if ( lineDoc.hasValue("Description") && !lineDoc.getValue( "Description" ).isNull() ) {
					positionKey = lineDoc.stringValue( "Description" );
				}
				
				// source found
				if ( sourceDoc != null ) {
					
					// source belongs to a project
					if ( sourceDoc.hasValue("Project") && !sourceDoc.getType().equals( "Contract" ) ) {
						Document projectDoc = null;
						
						if ( sourceDoc.getType().equals( "Project" ) ) {
							// InvoiceLine is based on project
							projectDoc = sourceDoc;
						} else if ( sourceDoc.hasValue( "Project" ) && !sourceDoc.getValue( "Project" ).isNull() ) {
							DocumentLink projectLink = sourceDoc.documentLinkValue( "Project" );
							projectLink.setAccessControl( false );
							try {
							projectDoc = app.getDocument( projectLink );
							} catch ( AccessException ex ) {
								app.log( ex );
								continue;
							} catch ( DataNotFoundException ex ) {
								app.log( ex );
								continue;
							}
						}
						
						// A source with an empty Project link leaves projectDoc null, and such a
						// line is not added to any group.
						if ( projectDoc != null ) {
							
							// project or invoiceLine has values
							String description = "";
							Value price = new Value( 0d );
							if ( projectDoc.hasValue( "Description" ) && !projectDoc.getValue( "Description" ).isNull() ) {
								description = projectDoc.stringValue( "Description" );
							}
							if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
								price = lineDoc.getValue( "AmountExternal" );
							}
							
							// The key begins with the project's Project value, so the TreeMap
							// sorts groups by that value. The link string keeps two projects with
							// the same value apart.
							String key = projectDoc.stringValue( "Project" ) + " " + new Value( new DocumentLink( projectDoc ) ).stringValue();  
							
							if ( !projectNames.containsKey( key ) ) {
								projectNames.put( key, description );
								projectPrices.put( key, price );
								TreeMap<String, Document> positions = new TreeMap<String, Document>();
								positions.put( positionKey, lineDoc );
								projectPositions.put( key, positions );
							} else {
								// Repeated keys accumulate: two lines of 100 and 50 in one group
								// yield a stored Value of 150.
								Value priceValue = ( Value )projectPrices.get( key );
								double sum = priceValue.doubleValue();
								projectPrices.remove( key );
								sum = sum + price.doubleValue();
								projectPrices.put( key, new Value( sum ) );
								
								TreeMap<String, Document> positions = projectPositions.get( key );
								positions.put( positionKey, lineDoc );
								projectPositions.put( key, positions );
							}
						}
					}
					
					// source is a contract or has no project
					else {
						String description = "";
						Value price = new Value( 0d );
						// For contracts the line's own text is more specific than the contract's,
						// so the description comes from the line.
						if ( sourceDoc.getType().equals( "ContractPosition" ) || 
								sourceDoc.getType().equals( "Contract" ) ) {
							// Contract or ContractPosition is found -> the description is read from the InvoiceLine
							if ( lineDoc.hasValue( "Description" ) && !lineDoc.getValue( "Description" ).isNull() ) {
								description = lineDoc.stringValue( "Description" );
							}
						} else {
							// other source -> read the description from there
							if ( sourceDoc.hasValue( "Description" ) && !sourceDoc.getValue( "Description" ).isNull() ) {
								description = sourceDoc.stringValue( "Description" );
							}
						}
						
						if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
							price = lineDoc.getValue( "AmountExternal" );
						}
						
						// Keyed by the source's link, so all lines sharing a contract or other
						// source form one group.
						String key = new Value( new DocumentLink( sourceDoc ) ).stringValue();
						
						if ( !projectNames.containsKey( key ) ) {
							projectNames.put( key, description );
							projectPrices.put( key, price );
							TreeMap<String, Document> positions = new TreeMap<String, Document>();
							positions.put( positionKey, lineDoc );
							projectPositions.put( key, positions );
						} else {
							Value priceValue = ( Value )projectPrices.get( key );
							double sum = priceValue.doubleValue();
							projectPrices.remove( key );
							sum = sum + price.doubleValue();
							projectPrices.put( key, new Value( sum ) );
							
							TreeMap<String, Document> positions = projectPositions.get( key );
							positions.put( positionKey, lineDoc );
							projectPositions.put( key, positions );
						}
					}
					
					
				}
				
				// no source found
				else {
										
					String description = "";
					Value price = new Value( 0d );
					
					if ( lineDoc.hasValue( "Description" ) && !lineDoc.getValue( "Description" ).isNull() ) {
						description = lineDoc.stringValue( "Description" );
					}
					
					if ( lineDoc.hasValue( "AmountExternal" ) && !lineDoc.getValue( "AmountExternal" ).isNull() ) {
						price = lineDoc.getValue( "AmountExternal" );
					}
					
					// Keyed by the line's own link, so each line without a source forms its own
					// group.
					String key = new Value( new DocumentLink( lineDoc ) ).stringValue();
					
					if ( !projectNames.containsKey( key ) ) {
						projectNames.put( key, description );
						projectPrices.put( key, price );
						TreeMap<String, Document> positions = new TreeMap<String, Document>();
						positions.put( positionKey, lineDoc );
						projectPositions.put( key, positions );
					} else {
						Value priceValue = ( Value )projectPrices.get( key );
						double sum = priceValue.doubleValue();
						projectPrices.remove( key );
						sum = sum + price.doubleValue();
						projectPrices.put( key, new Value( sum ) );
						
						TreeMap<String, Document> positions = projectPositions.get( key );
						positions.put( positionKey, lineDoc );
						projectPositions.put( key, positions );
					}					
				}
				
			}
		}
		
		result[0] = projectNames;
		result[1] = projectPrices;
		result[2] = projectPositions;
		
		return result;
	}

	/**
	 * Formates Date to a whole date ( 5. Mai 2005 ) or 
	 * only the Month and Year ( Mai 2005 )
	 */
	public static String formatDate( DateTime date, boolean complete ) {
        String formatedDate = "";
        
        // Works on a copy of the given date.
        DateTime rawDate = new DateTime( date );
        // fields: 5 = day of month, 1 = year, 2 = month (0-based)
        String tag = new Value( rawDate.get( 5 )).toString();
        String jahr = new Value( rawDate.get( 1 )).toString();
        String monat = "";
        int monatInt = rawDate.get( 2 );
        
        if ( monatInt == 0 ) { monat = "Januar"; }
        else if ( monatInt == 1 ) { monat = "Februar"; }
        else if ( monatInt == 2 ) { monat = "März"; }
        else if ( monatInt == 3 ) { monat = "April"; }
        else if ( monatInt == 4 ) { monat = "Mai"; }
        else if ( monatInt == 5 ) { monat = "Juni"; }
        else if ( monatInt == 6 ) { monat = "Juli"; }
        else if ( monatInt == 7 ) { monat = "August"; }
        else if ( monatInt == 8 ) { monat = "September"; }
        else if ( monatInt == 9 ) { monat = "Oktober"; }
        else if ( monatInt == 10 ) { monat = "November"; }
        else if ( monatInt == 11 ) { monat = "Dezember"; }
        
        if ( complete ) {
        formatedDate = tag + ". " + monat + " " + jahr;
        } else {
            formatedDate = monat + " " + jahr;
        }
		return formatedDate;
	}
	
	

}
