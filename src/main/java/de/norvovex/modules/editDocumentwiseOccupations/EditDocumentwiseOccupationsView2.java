package de.norvovex.modules.editDocumentwiseOccupations;

import com.infodesire.v20.J;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Rows;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.CurrentlyOpenedEntry;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;

/**
 * GUI 5 view for editing internal or external occupation prices.
 */
public class EditDocumentwiseOccupationsView2 extends View {

    // this is a document and represents the view
    Document viewDoc = new Document( application );

    private Document parent;

    private CollectionDocument occupations = new CollectionDocument(application);
    private CollectionDocument jobPriceDetails  = new CollectionDocument(application);
    private CollectionDocument projectwise  = new CollectionDocument(application);
    private CollectionDocument customerwise  = new CollectionDocument(application);

    private Rows occupationsRows;
    private Rows jobPriceDetailsRows;
    private Rows projectwiseRows;
    private Rows customerwiseRows;

    private String mode;
    private boolean external;

    private static final Gui5Ref REF =
            new Gui5Ref( EditDocumentwiseOccupationsView2.class );


    /**
     * Rows for the second list are chosen from the mode argument here; load, setup and install
     * compare against the same value.
     */
    public EditDocumentwiseOccupationsView2( Document document,
                                             boolean external, String mode ) {
        super( document.getApplication(), REF );
        occupationsRows = new Rows(REF, "Occupation", application.gui5());
        if(J.equal(mode, "Project")) {
            projectwiseRows = new Rows(REF, "ProjectwiseOccupation", application.gui5());
        }else if(J.equal(mode, "Customer")) {
            customerwiseRows = new Rows(REF, "CustomerwiseOccupation", application.gui5());
        }else if(J.equal(mode,"undefined")){
            jobPriceDetailsRows = new Rows(REF, "JobPriceDetail", application.gui5());}
        viewDoc = getDocument();
        parent = document;
        // this.mode keeps the value the caller passed.

        this.external = external;
        this.mode = mode;

        // Order matters: load fills the collections, the session templates must exist before setup
        // creates session documents of those types, and install can only publish the rows once
        // setup has filled them.
        load();
        createSessionTemplates();
        setup(true);
        install();

        redisplay();
    }

    private void createSessionTemplates() {
        createSessionOccupationsTemplate();
        createSessionExpandOccupationTemplate();
    }

    /**
     * All fields are disabled, so the expanded rows are display only.
     */
    private void createSessionExpandOccupationTemplate() {
        DocumentHelper dh = new DocumentHelper();
        dh.put( "DocumentType=EditSessionTemplateExpandOccupations" );
        dh.put( "FieldName=Occupation IsKey=0 Enabled=0 Type=STRING Size=50 " +
                "Caption=Description Descriptive=0" );
        dh.put( "FieldName=Price IsKey=0 Enabled=0 SubType=MONEY Type=FLOAT " +
                "Caption=Price Descriptive=0" );
        dh.put( "FieldName=Date IsKey=0 Enabled=0 Type=DATE " +
                "Caption=Date Descriptive=0" );

        Document document = new Document( application );
        document.setType( "EditSessionTemplateExpandOccupations" );
        document.setDatastore( application.getDatastore( "Default" ) );
        Document template = dh.getDocument( application );
        Templates.addSessionTemplate( application, "Default",
                new DocumentBasedTemplate( template, "Default", false ) );
    }

    private void install(){
        //set loaded occupations collection field contents
        viewDoc.set("Occupation", occupationsRows.getList());
        if(J.equal(mode, "Project")) {
            //set projectwise occupations collection field contents
            viewDoc.set("ProjectwiseOccupation", projectwiseRows.getList());
        }else if(J.equal(mode, "Customer")) {
            //set customerwise occupations collection field contents
            viewDoc.set("CustomerwiseOccupation", customerwiseRows.getList());
        }
        else if(J.equal(mode, "undefined")){
            //set created jobPriceDetails entries
            viewDoc.set("JobPriceDetail", jobPriceDetailsRows.getList());}
    }

