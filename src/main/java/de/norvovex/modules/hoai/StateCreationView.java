package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Rows;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.log.gui.SimpleLogView;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;
import de.norvovex.project.State;

import java.awt.Color;
import java.awt.event.ActionEvent;

/**
 * Bulk dialog for recording a new performance state per project. Each row is a
 * StateCreationViewDoc whose editable fields are ReportDate, State and Note; the rest is shown
 * read-only.
 */
public class StateCreationView extends View {

    private Rows rows;
    private Document dialogDoc;
    private ValueList projects;
    private MemoryLog log;
    private LogView logView;
    boolean hoai;

    public StateCreationView(Application application, ValueList projects) {

        super(application);

        hoai = application.hasModule(HOAIModule.MODULE_NAME);
        
        // Must run before addLines, which reads this.projects; the constructor argument is only
        // the user's raw selection.
        filterProjects(application, projects);
        setRef(new Gui5Ref("StateCreationView", View.createUidRef().getEntity()));

        setActionListener(new ActionListenerHelper(this));
        // The row document type must be registered before install() and addLines() create or
        // reference StateCreationViewDoc.
        createSessionTemplate();

        install();
        addLines();
        redisplay();

    }

    /**
     * Expands each selected project into its subproject hierarchy and keeps only rows that can
     * still take a state. A project reachable from two selections is added twice, giving two rows.
     */
    private void filterProjects(Application application, ValueList projectsUnfiltered) {

        ValueList filteredProjects = new ValueList();
        try {

            for (Value projectValue : projectsUnfiltered) {

                Document selectedProjectDoc = application.load(projectValue.documentLinkValue());
                Project projectUtil = new Project(selectedProjectDoc);
                CollectionDocument projectsInHirarchy = projectUtil.getSubprojects(true, false);

                for (Document projectDoc : projectsInHirarchy) {

                    // Only active projects that are not yet fully performed
                    if (projectDoc.getValue("Active").equals(new Value("Active")) && !projectDoc.getValue("PerformanceLevel").equals(new Value("100"))) {

                        if (hoai) {

                            // With the HOAI module, only work-stage projects or ones with no HOAI
                            // type qualify; without it, the HOAIType field is not consulted at
                            // all.
                            if (projectDoc.getValue("HOAIType").equals(new Value("WorkStage")) || projectDoc.getValue("HOAIType").equals(new Value(""))) {

                                filteredProjects.add(new Value(projectDoc.createDocumentLink()), (byte) 1);

                            }

                        } else {

                            filteredProjects.add(new Value(projectDoc.createDocumentLink()), (byte) 1);

                        }


                    }
                }

            }

        } catch (DataNotFoundException e) {

            application.log(e);

        }

        // Replaces the list even when loading failed, so the view may show fewer rows than
        // selected.
        this.projects = filteredProjects;
    }

    /**
     * Registers the row template as a session template named "Default". Fields with Enabled=0 are
     * computed and are overwritten by reloadRows; NewDocument is hidden and only links the State
     * created for the row.
     */
    private void createSessionTemplate() {

        DocumentHelper dh = new DocumentHelper();
        dh.put("DocumentType=StateCreationViewDoc");
        dh.put("FieldName=ReportDate IsKey=0 Type=DATETIME Descriptive=0");
        dh.put("FieldName=State IsKey=0 Type=FLOAT Unit=% Descriptive=0");
        dh.put("FieldName=Note IsKey=0 Type=STRING Size=255 Descriptive=0");
        dh.put("FieldName=NewestState IsKey=0 Type=FLOAT Unit=% Enabled=0 Descriptive=0");
        dh.put("FieldName=BilledState IsKey=0 Type=FLOAT Unit=% Enabled=0 Descriptive=0");
        dh.put("FieldName=FeePerformed IsKey=0 Type=FLOAT SubType=MONEY Enabled=0 Descriptive=0");
        dh.put("FieldName=AdditionalPerformed IsKey=0 Type=FLOAT SubType=MONEY Enabled=0 Descriptive=0");
        dh.put("FieldName=TotalSum IsKey=0 Type=FLOAT SubType=MONEY Enabled=0 Descriptive=0");
        dh.put("FieldName=LastModified Caption=LastModified2 IsKey=0 Type=DATE Enabled=0 Descriptive=0");
        dh.put("FieldName=Project IsKey=0 Type=DOCUMENT_LINK AllowedDocumentType=Project Enabled=0 Descriptive=0");
        dh.put("FieldName=Saved IsKey=0 Type=BOOLEAN Enabled=0 Descriptive=0");
        dh.put("FieldName=NewDocument IsKey=0 Type=DOCUMENT_LINK AllowedDocumentType=State Descriptive=0 Visible=0");

        Document template = dh.getDocument(application);

        Templates.addSessionTemplate(
            application,
            "Default",
            new DocumentBasedTemplate(template, "Default", false)
        );

    }

