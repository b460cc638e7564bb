package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Encodings;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.FieldComponent;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DeliveryNoteStatus;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.eloexport.EloExport;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

public class FrontendListener_InvoiceHeader implements ExtendedActionListener {

    private static void loadOffers( View view ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                // Access control is switched off on the link so the project can be loaded for the
                // selection list even when the user cannot open it; an AccessException still
                // leaves project null and the list empty.
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        }
        catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException ex) {
        }

        if( project == null ) {

            CollectionManager collectionManager = application.getCollectionManager();
            ValueList coll = collectionManager.getCollection("EmptyOffers");
            // The shared empty collection is cleared on every call, so the field shows no choices
            // while no project is set.
            coll.clear();

            if(view.get("Offer") != null){
                ((FieldComponent) view.get("Offer")).setQuery(null);
                ((FieldComponent) view.get("Offer")).setCollection("EmptyOffers");
            }
            if( J.notNull(document.getValue("Offer")) ) {
                // Value (byte) 8 is written to reset the offer once the project no longer yields
                // offers.
                document.setValue("Offer", new Value( (byte) 8 ));
            }

        } else {

            // The collection name is built from the project's string form, so every project gets
            // its own named collection in the collection manager and later calls for the same
            // project overwrite it.
            String collectionName =  "Offers_Of_" + project;
            if(view.get("Offer") != null){
                ((FieldComponent) view.get("Offer")).setQuery(null);
                ((FieldComponent) view.get("Offer")).setCollection(collectionName);
            }

            Project projectUtil = new Project( project );
            Document topProject = projectUtil.getTopProject();
            Project topProjectUtil = new Project( topProject );

            Vector queryExpressions = new Vector();

            QueryExpression queryExpression1 = new QueryExpression(
                "OfferStatus", (byte) 0, new Value("Offer Included") );
            queryExpressions.addElement(queryExpression1);

            Vector queryProjectExpressions = new Vector();
            // Option to ignore closed projects in the offerselect box
            
            QueryExpression expPro1;
            QueryExpression expPro2;
            // The property may be absent, so it is checked for null before booleanValue is read;
            // absent means closed projects stay in the list.
            if ((document.getProperty("Offer", "IgnoreClosedProjects") != null) && (document.getProperty("Offer", "IgnoreClosedProjects").booleanValue())){
                /*
                 * 
                    OfferHeader:
                    Project -> Project
                    
                    Project: Active != 'Closed'
                 */
                expPro1 = Query.exp("OfferHeader.Project", "->", "Project");
                // The trailing true is passed with the "~*" operator on "Closed"; together with
                // the join above, this limits offers to those whose project is not closed, per the
                // comment on the block.
                expPro2 = Query.exp("Project.Active", "~*", new Value("Closed"), true);
                queryExpressions.add(expPro1);
                queryExpressions.add(expPro2);
            }
            
            // Offers are gathered from the top project, so offers of sibling and parent projects
            // in the same tree are listed as well; only the status and closed-project filters
            // narrow them.
            CollectionDocument offerCollection = topProjectUtil.getActualOfType(
                true, false, "OfferHeader", queryProjectExpressions, queryExpressions);
            ValueList collection = offerCollection.getCollection();
            application.getCollectionManager().setCollection(
                collectionName, collection );

            // This tests the literal string "Offer", not the field value, so only the contains
            // check decides whether the current offer is reset.
            if( J.notNull("Offer") && !collection.contains(document.getValue("Offer")) ) {
                document.setValue("Offer", new Value( (byte) 8 ));
            }

        }
    }

    private static void loadOrders( View view ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        } catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException e) {
        }

        if( project == null ) {

            if(view.get("Order") != null){
                ((FieldComponent) view.get("Order")).setQuery(null);
                ((FieldComponent) view.get("Order")).setCollection("EmptyOrders");
            }
            // Unlike offers, the order is reset unconditionally when there is no project, even if
            // it was already empty.
            document.setValue("Order", new Value( (byte) 8 ));

        } else {

            String collectionName = "Orders_Of_" + project;
            if(view.get("Order") != null){
                ((FieldComponent) view.get("Order")).setQuery(null);
                ((FieldComponent) view.get("Order")).setCollection(collectionName);
            }

            // Without an "Orders" value the collection name is registered on the field but never
            // filled, and the current order is kept.
            if( project.hasValue("Orders") ) {
                ValueList collection = project.collectionValue("Orders");
                application.getCollectionManager().setCollection(collectionName, collection);
                if( !collection.contains( document.getValue("Order") ) ) {
                    document.setValue("Order", new Value( (byte) 8 ));
                }
            }

        }
    }

    private static void loadDocuments( View view, String type ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        } catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException e) {
        }

        if( project == null ) {

            if(view.get(type) != null){
                ((FieldComponent) view.get(type)).setQuery(null);
                ((FieldComponent) view.get(type)).setCollection("EmptyOrders");
                // The reset happens only when the view has a field for the type; documents without
                // that field keep their value. Every type shares the "EmptyOrders" collection
                // here.
                document.setValue( type, new Value( (byte) 8 ));
            }

        } else {

            // With type "DeliveryNote" this gives "DeliveryNotes_Of_" followed by the project.
            String collectionName = type + "s_Of_" + project;
            if(view.get(type) != null){
                ((FieldComponent) view.get(type)).setQuery(null);
                ((FieldComponent) view.get(type)).setCollection(collectionName);
            }

            Project projectUtil = new Project( project );
            Document topProject = projectUtil.getTopProject();
            Project topProjectUtil = new Project( topProject );

            Vector queryExpressions = new Vector();

            if (type.equals("DeliveryNote")) {
                QueryExpression queryExpression1 = new QueryExpression(
                        "DeliveryNoteStatus", (byte) 0, new Value(DeliveryNoteStatus.BILLED.toString()));
                queryExpressions.addElement(queryExpression1);
            } else if( type.equals("ConfirmationHeader") ) {

                QueryExpression queryExpression1 = ConfirmationUtils.billedExpression();

                // A missing property, a null value or false all fall back to billed confirmations
                // only; true widens the filter with an OR to confirmations that have no
                // confirmation status.
                Value useUnbilled = document.getProperty("ConfirmationHeader", "UseUnbilledConfirmations");

                if( useUnbilled != null ) {
                    if( !useUnbilled.isNull() && useUnbilled.booleanValue() ) {
                    QueryExpression exp = Query.exp("ConfirmationStatus", "=", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
                        // The false flag here combines the two expressions as alternatives,
                        // matching the OR described above.
                        QueryExpression or = new QueryExpression(false, queryExpression1, exp);

                        queryExpressions.addElement(or);
                    } else {
                        queryExpressions.addElement(queryExpression1);
                    }
                } else {
                    queryExpressions.addElement(queryExpression1);
                }
            }
            // No project-level expressions are passed; any type other than the two handled above
            // gets no status filter at all.
            Vector queryProjectExpressions = new Vector();
            CollectionDocument offerCollection = topProjectUtil.getActualOfType(
                true, false, type, queryProjectExpressions, queryExpressions);
            ValueList collection = offerCollection.getCollection();

            application.getCollectionManager().setCollection(
                collectionName, collection );
        }
    }

    protected boolean isSaved(Document document, View view, Application application) {
        // State 1 is treated as saved; any other state shows the dialog and returns false so the
        // caller can stop the action.
        boolean isSaved = (document.getState() == 1);

        if (!isSaved) {
            view.showDialog(new ViewDialog(
                    (byte) 1,
                    application.getCaption("System","Please save the Document before performing Actions with it"),
                    null));
        }
        return isSaved;
    }
    
    private void exportToElo(Application application, Projectile projectile, Document invoiceHeader, String actionCommand) {
		try {
			PrintingSettings settings = projectile.getPrintingSettings();
			String invoicePath = settings.getInvoiceFolder();

			File file;
			String xmlPathName = invoicePath;

			file = new File(xmlPathName);
			// Creates the invoice folder if needed; an existing folder is left as is.
			file.mkdirs();

			String description = "";
			Writer writer;
			boolean canc = false;
			if (invoiceHeader.hasValue("Description") && !invoiceHeader.getValue("Description").isNull()) {
				description = invoiceHeader.stringValue("Description");
			}
			if (actionCommand.equalsIgnoreCase("CancelInvoice")) {
				// The "_ST" suffix keeps a cancellation export from overwriting the file of the
				// original invoice with the same description.
				description += "_ST";
				canc = true;
			}
			// The canonical folder plus the containment check on the next lines keep a description
			// containing path separators or ".." from placing the file outside the invoice folder;
			// the check fails with an IOException, which is logged and no file is written.
			File folder = new File(file.getPath() + File.separator).getCanonicalFile();
			file = new File(file.getPath() + File.separator + "Rechnung " + description + ".xml");
			if (!file.getCanonicalFile().toPath().startsWith(folder.toPath())) {
				throw new IOException("Invoice file is outside of the invoice folder: " + file.getPath());
			}
			writer = Encodings.createWriter(file, Encodings.UTF_8);
			EloExport projectExport = new EloExport(invoiceHeader, application);
			// The writer is only null-checked before content is written; the close below runs
			// either way.
			if(writer != null){
				writer = projectExport.getContent(writer, canc);
			}
			
			writer.close();

		} catch (UnsupportedEncodingException e) {
			application.log(e);
		} catch (IOException e) {
			application.log(e);
		}
	}

}