    private void load(){
        //get all occupations
        loadOccupations();
        if(J.equal(mode, "Project")){
            //get all projectwise occupations
            loadProjectwiseOccupations();
        }
        else if(J.equal(mode, "Customer")){
            //get all customerwise occupations
            loadCustomerwiseOccupations();
        }else if(J.equal(mode, "undefined")) {
            //expand all occupations with their price details
            jobPriceDetails = expandOccupationDoc(occupations);
        }
    }
    /**
     * Only entries linked to the parent are loaded; their price details are then expanded in line.
     */
    private void loadProjectwiseOccupations() {
        final Query q = Query.create(false, "ProjectwiseOccupation");
        q.add( Query.exp( "Project", "=", new Value(parent) ) );
        Sorting sorting = new Sorting();
        sorting.sort("Project", true);
        sorting.sort("Occupation", true);
        q.setSorting( sorting );
        projectwise = expandOccupationDoc(application.performQuery(q));
    }
    /**
     * The customer is the parent's Customer field when mode is "Project", otherwise the parent
     * document itself.
     */
    private void loadCustomerwiseOccupations() {
        final boolean isProjectwise = J.equal(mode, "Project");
        final Query q = new Query();
        q.setDocumentType("CustomerwiseOccupation");
        q.add( Query.exp( "Customer", "=",
                (isProjectwise?parent.getValue("Customer"):new Value(parent)) ) );
        Sorting sorting = new Sorting();
        sorting.sort("Occupation", true);
        q.setSorting( sorting );
        customerwise = expandOccupationDoc(application.performQuery(q));
    }
    /**
     * Result order: each occupation followed directly by its own price details. For occupations A
     * (2 details) and B (1 detail) this gives A, A1, A2, B, B1.
     */
    private CollectionDocument expandOccupationDoc(CollectionDocument occupationDocs){
        CollectionDocument expanded = new CollectionDocument( application );
        for( Document occupationDoc : occupationDocs) {
            expanded.addDocument(occupationDoc);
            CollectionDocument details = getPriceDetails(occupationDoc);
            for(Document detail: details){
                expanded.addDocument(detail);
            }
        }
        return expanded;
    }
    /**
     * Collects the price details under the occupation's internal or external header. An occupation
     * without a header yields an empty collection. A detail that fails to load or loads as null is
     * skipped, and a failure on the header is logged, so the result may be partial but is never
     * null.
     */
    private CollectionDocument getPriceDetails(Document occupationDoc){
        CollectionDocument details = new CollectionDocument( application );
        try {
            final Document header = occupationDoc.followLink(external?"JobPriceExternal":"JobPriceInternal");
            if(header!=null){
                ValueList links = header.collectionValue("JobPriceDetails");
                for(Value link : links) {
                    try {
                        Document detail = application.load(link.documentLinkValue());
                        if(detail!=null){
                            details.addDocument(detail);
                        }
                    } catch (BsmException e) {
                        application.log( e );
                    }
                }
            }
        } catch (BsmException e) {
            application.log( e );
        }
        return details;
    }
    /**
     * Only occupations flagged as active are loaded, sorted on Occupation.
     */
    private void loadOccupations() {
        final Query q = Query.create(false, "Occupation");
        q.add( Query.exp( "ActiveOccupation", "=", new Value( true) ) );
        Sorting sorting = new Sorting();
        sorting.sort("Occupation", true);
        q.setSorting( sorting );
        occupations = application.performQuery(q);
    }

    /**
     * Price and Date are left enabled because save reads them; Description is read-only.
     */
    private void createSessionOccupationsTemplate() {
        DocumentHelper dh = new DocumentHelper();
        dh.put( "DocumentType=EditSessionTemplateOccupations" );
        dh.put( "FieldName=Occupation IsKey=0 Type=DOCUMENT_LINK " +
                "Descriptive=0 AllowedDocumentType=Occupation" );
        dh.put( "FieldName=Description IsKey=0 Enabled=0 Type=STRING Size=50 " +
                "Caption=Description Descriptive=0" );
        dh.put( "FieldName=Price IsKey=0 Type=FLOAT SubType=MONEY " +
                "Caption=Price Descriptive=0" );
        dh.put( "FieldName=Date IsKey=0 Type=DATE " +
                "Caption=Date Descriptive=0" );

        Document document = new Document( application );
        document.setType( "EditSessionTemplateOccupations" );
        document.setDatastore( application.getDatastore( "Default" ) );
        Document template = dh.getDocument( application );
        Templates.addSessionTemplate( application, "Default",
                new DocumentBasedTemplate( template, "Default", false ) );
    }

