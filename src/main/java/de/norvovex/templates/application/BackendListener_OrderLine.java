package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.Item;
import de.norvovex.project.Project;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class BackendListener_OrderLine
    implements
    ExtendedActionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
        throws Exception {

        Document orderLine = (Document) e.getSource();

        // Called after a new internal document instance has been created.
        if ( e.getActionCommand().equals( "AfterCreate" ) ) {

            Application application = orderLine.getApplication();

            // set default value via module configuration
            Projectile projectile =
                (Projectile) application
                    .getComponentOfType( Projectile.class );

            ConfigDocument config = projectile.getConfig();

            String country = config.getCountry();
            if ( country != null ) {

                // initialize value added tax
                DocumentLink tax =
                    projectile.getTax(
                        country,
                        application.now(),
                        orderLine );

                if ( tax != null ) {

                    orderLine.setValue(
                        "ValueAddedTax",
                        tax );
                }
            }
        }

        // Called after a document's first save.
        else if ( e.getActionCommand().equals( "AfterInsert" ) ) {

            Application application = orderLine.getApplication();
            // beforeUpdate is null here, so updatePrice treats any set job as new.
            updatePrice(
                orderLine,
                null,
                application );
        }

        // Called when the property <code>Item</code>
        // of type <code>Item</code> has changed.
        else if ( e.getActionCommand().equals( "OnChange_Item" ) || e
            .getActionCommand().equals( "OnChange_NumberItem" ) ) {

            Application application = orderLine.getApplication();

            // While the receipt-of-goods module is active and a budget is set, item changes are
            // ignored, because onChangeBudget takes item, quantity and amount from the budget.
            if ( !application.hasModule(
                ReceiptOfGoodsModule.MODULE_NAME ) || orderLine.getValue(
                "Budget" ) == null || orderLine.getValue( "Budget" )
                .isNull() ) {

                onChangeItem(
                    orderLine,
                    application );
            }
        }

        // Called when the property <code>Budget</code>
        // of type <code>Budget</code> has changed.
        else if ( e.getActionCommand().equals( "OnChange_Budget" ) ) {

            onChangeBudget(
                orderLine,
                orderLine.getApplication() );
        }

        // Called when a property <code>Price</code> has changed.
        // Note that this action is performed even if the value of the property
        // has not actually changed, but has just been set.
        else if ( e.getActionCommand().equals( "OnChange_Price" ) || e
            .getActionCommand().equals( "OnChange_Hours" ) ) {

            if ( orderLine.hasValue( "Hours" ) && orderLine.hasValue( "Price" ) ) {

                // The internal amount is hours times price, for example 8 hours at 95.0 gives
                // 760.0. It is recomputed only when both fields exist in the template.
                double sum =
                    orderLine.doubleValue( "Hours" ) * orderLine.doubleValue( "Price" );

                orderLine.setValue(
                    "AmountInternal",
                    sum );

                // Only a zero sum is copied to the external amount. A non-zero sum is left for
                // valid(), which derives AmountExternal from AmountInternal and the VAT rate.
                if ( sum == 0 ) {

                    orderLine.setValue(
                        "AmountExternal",
                        sum );
                }
            }
        }

        // Called when a property <code>TradeDiscount</code>
        // of type <code>TradeDiscount</code> has changed.
        else if ( e.getActionCommand().equals( "OnChange_TradeDiscount" ) ) {

            InvoiceLine.calculateTradeDiscount( orderLine );
        }

        // Called when the property <code>Job</code>
        // of type <code>Job</code> has changed.
        else if ( e.getActionCommand().equals( "OnChange_Job" ) ) {

            Application application = orderLine.getApplication();

            // A job change copies description, times and prices only for fields that exist in the
            // template. Errors are logged, so the change itself still stands.
            if ( !orderLine.getValue( "Job" ).isNull() ) {

                try {

                    Document jobDoc =
                        orderLine.followLink(
                            "Job",
                            false );

                    if ( jobDoc != null ) {

                        orderLine.setValue(
                            "Description",
                            jobDoc.getDisplayName( false ) );

                        if ( orderLine.hasValue( "ActualTime" ) ) {

                            orderLine.setValue(
                                "ActualTime",
                                jobDoc.getValue( "ActualTime" ) );
                        }

                        if ( orderLine.hasValue( "TimeToCompletion" ) ) {

                            orderLine.setValue(
                                "TimeToCompletion",
                                jobDoc.getValue( "TimeToCompletion" ) );
                        }

                        if ( orderLine.hasValue( "IntPriceJob" ) ) {

                            orderLine.setValue(
                                "IntPriceJob",
                                jobDoc.getValue( "InternalPrice" ) );
                        }

                        if ( orderLine.hasValue( "ExternalPriceJob" ) ) {

                            Projectile projectile =
                                (Projectile) application
                                    .getComponentOfType( Projectile.class );

                            ComputationCache recalculateCache =
                                projectile.getComputationCache();

                            // The external price is evaluated at the current time through the
                            // shared computation cache.
                            double hourlyPriceExternal =
                                ExternalJobPricing.getExternalPrice(
                                    jobDoc,
                                    projectile.getSettings(),
                                    new DateTime(),
                                    recalculateCache,
                                    true );

                            orderLine.setValue(
                                "ExternalPriceJob",
                                hourlyPriceExternal );
                        }

                        if ( orderLine.hasValue( "IntPriceEmployee" ) ) {

                            try {

                                Document employee =
                                    jobDoc.followLink(
                                        "Employee",
                                        false );

                                if ( employee != null ) {

                                    orderLine.setValue(
                                        "IntPriceEmployee",
                                        employee.getValue( "Salary" ) );
                                }
                            }
                            catch ( Exception ex ) {

                                application.log( ex );
                            }
                        }
                    }
                }
                catch ( Exception ex ) {

                    application.log( ex );
                }
            }
        }

        // Called prior to a save operation in order to check
        // whether there are invalid data which need to be corrected.
        else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {

            valid( orderLine );
        }

        // Called when the user tries to save an entity
        // and can accept or reject the changes.
        else if ( e.getActionCommand().equals( "AcceptChange" ) ) {

            acceptChange( orderLine );
        }

        // Called before a save operation in order to finally process the data.
        else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {

            // On insert, amounts in project currency are set with the insert flag true.
            // BeforeUpdate passes false.
            ExternalJobPricing.setProjectCurrencyAmount(
                orderLine,
                true );
        }

        // Called before a save operation in order to finally process the data.
        else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {

            // Rest budget and cost line are recalculated before the commission sum and currency
            // amounts.
            OrderHeaderUtils.calculateRestBudgetAndCostLine(
                orderLine.getApplication(),
                orderLine,
                false );

            if ( orderLine.hasValue( "CommissionHours" ) && orderLine.hasValue(
                "CommissionSum" ) && orderLine.hasValue( "Hours" ) && !orderLine
                .getValue( "CommissionHours" ).isNull() && !orderLine.getValue(
                "Hours" ).isNull() ) {

                // The commission sum is the commission per hour times hours. For example, 5.0
                // times 8 hours gives 40.0.
                orderLine.setValue(
                    "CommissionSum",
                    orderLine.doubleValue( "CommissionHours" ) * orderLine
                        .doubleValue( "Hours" ) );
            }

            ExternalJobPricing.setProjectCurrencyAmount(
                orderLine,
                false );

            // Called after an save operation to perform post-save processing.
        }
        else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {

            Application application = orderLine.getApplication();

            if ( orderLine.getValue( "Order" ).documentLinkValue() != null ) {

                try {

                    DocumentLink link =
                        orderLine.getValue( "Order" ).documentLinkValue();
                    // The header is loaded with access control disabled, so that it is
                    // recalculated even when the user cannot read it.
                    link.setAccessControl( false );

                    Document orderHeader =
                        application.getDocument(
                            link,
                            true );

                    // Saving the header lets it recompute its totals from its lines. Project
                    // assessment data is refreshed only for included or cancelled orders.
                    orderHeader.save( true );

                    // Has order line been included in a bill
                    // or machine the amount has changed accordingly.
                    if ( orderHeader.stringValue( "OrderStatus" ).equals(
                        OrderStatus.INCLUDED.toString() ) || orderHeader
                        .stringValue( "OrderStatus" ).equals(
                            OrderStatus.CANCELLED.toString() ) ) {

                        // compute the total amounts for this project
                        Project.updateAssessmentData(
                            orderLine.documentLinkValue( "Project" ),
                            application );
                    }
                }
                catch ( DatastoreException ex ) {

                    application.handleException( ex );
                }
                catch ( AccessException ex ) {

                    application.handleException( ex );
                }
            }

            // update price and jobs list on project if job changes
            Document beforeUpdate = orderLine.getDocumentBeforeUpdate();

            if ( orderLine.hasValue( "Jobs" ) && !beforeUpdate.getValue( "Jobs" )
                .equals( orderLine.getValue( "Jobs" ) ) ) {

                ValueList jobs = orderLine.collectionValue( "Jobs" );
                // The price is taken from the first job in the list, and only when no price has
                // been entered yet.
                if ( jobs.size() > 0 && orderLine.getValue( "Price" ).isNull() ) {
                    try {
                        DocumentLink jobLink =
                            jobs.get( 0 ).documentLinkValue();

                        jobLink.setAccessControl( false );

                        Document job = application.getDocument( jobLink );
                        if ( job != null ) {

                            Projectile projectile =
                                (Projectile) application
                                    .getComponentOfType( Projectile.class );

                            ComputationCache recalculateCache =
                                projectile.getComputationCache();

                            double hourlyPriceExternal =
                                ExternalJobPricing.getExternalPrice(
                                    job,
                                    projectile.getSettings(),
                                    new DateTime(),
                                    recalculateCache,
                                    true );

                            orderLine.setValue(
                                "Price",
                                hourlyPriceExternal );

                            orderLine.save( true ); // no-access control
                        }
                    }
                    catch ( DatastoreException ex ) {

                        application.log( ex );
                    }
                }
            }

            // When the line moves to another project, it is removed from the previous project's
            // OrderLines collection. The check on the template skips this where projects have no
            // such collection.
            if ( !beforeUpdate.getValue( "Project" ).equals(
                orderLine.getValue( "Project" ) ) ) {

                // order lines exist in target project
                DocumentTemplate projectTemplate =
                    application.getTemplate( "Project" );

                if ( projectTemplate.hasValue( "OrderLines" ) ) {

                    // remove order line from the previous project's collection
                    Document project =
                        beforeUpdate.followLink(
                            "Project",
                            false );

                    if ( project != null ) {

                        ValueList orderLines =
                            project.collectionValue( "OrderLines" );

                        orderLines.remove( new Value(
                            orderLine.createDocumentLink() ) );

                        // The project is saved with access control disabled, so that the line can
                        // be detached even from projects the user cannot edit.
                        project.save( true, false ); // no access control
                    }
                }
            }

            // update price
            updatePrice(
                orderLine,
                beforeUpdate,
                application );

            // Called before a delete operation in order
            // to perform pre-delete processing.
        }
        else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {

            Application application = orderLine.getApplication();

            // order lines exist in target project
            DocumentTemplate projectTemplate =
                application.getTemplate( "Project" );
            if ( projectTemplate.hasValue( "OrderLines" ) ) {
                // remove order line from the project's collection
                Document project =
                    orderLine.followLink(
                        "Project",
                        false );
                if ( project != null ) {
                    ValueList orderLines =
                        project.collectionValue( "OrderLines" );
                    // The line is removed from its project's collection before deletion, so that
                    // the project keeps no link to a deleted line.
                    orderLines.remove( new Value( orderLine
                        .createDocumentLink() ) );

                    project.save(
                        true,
                        false );
                }
            }

            // Called after a delete operation to perform post-delete processing.
        }
        else if ( e.getActionCommand().equals( "AfterDelete" ) ) {

            Application application = orderLine.getApplication();

            if ( orderLine.getValue( "Order" ).documentLinkValue() != null ) {
            try {

                DocumentLink link =
                    orderLine.getValue( "Order" ).documentLinkValue();
                // The cached document is dropped and the order reloaded, so that the header
                // recomputes from the stored state without the deleted line.
                link.setDocument( null );

                Document order =
                    application.getDocument( link );

                // A missing order is silently ignored below, since the line may be deleted after
                // its header.
                order.reload();

                // AfterUpdate der Orderheader wird ausgelöst
                order.save( true );

                // Has order line been included in a bill
                // or machine the amount has changed accordingly.
                if ( order.stringValue( "OrderStatus" ).equals(
                    OrderStatus.INCLUDED.toString() ) || order.stringValue(
                    "OrderStatus" ).equals(
                    OrderStatus.CANCELLED.toString() ) ) {

                    // compute the total amounts for this project
                    Project.updateAssessmentData(
                        orderLine.documentLinkValue( "Project" ),
                        application );
                }
            }
            // unable to find order
            catch ( DataNotFoundException ex ) {

                // ignore
            }
            // cannot access order
            catch ( DatastoreException ex ) {

                application.handleException( ex );
            }
            catch ( AccessException ex ) {

                application.handleException( ex );
            }
            }

            // Warehouse references to the line are removed even when updating the order failed.
            WarehouseManagementUtils.removeReferenceOnDelete( orderLine );
        }
    }

    /**
     * This callback action is invoked prior to a save operation
     * in order to check whether there are invalid data
     * which need to be corrected before the saving can be performed.
     *
     * @param orderLine
     * @return true if the order line could be used directly
     */
    protected boolean valid( Document orderLine ) {

        Application application = orderLine.getApplication();

        // Summe Assigned Hours
        if ( orderLine.hasValue( "Jobs" ) && orderLine.hasValue(
            "AssignedHours" ) ) {

            ValueList jobs = orderLine.collectionValue( "Jobs" );

            Value visible = orderLine.getProperty(
                "Jobs",
                "Visible" );

            // A missing Visible property counts as visible. Only an explicitly hidden Jobs field
            // skips the hour summation.
            if ( visible == null || visible.booleanValue() ) {

                double sumHours = 0;

                for ( int i = 0; i < jobs.size(); i++ ) {

                    DocumentLink link = jobs.get( i ).documentLinkValue();
                    link.setAccessControl( false );

                    try {
                        Document jobDoc = application.getDocument( link );

                        // Jobs that cannot be loaded are skipped, so AssignedHours then sums only
                        // the readable jobs.
                        sumHours += jobDoc.doubleValue( "EstimatedTime" );
                    }
                    catch ( DatastoreException ex ) {

                        application.log( ex );
                    }
                    catch ( AccessException ignore ) {
                    }
                }
                orderLine.setValue(
                    "AssignedHours",
                    sumHours );
                orderLine.setValue(
                    "DiffHours",
                    orderLine.doubleValue( "Hours" ) - sumHours );
            }
        }

        DocumentValidator validator =
            new DocumentValidator();

        DocumentValidity validity = validator.validate( orderLine );

        double net = orderLine.doubleValue( "AmountInternal" );
        double gros = orderLine.doubleValue( "AmountExternal" );
        Value employee = new Value( (byte) 8 );
        if ( orderLine.hasValue( "Employee" ) ) {
            employee =
                orderLine.getValue( "Employee" );
        }

        double vat = 0.0;
        Value vatNow = orderLine.getValue( "ValueAddedTax" );
        Value vatOriginal = orderLine.getValue( "ValueAddedTax" );

        Value job = new Value( (byte) 8 );
        if ( orderLine.hasValue( "Job" ) ) {
            job =
                orderLine.getValue( "Job" );
        }

        // compute vat percentage (can this be done w/o the assistance of a database lookup?)
        try {

            // The VAT percentage comes from the linked tax document. If the lookup fails, vat
            // stays 0.0, and gross and net are then treated as equal.
            Document vatDocument =
                application.getDocument( orderLine.documentLinkValue( "ValueAddedTax" ) );
            if ( vatDocument != null ) {

                vat = vatDocument.doubleValue( "TaxAmount" );
            }
        }
        catch ( Exception ex ) {

            application.handleException( ex );
        }

        // read the old amount_before_change
        double netOld = net;
        double grosOld = gros;
        Value employeeOld = employee;
        Value oldJob = new Value( (byte) 8 );

        try {

            // A non-zero state means the line has been stored before. A copy is reloaded to read
            // the persisted amounts, VAT, employee and job. A new line is compared against zero
            // amounts instead, so any non-zero amount counts as changed.
            if ( orderLine.getState() != 0 ) {

                Document oldorderLine =
                    new Document( orderLine );

                oldorderLine.cloneFrom(
                    orderLine,
                    true,
                    false,
                    false );
                oldorderLine.reload();

                netOld = oldorderLine.doubleValue( "AmountInternal" );
                grosOld = oldorderLine.doubleValue( "AmountExternal" );
                vatOriginal = oldorderLine.getValue( "ValueAddedTax" );

                if ( oldorderLine.hasValue( "Employee" ) ) {
                    employeeOld =
                        oldorderLine.getValue( "Employee" );
                }

                if ( oldorderLine.hasValue( "Job" ) ) {
                    oldJob =
                        oldorderLine.getValue( "Job" );
                }
            }
            else {

                netOld = 0;
                grosOld = 0;
            }
        }
        catch ( DatastoreException ex ) {

            application.log( ex );
        }

        // Has net been modified?
        boolean netChanged = net != netOld;
        boolean grosChanged = gros != grosOld;
        boolean vatChanged = !vatOriginal.compareTo(
            (byte) 0,
            vatNow );

        // Net has been modified. Adjust gross to net.
        if ( netChanged || vatChanged ) {

            if ( orderLine.hasValue( "AmountExternalOriginal" ) ) {

                // Gross is derived from net with the VAT percentage. For example, net 100.0 at 19
                // percent gives 100 * 119 / 100 = 119.0, rounded to 6 decimals. The trade discount
                // is then recalculated from the new original amount.
                orderLine.setValue(
                    "AmountExternalOriginal",
                    Value.round(
                        net * ( 100 + vat ) / 100.0,
                        6 ) );
                InvoiceLine.calculateTradeDiscount( orderLine );
            }
            else {
                orderLine.setValue(
                    "AmountExternal",
                    Value.round(
                        net * ( 100 + vat ) / 100.0,
                        6 ) );
            }
        }
        // Gross has been modified. Adjust net to gross.
        else if ( grosChanged || vatChanged ) {

            // Net is derived back from gross. For example, gross 119.0 at 19 percent gives 119 *
            // 100 / 119 = 100.0, rounded to 6 decimals.
            orderLine.setValue(
                "AmountInternal",
                Value.round(
                    gros * 100 / ( 100 + vat ),
                    6 ) );
        }

        if ( orderLine.hasValue( "Job" ) && orderLine.hasValue(
            "AssignedHours" ) ) {

            Value visible = orderLine.getProperty(
                "Job",
                "Visible" );

            if ( visible == null || visible.booleanValue() ) {

                double sumHours = 0;

                if ( !orderLine.getValue( "Job" ).isNull() ) {

                    DocumentLink link =
                        orderLine.documentLinkValue( "Job" );
                    link.setAccessControl( false );

                    try {

                        Document jobDoc = application.getDocument( link );

                        // check if price exceeds the job's external hourly price
                        Value comparePrice = orderLine.getProperty(
                            "Price",
                            "ComparePrice" );

                        if ( comparePrice != null && comparePrice.booleanValue() ) {

                            Projectile projectile =
                                (Projectile) application
                                    .getComponentOfType( Projectile.class );

                            DateTime date = application.getLocalTime().now();

                            double price = orderLine.doubleValue( "Price" );
                            double hourlyPriceExternal =
                                ExternalJobPricing.getExternalPrice(
                                    jobDoc,
                                    projectile.getSettings(),
                                    date,
                                    projectile.getComputationCache(),
                                    true );

                            // The price is checked against the job's external hourly price at the
                            // current local time only when the Price field carries the
                            // ComparePrice property.
                            if ( price > hourlyPriceExternal ) {

                                if ( validity == null ) {

                                    validity =
                                        new DocumentValidity(
                                            orderLine,
                                            (byte) 1,
                                            null );
                                }
                                else {

                                    // A validity already exists from the validator, so the
                                    // document's own validity is merged into it instead of
                                    // creating a new one.
                                    validity.add( orderLine.getValidity() );
                                }

                                String message =
                                    new LocalizedString(
                                        "Validity",
                                        "The price exceeds the external hourly price of the job: $0",
                                        StringUtils.printPrecision(
                                            hourlyPriceExternal,
                                            2 ) ).toString( application );

                                validity.invalidateField(
                                    "Price",
                                    (byte) 1,
                                    message );
                            }
                        }

                        Value checkPlannedTimeProp = orderLine.getProperty(
                            "AssignedHours",
                            "CheckPlannedTimeJob" );
                        boolean checkPlannedTime = false;

                        if ( checkPlannedTimeProp != null && !checkPlannedTimeProp
                            .isNull() && checkPlannedTimeProp.booleanValue() ) {
                            checkPlannedTime = true;
                        }

                        if ( checkPlannedTime || application.hasModule(
                            ReceiptOfGoodsModule.MODULE_NAME ) ) {

                            // Check sum of hours against job's planned time
                            Query query = new Query();
                            // Access control is off so that hours on lines the user cannot see
                            // still count toward the job total.
                            query.setDocumentType( "OrderLine" );
                            query.setAccessControl( false );
                            query.add( Query.exp(
                                "Job",
                                "=",
                                new Value( job ) ) );

                            query.add( Query.exp(
                                "OrderLine.Order",
                                "->",
                                "OrderHeader" ) );

                            query.add( Query.exp(
                                "OrderHeader.OrderStatus",
                                "!=",
                                new Value( OrderStatus.CANCELLED.toString() ) ) );

                            // This condition excludes the line being validated: it keeps lines of
                            // other orders, and lines of the same order only when their position
                            // differs. The current line's hours are added separately.
                            query.add( Query.or(
                                Query.exp(
                                    "Order",
                                    "!=",
                                    orderLine.getValue( "Order" ) ),
                                Query.and(
                                    Query.exp(
                                        "Order",
                                        "=",
                                        orderLine.getValue( "Order" ) ),
                                    Query.exp(
                                        "Position",
                                        "!=",
                                        orderLine.getValue( "Position" ) ) ) ) );

                            CollectionDocument orderLines =
                                application.performQuery( query );

                            double estimatedTimeJob = jobDoc.doubleValue( "EstimatedTime" );
                            double orderedHours = orderLine.doubleValue( "Hours" );
                            for ( int o = 0; o < orderLines.getDocumentCount(); o++ ) {

                                Document doc =
                                    orderLines.getDocument( o );
                                orderedHours += doc.doubleValue( "Hours" );
                            }

                            // The ordered hours of all non-cancelled lines for this job must not
                            // exceed the job's estimated time. For example, an estimate of 10.0
                            // with 4.0 here and 7.0 on other lines gives 11.0, which marks Hours
                            // invalid.
                            if ( orderedHours > estimatedTimeJob ) {

                                if ( validity == null ) {
                                    validity =
                                        new DocumentValidity(
                                            orderLine,
                                            (byte) 1,
                                            null );
                                }
                                else {
                                    validity.add( orderLine.getValidity() );
                                }

                                String message =
                                    new LocalizedString(
                                        "Validity",
                                        "The number of hours ordered $0 exceeds estimated time of job: $1",
                                        StringUtils.printPrecision(
                                            orderedHours,
                                            2 ),
                                        StringUtils.printPrecision(
                                            estimatedTimeJob,
                                            2 ) )
                                    .toString( application );

                                validity.invalidateField(
                                    "Hours",
                                    (byte) 2,
                                    message );
                            }
                        }

                        sumHours += jobDoc.doubleValue( "EstimatedTime" );
                    }
                    catch ( DatastoreException ex ) {

                        application.log( ex );
                    }
                    catch ( AccessException ignore ) {
                    }
                }

                // Hours is overwritten with the job's estimated time only when the selected job
                // differs from the stored one. An unchanged job keeps the hours the user entered.
                if ( !job.compareTo(
                    (byte) 0,
                    oldJob ) ) // new job selected
                {
                    orderLine.setValue(
                        "Hours",
                        sumHours );

                }

                orderLine.setValue(
                    "AssignedHours",
                    sumHours );
                // DiffHours is hours minus the assigned estimate. For example, 12.0 hours against
                // an estimate of 10.0 gives 2.0.
                double diff = orderLine.doubleValue( "Hours" ) - sumHours;
                orderLine.setValue(
                    "DiffHours",
                    diff );

            }
        }

        // Check for modifications which are not allowed
        // e.g. changes based on the access right of the user
        // or any other restrictions
        acceptChange( orderLine );

        if ( validity == null ) {

            validity = orderLine.getValidity();
        }
        else {

            validity.add( orderLine.getValidity() );
        }

        /* check assignment of employee in job
         * Fetch jobs again ...
         */

        if ( orderLine.hasValue( "Jobs" ) ) {
            ValueList jobs = orderLine.collectionValue( "Jobs" );
            // Once jobs are attached, an employee that was previously set may not be cleared.
            if ( employee.isNull() && !employeeOld.isNull() && jobs
                .size() > 0 ) {
                if ( validity == null ) {
                    validity =
                        new DocumentValidity(
                            orderLine,
                            (byte) 2,
                            null );
                }
                else {
                    validity.add( orderLine.getValidity() );
                }
                validity.invalidateField(
                    "Employee",
                    (byte) 2,
                    "Jobs have already been associated with order line, you cannot clear the employee now" );

            }

            if ( !employee.isNull() && jobs.size() > 0 ) {

                for ( int j = 0; j < jobs.size(); j++ ) {
                    try {
                        DocumentLink jobLink =
                            jobs.get( j ).documentLinkValue();

                        jobLink.setAccessControl( false );

                        Document jobDoc = application.getDocument( jobLink );
                        // Every attached job must belong to the order line's employee. One
                        // mismatch is enough to mark Employee invalid.
                        if ( !jobDoc.getValue( "Employee" ).compareTo(
                            (byte) 0,
                            employee ) ) {

                            if ( validity == null ) {

                                validity =
                                    new DocumentValidity(
                                        orderLine,
                                        (byte) 2,
                                        null );
                            }
                            else {

                                validity.add( orderLine.getValidity() );
                            }

                            validity.invalidateField(
                                "Employee",
                                (byte) 2,
                                "Employee in order line and in job attached do not match" );

                        }

                    }
                    catch ( AccessException ignore ) {
                    }
                    catch ( DatastoreException ex ) {

                        application.log( ex );
                    }
                }

            }
        }

        // Check currency
        boolean multiCurrency2 =
            application.hasModule( "MultiCurrency2" );
        if ( multiCurrency2 ) {
            boolean currencyMatch =
                MultiCurrencyUtils.setCurrency( orderLine );
            // setCurrency reports whether the project's currency matches the context. A mismatch
            // marks Project invalid.
            if ( !currencyMatch ) {
                if ( validity == null ) {
                    validity =
                        new DocumentValidity(
                            orderLine,
                            (byte) 2,
                            null );
                }
                else {
                    validity.add( orderLine.getValidity() );
                }
                validity.invalidateField(
                    "Project",
                    (byte) 2,
                    "Project of line has currency which does not match that of the context" );
            }
        }

        // Check invoice line
        if ( orderLine.hasValue( "HasBeenIncluded" ) && orderLine.booleanValue(
            "HasBeenIncluded" ) && !orderLine.getValue( "Hours" ).isNull() ) {

            boolean underRun = false;
            Document fline = null;

            Query query =
                Query.create(
                    false,
                    "ForeignInvoiceLine" );
            query.setAccessControl( false );
            query.add(
                "OrderLine",
                "=",
                new Value( orderLine.createDocumentLink() ) );

            CollectionDocument fils =
                application.performQuery( query );
            for ( int f = 0; f < fils.getDocumentCount(); f++ ) {

                Document fil = fils.getDocument( f );
                // Hours may not fall below the hours of any foreign invoice line that references
                // this line. If several lines are lower, the message names the last of them.
                if ( orderLine.doubleValue( "Hours" ) < fil.doubleValue( "Hours" ) ) {

                    underRun = true;
                    fline = fil;
                }
            }

            if ( underRun ) {

                if ( validity == null ) {

                    validity =
                        new DocumentValidity(
                            orderLine,
                            (byte) 2,
                            null );
                }
                else {

                    validity.add( orderLine.getValidity() );
                }

                String message =
                    new LocalizedString(
                        "Validity",
                        "Number of hours must not fall below that in foreign invoice line: $0",
                        "<i> " + fline.getDisplayName() + " </i>" )
                    .toString( application );

                validity.invalidateField(
                    "Hours",
                    (byte) 2,
                    message );
            }
        }

        // Store computed validity
        if ( validity != null ) {

            // Store validity object in document.
            // This allows the data to be saved at this point in time
            // if the operation is invoked by an upload handler.
            orderLine.setValidity( validity );

            // Any collected validity, including one taken from the document's own state, blocks
            // direct use of the line. The validity is stored on the document first.
            return false;
        }

        // No errors have been detected.
        return true;
    }

    /**
     * This callback action is invoked when a user tries to save an entity.
     * The event can be used to prevent certain changes based on any restrictions,
     * especially those regarding the access rights of the user.
     *
     * @param orderLine
     * @return true if no changes have been rejected
     */
    protected boolean acceptChange( Document orderLine ) {

        // validity is never assigned, so this always returns true.
        DocumentValidity validity = null;

        // Store computed validity
        if ( validity != null ) {

            // Store validity object in document.
            // This allows the data to be saved at this point in time
            // if the operation is invoked by an upload handler.
            orderLine.setValidity( validity );

            return false;
        }

        // No errors have been detected.
        return true;
    }

    /**
     * Updates the price to be charged on the customer in accordance with the current price of
     * the associated job.
     * 
     * @param orderLine
     * @param beforeUpdate
     * @param application
     * @throws AccessException
     * @throws ApplicationException
     */
    private void updatePrice( Document orderLine, Document beforeUpdate, Application application )
            throws AccessException, ApplicationException {

        if ( orderLine.hasValue( "Job" ) ) {

            // ignore hidden links
            Value visible = orderLine.getProperty(
                    "Job",
                    "Visible" );

            if ( visible == null || visible.booleanValue() ) {
                
                // check whether a job has been set
                if ( ( beforeUpdate == null )
                  || ( !beforeUpdate.getValue( "Job" ).compareTo( (byte) 0, orderLine.getValue( "Job" ) ) ) )
                {
                    // An existing price is never overwritten. The job price is filled in only when
                    // Price is still empty.
                    if ( !orderLine.getValue( "Job" ).isNull() && orderLine.getValue( "Price" ).isNull() ) {
    
                        // update price
                        try {
                            DocumentLink jobLink = orderLine.documentLinkValue( "Job" );
    
                            jobLink.setAccessControl( false );
    
                            Document job = application.getDocument( jobLink );
    
                            if ( job != null ) {
    
                                Projectile projectile =
                                    (Projectile) application
                                        .getComponentOfType( Projectile.class );
    
                                ComputationCache recalculateCache =
                                    projectile.getComputationCache();
    
                                double price = 0;
                                boolean useInternalPrice = false;
                                
                                Value useInternalPriceProp = orderLine.getProperty(
                                        "Job",
                                        "UseInternalPrice" );
    
                                if ( useInternalPriceProp != null && !useInternalPriceProp.isNull() ) {
                                  
                                      useInternalPrice = useInternalPriceProp.booleanValue();
                                }
    
                                // The external job price is used by default. With the
                                // receipt-of-goods module active, or with UseInternalPrice set on
                                // the Job field, the job's hourly salary is used instead.
                                if ( !application.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) && !useInternalPrice ) {
    
                                      price =
                                          ExternalJobPricing
                                              .getExternalPrice( job, projectile.getSettings(), new DateTime(), recalculateCache, true );
    
                                }
                                else {
    
                                      price =
                                          JobPricing.getHourlySalary(
                                              application,
                                              job,
                                              new DateTime(),
                                              recalculateCache,
                                              true ).doubleValue();
                                }
    
                                orderLine.setValue( "Price", price );
                                // The save passes true, the same flag the files' own comments
                                // elsewhere describe as bypassing access control, so the price is
                                // stored whatever the user's rights.
                                orderLine.save( true ); // no-access control
                            }
                        }
                        catch ( DatastoreException ex ) {
    
                            application.log( ex );
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the number of items, the internal amount and the description
     * of the provided order line from its item.
     * 
     * @param orderLine
     * @param application
     * @throws DataNotFoundException
     * @throws AccessException
     */
    private void onChangeItem( Document orderLine, Application application )
            throws DataNotFoundException, AccessException {

        if ( !application.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) || orderLine.getValue( "Budget" ) == null
                || orderLine.getValue( "Budget" ).isNull() ) {

            Document itemDoc = null;
            double numberItem = 1;

            String numberField = "NumberItemDbl";

            Value visible = orderLine.getProperty(
                    "NumberItemDbl",
                    "Visible" );

            // NumberItem is used only when NumberItemDbl is explicitly hidden. Otherwise the
            // decimal quantity field applies.
            if ( visible != null && !visible.booleanValue() ) {

                numberField = "NumberItem";
            }

            // An empty quantity is set to 1, so the internal amount becomes the purchase price of
            // a single item.
            if ( orderLine.getValue( numberField ).isNull() ) {

                orderLine.setValue(
                        numberField,
                        new Value( numberItem ) );
            }
            else if ( !orderLine.getValue( numberField ).isNull() ) {

                numberItem = orderLine.doubleValue( numberField );
            }

            if ( !orderLine.getValue( "Item" ).isNull() ) {

                DocumentLink itemLink = orderLine.documentLinkValue( "Item" );
                itemLink.setAccessControl( false );
                try {

                    itemDoc = application.getDocument( itemLink );
                }
                catch ( DatastoreException ex ) {

                    application.handleException( ex );
                }
                catch ( AccessException ex ) {

                    application.handleException( ex );
                }

                DateTime date = application.getLocalTime().now();
                if ( !orderLine.getValue( "Order" ).isNull() ) {

                    Document order = orderLine.followLink(
                            "Order",
                            false );

                    if ( order != null && !order.getValue( "OrderDate" ).isNull() ) {

                        // The purchase price is taken as of the order date when the order has one,
                        // and otherwise as of the current local time.
                        date = order.dateValue( "OrderDate" );
                    }
                }

                Item.ItemPriceUtil ipu =
                    Item.getItemPrice(
                        itemDoc,
                        date );

                // The internal amount is quantity times purchase price. For example, 3 items at
                // 12.5 give 37.5.
                orderLine.setValue(
                        "AmountInternal",
                        numberItem * ipu.getPurchasePrice() );

                // take description from item
                String description =
                    itemDoc.stringValue( "Description" );

                // An empty item description leaves the current description unchanged.
                if ( !StringUtils.isEmpty( description ) ) {
                    orderLine.setValue(
                            "Description",
                            itemDoc.stringValue( "Description" ) );
                }
            }
        }
    }

    /**
     * Takes item, amount, internal amount and description of the provided order line
     * from its budget, or calls onChangeItem() if no budget is set.
     * 
     * @param orderLine
     * @param application
     * @throws DataNotFoundException
     * @throws AccessException
     */
    private void onChangeBudget( Document orderLine, Application application )
            throws DataNotFoundException, AccessException {

        Document budgetDoc = null;

        // A cleared budget falls back to item-based defaults via onChangeItem.
        if ( !orderLine.getValue( "Budget" ).isNull() ) {

            DocumentLink budgetLink = orderLine.documentLinkValue( "Budget" );
            budgetLink.setAccessControl( false );

            try {
                budgetDoc = application.getDocument( budgetLink );
            }
            catch ( DatastoreException ex ) {

                application.handleException( ex );
            }
            catch ( AccessException ex ) {

                application.handleException( ex );
            }

            orderLine.setValue(
                    "Item",
                    budgetDoc.getValue( "Item" ) );
            orderLine.setValue(
                    "NumberItemDbl",
                    budgetDoc.getValue( "Amount" ) );
            orderLine.setValue(
                    "AmountInternal",
                    budgetDoc.doubleValue( "BudgetIntern" ) );

            // take description from budget
            String description =
                budgetDoc.stringValue( "Description" );

            // An empty budget description leaves the current description unchanged.
            if ( !StringUtils.isEmpty( description ) ) {
                orderLine.setValue(
                        "Description",
                        budgetDoc.stringValue( "Description" ) );
            }
        }
        else {

            onChangeItem(
                    orderLine,
                    application );
        }
    }
}
