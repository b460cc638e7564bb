package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel2.constants.DocumentStatus;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class InvoiceHeader extends DirectProjectDependant implements Header {
    /**
     * Builds the list of item sheets of the header's project that can still be added to the
     * invoice: not cashed up, within the invoice's date frame, not assigned to a header, and not
     * of an unproductive cost. Returns null for a null header.
     */
    public static CollectionDocument showInvoiceableItemSheets( Document invoiceHeader, boolean deep ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project( project );

        // Either bound of the frame may be null; a missing bound adds no date filter.
        DateTime[] timeFrame = getInvoiceDateFrame( invoiceHeader );
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0, new Value(false));
        QueryExpression queryExpression3 = null;
        QueryExpression queryExpression4 = null;
        if ( start != null ) {
            queryExpression3 = new QueryExpression("Date", (byte) 5, new Value(start));
        }
        if ( end != null ) {
            queryExpression4 = new QueryExpression("Date", (byte) 3, new Value(end));
        }

        queryExpressions.addElement(queryExpression1);
        if (queryExpression3 != null)
            queryExpressions.addElement(queryExpression3);
        if (queryExpression4 != null)
            queryExpressions.addElement(queryExpression4);

        DocumentTemplate itemSheetTemplate = application.getTemplate( "ItemSheet" );
        // Only item sheets not yet assigned to an invoice header are listed, when the template has
        // that field.
        if ( itemSheetTemplate.hasValue("InvoiceHeader") ) {
            queryExpressions.add( Query.exp("InvoiceHeader", "=", new Value("")) );
        }
        if ( itemSheetTemplate.hasValue("WarehouseStatus") ) {
            // The two expressions are combined into one group, so sheets with an empty
            // WarehouseStatus are kept as well as any non-cancelled status.
            QueryExpression[] exp = new QueryExpression[2];
            exp[0] = Query.exp( "WarehouseStatus", "!=", new Value( "cancelled" ) );
            exp[1] = Query.exp( "WarehouseStatus", "=", new Value( "" ) );
            queryExpressions.add( new QueryExpression( false, exp ) );
        }

        // Only active projects
        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression =
                new QueryExpression(
                "Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);
        CollectionDocument itemSheets =
                projectUtil.getActualOfType(deep, true, "ItemSheet", queryProjectExpressions, queryExpressions);
        // The source is sorted before copying, so the result keeps that order.
        itemSheets.getCollection().sort( application );

        CollectionDocument showItemSheets = new CollectionDocument(
                application,
                application.getCaption("Document", "AddInvoiceItemSheets"),
                false);

        // if entered at least one unproductive cost, those are removed here
        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if ( projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts") ) {
            unproductiveCosts = projectControllingConfig.collectionValue( "UnproductiveCosts" );
        }

        for ( int i=0; i < itemSheets.getDocumentCount(); i ++ ) {

            Document itemSheetDoc = itemSheets.getDocument(i);

            // if entered at least one unproductive cost, those are removed here
            if (!(unproductiveCosts.size() > 0 && !itemSheetDoc.getValue("Cost").isNull())
                || !unproductiveCosts.contains(itemSheetDoc.getValue("Cost"))) {

                DocumentLink itemSheetLink = itemSheets.getDocumentLink(i);
                // Access control is turned off on the link so that its caption can be read and
                // shown.
                itemSheetLink.setAccessControl(false);

                // The remaining amount is AmountTotal minus what was already billed. For example,
                // 500.00 with 200.00 billed gives 300.00.
                double amount = itemSheetDoc.doubleValue("AmountTotal");
                if (itemSheetDoc.hasValue("BilledAmount")) {
                    amount -= itemSheetDoc.doubleValue("BilledAmount");
                }
                if (itemSheetDoc.hasValue("CurrentAssessableCost")) {
                    // The remaining amount is written into the document as well as shown in the
                    // caption.
                    itemSheetDoc.setValue("CurrentAssessableCost", amount);
                }
                String amountStr = StringUtils.printPrecision(amount, 2);

                // The caption ends with the amount printed to two decimals, for example "Sheet 42
                // 300.00".
                String caption = application.getCaption( itemSheetLink, false ) + " " + amountStr;

                 itemSheetLink.setCaption( caption );
                showItemSheets.addDocumentLink(itemSheetLink);
            }

        }

        showItemSheets.setProperty(
                "Entries",
                "Action_IncludeItemSheets",
                new Value("actionEvent:IncludeItemSheets"));
        showItemSheets.setType("AddInvoice");

        return showItemSheets;
    }

    /**
     * Shorthand for a deep query that applies every filter.
     */
    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, true, false, false, false );
    }

    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, deep, false, false, false );
    }

    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep,
                                                                         boolean ignoreCheckState,
                                                                         boolean ignoreToBeBilled ) {
        return showInvoiceableForeignInvoiceLines( invoiceHeader, deep, ignoreCheckState, ignoreToBeBilled, false );
    }

    /**
     * Lists the foreign invoice lines of the project that can be billed on this invoice header.
     * The three ignore flags relax the check-state, ToBeBilled and BILLED-status rules. Returns
     * null for a null header.
     */
    public static CollectionDocument showInvoiceableForeignInvoiceLines( Document invoiceHeader,
                                                                         boolean deep,
                                                                         boolean ignoreCheckState,
                                                                         boolean ignoreToBeBilled,
                                                                         boolean ignoreBilledStatus ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        boolean useForeignInvoiceHours = projectile.getSettings().getIncludeJobHoursFromForeignInvoiceLine();
        // Job hours are only used for deep queries:
        if ( !deep ) useForeignInvoiceHours = false;

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project( project );

        DateTime[] timeFrame = getInvoiceDateFrame( invoiceHeader );
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Only load the foreign invoice which is not billed yet
        Vector queryExpressions = new Vector();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0, new Value(false));

        queryExpressions.addElement(queryExpression1);

        // Only active projects
        Vector queryProjectExpressions = new Vector();

        // Activity filter can be configured:
        DocumentTemplate forTemplate = application.getTemplate( "ForeignInvoiceLine" );
        // The template's ActiveOnly property on the Project field chooses between a strict
        // active-only filter and a looser filter on the passive value.
        Value prop = forTemplate.getField("Project").getProperty("ActiveOnly");
        if ( prop != null && !prop.isNull() && prop.booleanValue() ) {
            QueryExpression exp =
                    new QueryExpression(
                            "Active",
                            (byte) 0,
                            new Value(ProjectActivity.ACTIVE.toString()));
            queryProjectExpressions.addElement(exp);
        } else {
            QueryExpression exp =
                    new QueryExpression(
                            "Active",
                            (byte) 1,
                            new Value(ProjectActivity.PASSIVE.toString()));
            queryProjectExpressions.addElement(exp);
        }

        QueryExpression queryExpression5 = null;
        // The ToBeBilled filter is added only when the template has the field and the caller has
        // not asked to ignore it.
        if ( forTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled ) {
            queryExpression5 = new QueryExpression(
                    "ToBeBilled",
                    (byte) 0,
                    new Value(true));
        }
        if ( queryExpression5 != null ) {
            queryExpressions.addElement(queryExpression5);
        }
        // Extra filters are added only when the receipt-of-goods module is installed.
        if ( application.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ) {
            queryExpressions.add(new QueryExpression("ReceiptOfGoodsLines", (byte) 0, new Value( (byte)7 ) ));
            queryExpressions.add(new QueryExpression("ParentLineForReceiptOfGoods", (byte) 0, new Value( (byte)8 ) ));
        }

        // Only lines not yet assigned to an invoice header are listed.
        if ( forTemplate.hasValue("InvoiceHeader") ) {
            queryExpressions.add( Query.exp("InvoiceHeader", "=", new Value("")) );
        }

        CollectionDocument foreignInvoiceLines =
                projectUtil.getActualOfType(
                        deep, true,
                        "ForeignInvoiceLine",
                        queryProjectExpressions,
                        queryExpressions );
        CollectionDocument showForeignInvoiceLines = new CollectionDocument(
                application,
                application.getCaption("Document", "AddInvoiceForeignInvoiceLines"),
                false);

        // if entered at least one unproductive cost, those are removed here
        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if ( projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts") ) {
            unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
        }

        // now check if the foreign invoice line is 'billed' and its time is
        // in the time frame
        for ( int i=0; i < foreignInvoiceLines.getDocumentCount(); i ++ ) {
            // if entered at least one unproductive cost, those are removed here
            if (!(unproductiveCosts.size() > 0 && !foreignInvoiceLines.getDocument(i).getValue("Cost").isNull())
                || !unproductiveCosts.contains(foreignInvoiceLines.getDocument(i).getValue("Cost"))) {

                DocumentLink foreignInvoiceLineLink = foreignInvoiceLines.getDocumentLink(i);
                foreignInvoiceLineLink.setAccessControl(false);

                Document foreignInvoiceLine = foreignInvoiceLines.getDocument(i);
                Document foreignInvoice = null;
                // A datastore or access failure is logged and leaves foreignInvoice null, which
                // drops the line below.
                try {
                    if ( foreignInvoiceLine.hasValue("Invoice") && !foreignInvoiceLine.getValue("Invoice").isNull() ) {
                        DocumentLink link = foreignInvoiceLine.documentLinkValue("Invoice");
                        link.setAccessControl(false);
                        foreignInvoice = application.getDocument(link);
                    }
                } catch (DatastoreException ex1) {
                    application.log(ex1);
                } catch (AccessException ex1) {
                    application.log(ex1);
                }

                // Had the invoice line a reference to an invoice?
                if (foreignInvoice != null && foreignInvoice.hasValue("InvoiceStatus") && !foreignInvoice.getValue("InvoiceStatus").isNull()) {
                    String status = foreignInvoice.stringValue("InvoiceStatus");

                    // Only invoices in BILLED status qualify; NO_INVOICE qualifies only when
                    // ignoreBilledStatus is set.
                    if ( status.equals( InvoiceStatus.BILLED.toString() ) ||
                            ( ignoreBilledStatus && status.equals( InvoiceStatus.NO_INVOICE.toString() ) ) ) {
                        boolean takeForeignInvoice = false;

                        DateTime forStart = null;
                        DateTime forEnd = null;
                        DateTime forDate = null;

                        forStart = foreignInvoice.dateValue("DateBegin");
                        forEnd = foreignInvoice.dateValue("DateEnd");
                        forDate = foreignInvoice.dateValue("InvoiceDate");

                        // The branches are tried in order, so a foreign invoice with both
                        // DateBegin and DateEnd is judged by its period and never by InvoiceDate;
                        // InvoiceDate is only consulted when the period is incomplete.
                        if (start == null && end == null) {
                            // no frame at all
                            takeForeignInvoice = true;
                        } else if (forStart == null && forEnd == null && forDate == null) {
                            // no date information available in the for inv => take it
                            takeForeignInvoice = true;
                        } else if ( (forStart != null && forEnd != null) ) {
                            // date information in the for inv => compare with frame

                            if (start != null && end != null) {
                                // Overlap?
                                TimePeriod invPeriod = new TimePeriod(start, end);
                                TimePeriod forPeriod = new TimePeriod(forStart, forEnd);
                                if (invPeriod.overlaps(forPeriod)) takeForeignInvoice = true;
                            } else if (end != null) {
                                if ( forStart.compare( end ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }

                            // Fallback that widens the frame: an invoice whose period started on
                            // or before the frame's start, or on or before its end, is taken even
                            // without an overlap.
                            if ( !takeForeignInvoice && projectile.getDefault().getShowForeignInvoiceLineTillIsIncluded() ) {
                                // Take it when its start lies before the frame's start or end
                                if ( start != null &&
                                        forStart.compare( start ) <= 0 ) {
                                    takeForeignInvoice = true;
                                } else if ( end != null &&
                                        forStart.compare( end ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }
                        } else if ( forDate != null ) {
                            // date information in the for inv => compare with frame
                            if ( start != null && end != null ) {
                                // Both bounds are inclusive: an InvoiceDate equal to start or end
                                // is inside the frame.
                                if ( start.compare( forDate ) <= 0 &&
                                        end.compare( forDate ) >= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            } else if ( start != null ) {
                                if ( start.compare( forDate ) <= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            } else if ( end != null ) {
                                if ( end.compare( forDate ) >= 0 ) {
                                    takeForeignInvoice = true;
                                }
                            }

                        }

                        // For deep queries with job hours enabled, a line linked to a Job is
                        // billed through its hours, so it is excluded here to avoid billing it
                        // twice. This runs after the date check, so only lines that passed it are
                        // affected.
                        if (useForeignInvoiceHours && foreignInvoiceLine.hasValue("Job") && !foreignInvoiceLine.getValue("Job").isNull() && takeForeignInvoice) {
                            // Hours are used, so don't handle the billing amount here:
                            takeForeignInvoice = false;
                        }

                        // AmountInternal is the default; a non-null BillAmount overrides it, and a
                        // selling price from the Item overrides both.
                        Value billAmount = foreignInvoiceLine.getValue("AmountInternal");
                        if ( foreignInvoiceLine.hasValue("BillAmount") && !foreignInvoiceLine.getValue("BillAmount").isNull() ) {
                            billAmount = foreignInvoiceLine.getValue("BillAmount");
                        }
                        if ( !foreignInvoiceLine.getValue("Item").isNull() ) {
                            Value useSellingPrice = foreignInvoiceLine.getProperty( "Item", "UseSellingPrice" );
                            if (useSellingPrice != null && !useSellingPrice.isNull() && useSellingPrice.booleanValue() ) {
                                // Use selling price from item:
                                try {
                                    DocumentLink itemLink = foreignInvoiceLine.documentLinkValue("Item");
                                    itemLink.setAccessControl(false);
                                    Document item = application.getDocument(itemLink);

                                    // Get the current selling price:
                                    DateTime date = application.getLocalTime().now();
                                    // Use the Invoice Date if present:
                                    if ( !foreignInvoiceLine.getValue("Invoice").isNull()
                                            && foreignInvoice != null
                                            && !foreignInvoice.getValue("InvoiceDate").isNull() ) {
                                        date = foreignInvoice.dateValue("InvoiceDate");
                                    }
                                    double number = foreignInvoiceLine.doubleValue("NumberItemDbl");
                                    Item.ItemPriceUtil ipu = Item.getItemPrice( item, date );
                                    // For example, 3 units at a selling price of 12.50 give a bill
                                    // amount of 37.50.
                                    billAmount = new Value( number * ipu.getSellingPrice() );
                                } catch (Exception ex) {
                                    application.log( ex );
                                    // ...and take the normal amount then:
                                }
                            }
                        }

                        if ( foreignInvoiceLine.hasValue( "CurrentAssessableCost" ) ) {
                            // Set first so CurrentAssessableCost always holds the bill amount; the
                            // hours block below may overwrite it with hours times the job's
                            // external price.
                            foreignInvoiceLine.setValue( "CurrentAssessableCost", billAmount );

                            // Calculate the hour billing amount for setting the current assessable cost for invoices
                            ValueList jobs = new ValueListImpl(application);
                            double hours = 0.0;
                            if (foreignInvoiceLine.hasValue("Jobs") && foreignInvoiceLine.hasValue("Hours")) {
                                Value visible = foreignInvoiceLine.getProperty("Jobs", "Visible");
                                if (visible == null || visible.booleanValue()) {
                                    jobs = foreignInvoiceLine.collectionValue("Jobs");
                                    hours = foreignInvoiceLine.doubleValue("Hours");
                                }
                            }
                            // A single Job is appended after any Jobs list, so it only becomes the
                            // priced job when the list is empty or hidden; the Hours value is the
                            // same field either way.
                            if (foreignInvoiceLine.hasValue("Job") && foreignInvoiceLine.hasValue("Hours")) {
                                Value visible = foreignInvoiceLine.getProperty("Job", "Visible");
                                if ( (visible == null || visible.booleanValue()) && !foreignInvoiceLine.getValue("Job").isNull()) {
                                    jobs.add(foreignInvoiceLine.getValue("Job"));
                                    hours = foreignInvoiceLine.doubleValue("Hours");
                                }
                            }

                            // Only the first job is used:
                            if ( jobs.size() > 0 && hours > 0.0 ) {

                                Document jobDoc = null;

                                try {
                                    DocumentLink jobLink = jobs.get(0).documentLinkValue();
                                    jobLink.setAccessControl(false);
                                    jobDoc = application.getDocument(jobLink);
                                    if ( jobDoc != null ) {
                                        // Selling price of the job
                                        ComputationCache recalculateCache = ComputationCache.getInstance( application );
                                        // The job is priced at the current time, not at the
                                        // invoice date used for the item price.
                                        double externalPrice =
                                                ExternalJobPricing.getExternalPrice( jobDoc,
                                                projectile.getSettings(),
                                                application.getLocalTime().now(),
                                                recalculateCache,
                                                false );
                                        foreignInvoiceLine.setValue( "CurrentAssessableCost", hours * externalPrice );
                                    }
                                } catch ( DatastoreException ex ) {
                                    application.log( ex );
                                } catch ( AccessException ex ) {
                                }
                            }
                        }

                        // Should there even foreign invoices included that are zero?
                        if (!projectile.getSettings().getIncludeFILWhenCurrentAssessableCostLargerNull()
                                || foreignInvoiceLine.doubleValue("CurrentAssessableCost") != 0.0) {
                            // Also only show them if marked for billing:
                            Document projectileConfig = projectile.getCustomization("Projectile");
                            // With ignoreCheckState set, neither the checked-state nor the
                            // CanBeBilled rule applies and the date decision stands.
                            if ( !ignoreCheckState ) {
                                if (takeForeignInvoice) {

                                    if (projectileConfig != null && projectileConfig.hasValue("IncludeOnlyCheckedForeignInvoiceLines")) {
                                        if (projectileConfig.booleanValue("IncludeOnlyCheckedForeignInvoiceLines")) {
                                            // Only checked FIL should appear in the list:
                                            if (foreignInvoiceLine.hasValue("DocumentChecked")) {
                                                if (!foreignInvoiceLine.getValue("DocumentChecked").isNull() && foreignInvoiceLine.stringValue("DocumentChecked").equals(DocumentStatus.CHECKED_AND_CONFIRMED.getName())) {
                                                    takeForeignInvoice = true;
                                                } else {
                                                    takeForeignInvoice = false;
                                                }
                                            }
                                        }
                                    }

                                    // CanBeBilled is checked last, so it vetoes a line even when
                                    // it is checked and confirmed.
                                    if ( foreignInvoiceLine.hasValue("CanBeBilled") && !foreignInvoiceLine.booleanValue("CanBeBilled") ) {
                                        // This is not billable so don't take it:
                                        takeForeignInvoice = false;
                                    }
                                }

                            }
                            if (takeForeignInvoice) {
                                // A 'DescriptionBill' in the FIL replaces the 'Description' as descriptive field:
                                if ( foreignInvoiceLine.hasValue( "DescriptionBill" ) &&
                                        !foreignInvoiceLine.getValue( "DescriptionBill" ).isNull() ) {
                                    // Switching the Descriptive flag makes DescriptionBill the
                                    // field used by the descriptive sorting applied to the result
                                    // list.
                                    foreignInvoiceLine.setProperty( "Description", "Descriptive", new Value( "0" ) );
                                    foreignInvoiceLine.setProperty( "DescriptionBill", "Descriptive", new Value( "1" ) );
                                }

                                String caption = application.getCaption(foreignInvoiceLineLink, false) + " " + StringUtils.printPrecision(billAmount.doubleValue(), 2);

                                foreignInvoiceLineLink.setCaption(caption);

                                showForeignInvoiceLines.addDocumentLink(foreignInvoiceLineLink);
                            }
                        }
                    }
                }
            }
        }

        // Sorting runs after the Descriptive flags are set, so lines with a DescriptionBill sort
        // by it.
        showForeignInvoiceLines.sort( application.getDescriptiveSorting() );

        showForeignInvoiceLines.setProperty("Entries", "Action_IncludeForeignInvoices", new Value("actionEvent:IncludeForeignInvoices"));
        showForeignInvoiceLines.setType("AddInvoice");

        return showForeignInvoiceLines;
    }

    /**
     * Lists the fixed-price subprojects under the header's project that are not passive and have
     * no invoice line on a non-cancelled invoice. Returns null for a null header.
     */
    public static CollectionDocument showFixPriceProjects( Document invoiceHeader ) {

        if ( invoiceHeader == null ) {
            return null;
        }

        Application application = invoiceHeader.getApplication();

        InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
        Document project = invUtil.getProjectDocument();

        ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
        Collection passiveStates = projectWorkflowConfig.getPassiveStates();

        Query query = new Query();
        query.setDocumentType( "Project" );
        query.setAccessControl( false );
        query.add( Query.exp( "TopProject", "=", new Value( project.createDocumentLink() ) ) );
        // Excludes the project itself, which shares the same TopProject.
        query.add( Query.exp( "Project", "!=", project.getValue("Project") ) );
        query.add( Query.exp( "TypeCommision", "=", new Value("Festpreis") ) );
        // one "!=" expression per passive state
        QueryExpression[] passiveExp = new QueryExpression[passiveStates.size()];
        int expIndex = 0;
        Iterator iterator = passiveStates.iterator();
        while ( iterator.hasNext() ) {
            passiveExp[expIndex] =
                    new QueryExpression(Query.exp("Active", "!=", (Value)iterator.next()));
            expIndex++;
        }
        query.add( new QueryExpression(false, passiveExp) );

        CollectionDocument fixPriceSubprojects = application.performQuery( query );
        fixPriceSubprojects.getCollection().sort( application );

        CollectionDocument showFixPriceSubprojects =
                new CollectionDocument( application,
                                        application.getCaption( "Document", "AddFixPriceSubprojects" ),
                                        false);

        // keep only subprojects without a non-cancelled invoice line
        CollectionDocument temp = new CollectionDocument( application, false );
        for ( int i=0; i<fixPriceSubprojects.getDocumentCount(); i++ ) {
            DocumentLink fixPriceSubprojectsLink = fixPriceSubprojects.getDocumentLink( i );
            Query q = new Query();
            q.setDocumentType( "InvoiceLine" );
            q.setAccessControl( false );
            q.add( Query.exp( "Source", "=", new Value( fixPriceSubprojectsLink ) ) );
            q.add( Query.exp( "Invoice", "->", "InvoiceHeader" ) );
            // A subproject already on a cancelled invoice counts as not invoiced and is offered
            // again.
            q.add( Query.exp( "InvoiceHeader.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) );
            CollectionDocument result = application.performQuery( q );
            if ( result.getDocumentCount() < 1 ) {
                temp.addDocument( fixPriceSubprojects.getDocument( i ) );
            }
        }

        for ( int i=0; i<temp.getDocumentCount(); i++ ) {
            DocumentLink fixPriceSubprojectsLink = temp.getDocumentLink( i );
            // The caption shows the subproject's fixed price to two decimals.
            double fixedPrice = Project.getProjectFixPrice( temp.getDocument(i) );
            fixPriceSubprojectsLink.setAccessControl(false);

            String amount = StringUtils.printPrecision( fixedPrice, 2 );

            String caption = application.getCaption( fixPriceSubprojectsLink, false ) + " " + amount;

            fixPriceSubprojectsLink.setCaption( caption );

            showFixPriceSubprojects.addDocumentLink( fixPriceSubprojectsLink );
        }

        showFixPriceSubprojects.setProperty( "Entries", "Action_IncludeFixPriceSubprojects", new Value("actionEvent:IncludeFixPriceSubprojects") );
        showFixPriceSubprojects.setType( "AddInvoice" );

        return showFixPriceSubprojects;
    }

}