    private void setup( boolean build ) {

        /* General stuff */
        /*****************/

        if(build){
            // Name and caption only depend on whether external or internal prices are edited.
            if(!external) {
                setName(application.getCaption("Menu", "Edit occupations internal"));
                setCaption(application.getCaption("Menu", "Edit occupations internal"));
            }else{
                setName(application.getCaption("Menu", "Edit occupations external"));
                setCaption(application.getCaption("Menu", "Edit occupations external"));
            }
        }

        /* Collection field */
        /********************/

        //occupations
        if(build){createCollectionField("Occupation");}
        createSessionDocuments("Occupations");

        if( J.equal(mode, "Project")){
            //projectwise occupations
            if(build){createCollectionField("ProjectwiseOccupation");}
            createSessionDocuments("ProjectwiseOccupations");
        }else if( J.equal(mode, "Customer")){
            //customerwise occupations
            if(build){createCollectionField("CustomerwiseOccupation");}
            createSessionDocuments("CustomerwiseOccupations");
        }else if( J.equal(mode, "undefined")) {
            if(build){createCollectionField("JobPriceDetail");}
            createSessionDocuments("JobPriceDetails");
        }

        /* ViewComponents */
        /******************/

        if(build) {
            int row = 1;
            // Components take one grid column under GUI 5 and two otherwise.
            final int width = (application.gui5() ? 1 : 2);
            // component types: 1 = label, 2 = button, 3 = collection field
            ViewComponent c = createViewComponent((byte) 2, "Button_Save1", 0, row, width, 1);
            ((LabelComponent) c).setCaption(application.getCaption("Application", "Save"));
            ((ButtonComponent) c).setOnAction("actionEvent:Save");
            c = createViewComponent((byte) 2, "Button_Reload1", 1, row, width, 1);
            ((LabelComponent) c).setCaption(application.getCaption("Application", "Reload"));
            ((ButtonComponent) c).setOnAction("actionEvent:Reload");
            row++;

            // all occupations: editable

            c = createViewComponent((byte) 1, "Occupation_Label", 0, row, width, 1);
            ((LabelComponent) c).setCaption(application.getCaption("Document", "Occupation"));
            row++;
            c = createViewComponent((byte) 3, "Occupation", 0, row, width, 1);
            row++;
            if(J.equal(mode, "Project")) {
                // all projectwise occupations
                c = createViewComponent((byte) 3, "ProjectwiseOccupation", 0, row, width, 1);
                row++;
            }else if(J.equal(mode, "Customer")) {
                // all customerwise occupations
                c = createViewComponent((byte) 3, "CustomerwiseOccupation", 0, row, width, 1);
                row++;
            }else if(J.equal(mode, "undefined")){
                c = createViewComponent((byte) 3, "JobPriceDetail", 0, row, width, 1);
                row++;}
            // The second pair of buttons repeats the top ones below the lists.
            c = createViewComponent((byte) 2, "Button_Save2", 0, row, width, 1);
            ((LabelComponent) c).setCaption(application.getCaption("Application", "Save"));
            ((ButtonComponent) c).setOnAction("actionEvent:Save");
            c = createViewComponent((byte) 2, "Button_Reload2", 1, row, width, 1);
            ((LabelComponent) c).setCaption(application.getCaption("Application", "Reload"));
            ((ButtonComponent) c).setOnAction("actionEvent:Reload");

            /* Action listeners */
            /********************/

            setActionListener(actions);
        }
    }
    /**
     * Only "Occupations", "JobPriceDetails", "ProjectwiseOccupations" and "CustomerwiseOccupations"
     * produce rows; any other type adds nothing.
     */
    private void createSessionDocuments(String type) {
        if(type.equals("Occupations")) {
            for (Document occupation : occupations) {
                // Resolves to "EditSessionTemplateOccupations", the type registered in
                // createSessionOccupationsTemplate.
                final Document sessionOccupation = application.create("EditSessionTemplate" + type);
                sessionOccupation.setValue("Occupation", occupation.createDocumentLink());
                sessionOccupation.setValue("Description", occupation.getValue("Description"));
                addRow(sessionOccupation, type);
            }
        } else if (type.equals("JobPriceDetails")) {
            for (Document jobPriceDetail : jobPriceDetails) {
                addExpandedData(jobPriceDetail, "JobPriceDetails");
            }
        } else if (type.equals("ProjectwiseOccupations")) {
            for (Document entry : projectwise) {
                addExpandedData(entry, type);
            }
        } else if (type.equals("CustomerwiseOccupations")) {
            for (Document entry : customerwise) {
                addExpandedData(entry, type);
            }
        }
    }