    private void install() {

        dialogDoc = getDocument();
        log = new MemoryLog(this.application);

        clear();

        setName(application.getCaption("Menu", "StateCreation"));
        setCaption(application.getCaption("Menu", "StateCreation"));
        setComponentSpacing(5);

        String columns = "ReportDate, State, Note, Project, NewestState, BilledState, FeePerformed, AdditionalPerformed, TotalSum, LastModified, Saved";

        try {

            // ReportDateGlobal defaults to now and fills every row whose ReportDate is left empty
            // in apply().
            dialogDoc.addValue("ReportDateGlobal", (byte) 5, false);
            dialogDoc.setValue("ReportDateGlobal", new DateTime());
            dialogDoc.addValue("States", (byte) 7, false);
            dialogDoc.setProperty(
                "States",
                "ShowListTag",
                new Value(true)
            );
            dialogDoc.setProperty(
                "States",
                "DefaultType",
                new Value("DOCUMENT_LINK")
            );
            dialogDoc.setProperty(
                "States",
                "AllowedDocumentType",
                new Value("StateCreationViewDoc")
            );
            dialogDoc.setProperty(
                "States",
                "ShowNew",
                new Value(false)
            );
            dialogDoc.setProperty(
                "States",
                "ShowCopy",
                new Value(false)
            );
            dialogDoc.setProperty(
                "States",
                "ShowCut",
                new Value(false)
            );
            dialogDoc.setProperty(
                "States",
                "ShowPaste",
                new Value(false)
            );
            dialogDoc.setProperty(
                "States",
                "ShowGoto",
                new Value(false)
            );
            dialogDoc.setProperty(
                "States",
                "DefaultExpanded",
                new Value(true)
            );
            dialogDoc.setProperty(
                "States",
                "FullWidth",
                new Value(true)
            );
            dialogDoc.setProperty(
                "States",
                "ShowRemove",
                new Value(false)
            );

            // Column names must match the field names registered in createSessionTemplate.
            dialogDoc.setProperty(
                "States",
                "ColumnConfig",
                new Value(columns)
            );

            // Create rows handling
            rows = new Rows(getRef(), "States", application.gui5());
        } catch (DuplicateValueException ex) {
            application.log(ex);
        }
        int row = 1;
        // The legacy GUI needs two grid columns per component; gui5 needs one.
        int width = application.gui5() ? 1 : 2;
        ViewComponent component = createViewComponent(
            (byte) 1,
            "States_ReportDateGlobal",
            0,
            row,
            width,
            1
        );
        ((LabelComponent) component).setCaption(application.getCaption("HOAI", "ReportDateGlobal"));

        row++;
        component = createViewComponent((byte) 3, "ReportDateGlobal", 0, row, width, 1);

        row++;
        component = createViewComponent((byte) 1, "States_Label", 0, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Document", "States"));

        // log was assigned in the lines above, so this block always runs.
        if (log != null) {
            row++;
            logView = new SimpleLogView(application, log, false);
            Color shadedColor = application.getSystemProperty("Shaded2")
                .colorValue();
            component = createViewComponent((byte) 4, "MemoryLog", 0, row, width, 1);
            ((ParentComponent) component).setSubView(logView);
            component.setBackgroundColor(shadedColor);
        }

        // Skips a row, leaving a gap between the log and the list.
        row += 2;
        component = createViewComponent((byte) 3, "States", 0, row, width, 1);

        row++;

        component = createViewComponent((byte) 2, "Button_Apply", 0, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Application", "Apply"));
        ((ButtonComponent) component).setOnAction("actionEvent:Apply");
        // Both button actions resolve through ActionListenerHelper to the public methods apply()
        // and reload().
        component = createViewComponent((byte) 2, "Button_Refresh", width, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Application", "Refresh"));
        ((ButtonComponent) component).setOnAction("actionEvent:Reload");

    }

    /**
     * Creates one row per filtered project, prefilled with the newest state, its LastModified date
     * and the highest billed state. Typed empty Values are used when the project has no state yet.
     */
    private void addLines() {

        try {

            for (Value project : projects) {

                Document stateCreationViewDoc = application.create("StateCreationViewDoc");
                DocumentLink projectLink = project.documentLinkValue();
                Document projectDoc = application.load(projectLink);

                Document newestStateDoc = State.getNewestStateDoc(application, projectDoc);

                Value lastModified = new Value((byte) 4);
                Value newestState = new Value((byte) 2);
                if (newestStateDoc != null) {

                    lastModified = newestStateDoc.getValue("LastModified");
                    newestState = newestStateDoc.getValue("State");

                }

                stateCreationViewDoc.setValue("Project", projectLink);
                stateCreationViewDoc.setValue(
                    "NewestState",
                    newestState
                );
                stateCreationViewDoc.setValue(
                    "BilledState",
                    State.getHighestBilledState(application, projectDoc)
                );
                stateCreationViewDoc.setValue("LastModified", lastModified);

                rows.addRow(stateCreationViewDoc);

            }

        } catch (DataNotFoundException e) {

            application.log(e);

        }

        dialogDoc.set("States", rows.getList());

    }

    public void reload(ActionEvent actionEvent, View view) {

        reloadRows();
        view.redisplay();
    }

    /**
     * Recomputes the derived columns of every row from current project data. It runs before and
     * after apply(), so the checks and the display see fresh billed and newest states.
     */
    private void reloadRows() {

        for (Document rowDoc : rows) {

            try {

                Document projectDoc = application.load(rowDoc.documentLinkValue("Project"));
                if (J.notNull(projectDoc.getValue("States"))) {

                    rowDoc.setValue("NewestState", State.getNewestState(application, projectDoc));

                } else {

                    rowDoc.setValue("NewestState", new Value((byte) 2));

                }

                rowDoc.setValue("BilledState", State.getHighestBilledState(application, projectDoc));

                // Amounts are only computed for rows with a State entered; other rows keep their
                // previous amounts.
                if (J.notNull(rowDoc.getValue("State"))) {

                    double feePerformed = 0;
                    double additionalPerformed = 0;

                    feePerformed = State.getStateDelta(application, rowDoc, false);
                    double state = rowDoc.doubleValue("State") ;
                    rowDoc.setValue("FeePerformed", feePerformed);



                    if (hoai) {

                        if (HOAIUtils.isWorkStageProject(application, projectDoc)) {

                            if (state != 0) {

                                // Share of additional costs earned at this level minus what has
                                // already been billed. Example: a sum of 10000 at 40% with 2500
                                // billed gives 10000*0.4-2500 = 1500.
                                additionalPerformed = (projectDoc.doubleValue("AdditionalCostsSum") * (state / 100)) - State.getBilledInvoiceLinesAndSumField(application, projectDoc, "AdditionalPerformed");

                            }

                            rowDoc.setValue("AdditionalPerformed", additionalPerformed);

                        }

                    }

                    // Outside HOAI work-stage projects, additionalPerformed stays 0, so TotalSum
                    // equals FeePerformed.
                    rowDoc.setValue("TotalSum", feePerformed + additionalPerformed);

                }

            } catch (DataNotFoundException e) {

                application.log(e);

            }

        }

    }

    /**
     * Creates or replaces a State for every row where the user entered something. Rows left
     * entirely blank are skipped without error.
     */
    public void apply(ActionEvent actionEvent, View view) {

        String infoTextCreate = "";
        DateTime reportDateGlobal = view.getDocument().dateTimeValue("ReportDateGlobal");

        // Clearing the log first means errors shown below come only from this run.
        log.clear();
        reloadRows();

        for (Document rowDoc : rows) {

            DocumentValidity validity = new DocumentValidity(rowDoc);

            // Only rows the user touched are checked, so blank rows never produce "may not be
            // empty" errors.
            if (J.notNull(rowDoc.getValue("ReportDate"))
                || J.notNull(rowDoc.getValue("State"))
                || J.notNull(rowDoc.getValue("Note"))) {

                // The global date applies only to rows that have input and no date of their own.
                if (reportDateGlobal != null && J.isNull(rowDoc.getValue("ReportDate"))) {

                    rowDoc.setValue("ReportDate", reportDateGlobal);

                }

                if (J.isNull(rowDoc.getValue("ReportDate"))) {

                    log.log(
                        LogLevel.ERROR,
                        new LocalizedString(
                            "Error",
                            "Field '$0' may not be empty",
                            application.getCaption(
                            "Document",
                            "ReportDate"
                        )
                        )
                    );
                    validity.invalidateField(
                        "ReportDate",
                        (byte) 2,
                        new LocalizedString(
                            "Error",
                            "Field '$0' may not be empty",
                            application.getCaption(
                            "Document",
                            "ReportDate"
                        )
                        )
                    );

                }

                // The checks are exclusive: a State out of range is not also compared with
                // BilledState.
                if (J.isNull(rowDoc.getValue("State"))) {

                    log.log(
                        LogLevel.ERROR,
                        new LocalizedString(
                            "Error",
                            "Field '$0' may not be empty",
                            application.getCaption("Document", "State")
                        )
                    );
                    validity.invalidateField(
                        "State",
                        (byte) 2,
                        new LocalizedString(
                            "Error",
                            "Field '$0' may not be empty",
                            application.getCaption("Document", "State")
                        )
                    );

                } else if (rowDoc.doubleValue("State") > 100 || rowDoc.doubleValue("State") < 0) {

                    log.log(
                        LogLevel.ERROR,
                        new LocalizedString(
                            "HOAI",
                            "Value must not be less than 0% or more than 100%!"
                        )
                    );
                    validity.invalidateField(
                        "State",
                        (byte) 2,
                        new LocalizedString(
                            "HOAI",
                            "Value must not be less than 1% or more than 100%!"
                        )
                    );

                } else if (rowDoc.doubleValue("BilledState") > rowDoc.doubleValue("State")) {

                    log.log(
                        LogLevel.ERROR,
                        new LocalizedString(
                            "HOAI",
                            "The performance level is lower than the highest billed performance level"
                        )
                    );
                    validity.invalidateField(
                        "State",
                        (byte) 2,
                        new LocalizedString(
                            "HOAI",
                            "The performance level is lower than the highest billed performance level"
                        )
                    );

                }

                // 2 is the same level passed to invalidateField above, so any failed check skips
                // saving this row.
                if (validity.getValidity() != 2) {

                    try {

                        Document project = application.load(rowDoc.documentLinkValue("Project"));
                        if (project != null) {

                            // A row saved in an earlier Apply of this dialog is replaced only if
                            // State, Note or ReportDate changed since. Otherwise nothing happens,
                            // which keeps repeated Apply clicks from creating duplicate states.
                            if (rowDoc.booleanValue("Saved")
                                && J.notNull(rowDoc.getValue("NewDocument"))) {

                                Document newDocument = application.load(rowDoc.documentLinkValue("NewDocument"));

                                // Replace the previously created state if the row was changed since
                                if (newDocument != null
                                    && (rowDoc.doubleValue("State") != newDocument.doubleValue("State")
                                    || !rowDoc.getValue("Note").equals(newDocument.getValue("Note"))
                                    || !rowDoc.getValue("ReportDate").equals(newDocument.getValue("ReportDate")))) {

                                    // The old state is deleted and the project reloaded before the
                                    // new one is created, so the project no longer refers to the
                                    // deleted state.
                                    newDocument.delete(true, true, "Shredder");
                                    project.reload();

                                    Document state = State.createState(application, project, rowDoc.doubleValue("State"), false);
                                    state.setValue("CreateDateTime", rowDoc.getValue("ReportDate"));
                                    state.setValue("ReportDate", rowDoc.getValue("ReportDate"));
                                    state.setValue("Note", rowDoc.getValue("Note"));

                                    if (state.save(true, false)) {

                                        rowDoc.setValue("NewDocument", state.createDocumentLink());
                                        project.saveQuietly();

                                    } else {

                                        rowDoc.setValue("Saved", false);
                                        rowDoc.setValue("NewDocument", new Value((byte) 8));

                                    }

                                }

                            } else {

                                Document state = State.createState(application, project, rowDoc.doubleValue("State"), false);
                                state.setValue("CreateDateTime", rowDoc.getValue("ReportDate"));
                                state.setValue("ReportDate", rowDoc.getValue("ReportDate"));
                                state.setValue("Note", rowDoc.getValue("Note"));

                                if (state.save(true, false)) {

                                    rowDoc.setValue("Saved", true);
                                    rowDoc.setValue("NewDocument", state.createDocumentLink());
                                    project.saveQuietly();

                                    // Replacements are not added to this text, so the info box
                                    // lists only newly created states.
                                    infoTextCreate += state.getDescription(false).toString() + "\n";

                                }

                            }

                        }

                    } catch (DatastoreException e) {

                        application.log(e);

                    } catch (ApplicationException e) {

                        application.log(e);

                    } catch (AccessException e) {

                        application.log(e);

                    }

                }

            }

        }

        // Refreshes NewestState and the amounts so they include the states just saved.
        reloadRows();
        view.redisplay();
        if (infoTextCreate != null && !infoTextCreate.isEmpty()) {

            view.showInfo(
                application.getCaption("HOAI", "Created documents") + ": " + "\n" + infoTextCreate
            );

        }

        if (!log.isEmpty()) {

            view.showLog(log, false);

        }

    }

}