    /**
     * Detail documents fill Date and Price. Any other document only puts its description into the
     * Occupation column, which makes it act as a heading row above its details.
     */
    private void addExpandedData(Document occupation,String type ){
        final Document sessionOccupation = application.create( "EditSessionTemplateExpandOccupations" );
        if(occupation.getType().equals("JobPriceDetail")) {
            sessionOccupation.setValue("Date", occupation.getValue("Date"));
            sessionOccupation.setValue("Price", occupation.getValue("Price"));
        }else {
            sessionOccupation.setValue("Occupation", occupation.getValue("Description"));
        }
        addRow(sessionOccupation, type);
    }

    private void addRow(Document sessionOccupation, String type){
        if( type.equals("Occupations")) {
            // Add document to rows object
            occupationsRows.addRow(sessionOccupation);
        }else if( type.equals("JobPriceDetails")) {
            // Add document to rows object
            jobPriceDetailsRows.addRow(sessionOccupation);
        }else if( type.equals("ProjectwiseOccupations")) {
            projectwiseRows.addRow(sessionOccupation);
        }else if( type.equals("CustomerwiseOccupations")) {
            customerwiseRows.addRow(sessionOccupation);
        }
    }
    /**
     * Only the "Occupation" field is editable and opens rows on double click. Every other field
     * lists the expanded, read-only EditSessionTemplateExpandOccupations rows.
     */
    private void createCollectionField(String field){
        // Create collection field (value type 7 = collection)
        viewDoc.addValue( field, (byte) 7, false );
        // Set parameters of collection field
        String documentType = "";
        if(field.equals("Occupation")){
            documentType = "EditSessionTemplate" + field + "s";
            viewDoc.setProperty(field,
                    "OpenAction", "actionEvent:OpenRowDocument" );
        }else {
            documentType = "EditSessionTemplateExpandOccupations";
            viewDoc.setProperty(field,
                    "Enabled", new Value(false));
        }
        viewDoc.setProperty( field,
                "ShowListTag", new Value( true ) );
        viewDoc.setProperty( field,
                "DefaultType", new Value( "DOCUMENT_LINK" ) );
        viewDoc.setProperty( field,
                "AllowedDocumentType", documentType);
        viewDoc.setProperty( field,
                "ShowNew", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowCopy", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowCut", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowPaste", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowGoto", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowRemove", new Value( false ) );
        viewDoc.setProperty( field,
                "ShowFind", new Value( false ) );
        viewDoc.setProperty( field,
                "DefaultExpanded", new Value( true ) );
        // Column names must match field names of the template given as AllowedDocumentType.
        if(field.equals("Occupation")) {
            viewDoc.setProperty(field,
                "ColumnConfig", new Value("Description, Price, Date") );
        }else{
            viewDoc.setProperty(field,
                    "ColumnConfig", new Value("Occupation, Price, Date") );
        }
    }

    /**
     * Returns the internal or external price header the occupation links to. If none is linked, a
     * new header is created, saved and linked; if following the link fails, null is returned. The
     * link is only stored on the occupation in memory here; saveOccupation writes it.
     */
    private Document getJobPriceHeader(Document occupationDoc) {
        Document header = null;
        try{
            header = occupationDoc.followLink(external?"JobPriceExternal":"JobPriceInternal");
        }catch (BsmException e){
            application.log( e );
            return null;
        }
        if(header==null){
            //Create new header
            header = application.create("JobPriceHeader");
            header.setValue("Description", occupationDoc.getCaption());
            try {
                header.save(false);
                occupationDoc.setValue(external?"JobPriceExternal":"JobPriceInternal", new Value(header));
            } catch (BsmException e) {
                e.printStackTrace();
            }
        }
        return header;
    }
    private Document getJobPriceDetail(Document header) {
        Document detail = application.create("JobPriceDetail");
        detail.setValue("JobPriceHeader", new Value(header));
        return detail;
    }

    /**
     * Each call creates and saves a new JobPriceDetail under the header; existing details are
     * never changed. A null date or price leaves that field unset. Returns the save result, and
     * false if saving throws.
     */
    private boolean setJobPriceDetail(Document header, Value price, Value date){
        final Document detail = getJobPriceDetail(header);
        if(J.notNull(date)){
            detail.setValue("Date", date);
        }
        if(J.notNull(price)){
            detail.setValue("Price", price);
        }
        try {
            return detail.save(false);
        } catch (BsmException e) {
            application.log( e );
        }
        return false;
    }

    /* Action listener methods */
    /***************************/

    public void save( ActionEvent actionEvent, View view ) throws Exception {
        // hasChanged holds only the result for the current row; oneHasChanged stays true once any
        // row was saved, and it decides whether a reload follows.
        boolean hasChanged = false;
        boolean oneHasChanged = false;
        // A row is saved only when both Price and Date are filled; rows with only one of them are
        // skipped without a message.
        for(Document sessionOccupation: occupationsRows){
            if(J.notNull(sessionOccupation.getValue("Price"))
                && J.notNull(sessionOccupation.getValue("Date"))){
                final Document occupation = application.load(sessionOccupation.documentLinkValue("Occupation"));
                hasChanged = saveOccupation(occupation, sessionOccupation);
                if(!oneHasChanged && hasChanged) {oneHasChanged = true;}
                if(!hasChanged) {application.bubble("'" + occupation.getDescription(false).toString() + "' "
                        + application.getCaption("Error", "Cannot save"));}
            }
        }
        // Reload only after at least one successful save, so a run where every row failed keeps
        // the user's input on screen.
        if(oneHasChanged){
            reload(view);
        }
    }

    /**
     * setup(false) rebuilds only the session rows; the collection fields, components and listeners
     * from the first build are kept. Closing and showing the view again makes it redraw with the
     * new rows.
     */
    private void reload(View view){
        clearData(view);
        load();
        setup(false);
        install();

        view.close();
        application.show(view);
    }
    /**
     * Every collection and Rows object is replaced, so no row from before the reload survives. A
     * Value of type 7 is an empty collection, matching how createCollectionField declares the
     * fields.
     */
    private void clearData (View view){
        //Clear CollectionDocuments
        occupations = new CollectionDocument(application);
        jobPriceDetails = new CollectionDocument(application);
        projectwise = new CollectionDocument(application);
        customerwise = new CollectionDocument(application);
        //Clear Rows
        occupationsRows = null;
        jobPriceDetailsRows = null;
        projectwiseRows = null;
        customerwiseRows = null;
        //Clear Fields
        viewDoc.setValue("Occupation", new Value( (byte) 7 ));

        //recreate occupations rows
        occupationsRows = new Rows(REF, "Occupation", application.gui5());

        if(J.equal(mode, "Project")) {
            viewDoc.setValue("ProjectwiseOccupation", new Value( (byte) 7 ));
            //recreate projectwise occupations rows
            projectwiseRows = new Rows(REF, "ProjectwiseOccupation", application.gui5());
        }else if(J.equal(mode, "Customer")) {
            viewDoc.setValue("CustomerwiseOccupation", new Value( (byte) 7 ));
            //recreate customerwise occupations rows
            customerwiseRows = new Rows(REF, "CustomerwiseOccupation", application.gui5());
        }
        else if(J.equal(mode, "undefined")){
            viewDoc.setValue("JobPriceDetail", new Value( (byte) 7 ));
            //recreate expanded entries rows
            jobPriceDetailsRows = new Rows(REF, "JobPriceDetail", application.gui5());}
    }

    private boolean saveOccupation(Document occupation, Document sessionOccupation)
            throws DatastoreException, ApplicationException {

        boolean changed = saveJobPriceDetail(occupation, sessionOccupation);

        // The occupation is saved only when its new price detail was saved. This also persists a
        // header link that getJobPriceHeader may have just set on it.
        return (changed?occupation.save(false):changed);
    }

    private boolean saveJobPriceDetail(Document occupationDoc, Document sessionOccupation) {
        boolean changed = false;
        Document jobPriceHeader = getJobPriceHeader(occupationDoc);
        if(jobPriceHeader==null){
            return changed;
        }

        Value date = sessionOccupation.getValue("Date");
        Value price = sessionOccupation.getValue("Price");
        changed = setJobPriceDetail(jobPriceHeader, price , date);

        return changed;
    }

    public void openRowDocument( ActionEvent actionEvent, View view ) throws Exception {
        final Value linkValue = CurrentlyOpenedEntry.getValue( application );
        final ValueList occupations = occupationsRows.getList();
        // getIndex returns -1 when the opened entry is not in the occupation list; in that case
        // nothing is shown.
        final int index = occupations.getIndex(linkValue);
        if(index!=-1){
            final Document editOccupation = occupationsRows.getDocument(index);
            final Document occupation = editOccupation.followLink("Occupation");
            application.show(occupation);
        }
    }

    public void reload( ActionEvent actionEvent, View view ) {
        reload(view);
    }

    // the action listener helper
    private ActionListenerHelper actions = new ActionListenerHelper( this );

}
