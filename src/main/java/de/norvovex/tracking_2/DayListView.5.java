package de.norvovex.tracking_2;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.document.CollectionSource;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.GroupAction;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.cgi.list.RowAction;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Captions;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.gui5.DayList;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Day list view of the time tracker: builds the column captions and the per-entry cells of the day
 * grid, either as the grid collection "DayListGrid" or as individual fields named by day and key.
 */
public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {

    protected TimeTrackerBase model;
    protected Map<String, String> jobIds = new HashMap<String, String>();
    /**
     * Occupation value lists are cached per key and handed to the column configuration, so the
     * cache can drop entries under memory pressure and must be refillable.
     */
    private MemorySensitiveCache<String, ValueList> occupationsCache = new MemorySensitiveCache<String, ValueList>();
    private boolean showDays = false;
    private boolean customerExpanded = false;
    private boolean locationExpanded = false;
    private boolean occupationExpanded = false;
    private boolean contractExpanded = false;
    private boolean costUnitExpanded = false;
    private boolean showNoteFirst = false;
    private boolean showInternalNoteField = false;
    private boolean showInternalNoteFirst = false;
    private boolean addFromTo = false;
    private String internalNoteFormatString;
    private boolean internalNoteExpanded = true;
    private Document templateDocument;
    private ValueList allJobsDropdown = new ValueListImpl();
    private boolean oldstyle;
    private boolean useDayEmployeeChecked = false;
    private String internalNoteCollection;

    /**
     * Supplies the job document belonging to a row of the day list grid.
     */
    private class CurrentRowContext implements LoadContext {

        @Override
        public Document getContextDocument(int gridRow) {
            // Negative rows and rows past the end of the grid yield null, as do rows whose "What"
            // caption is not a known job, so callers must handle a null context document.
            if (gridRow >= 0) {
                ValueList collection = getDocument().collectionValue("DayListGrid");

                if (gridRow < collection.size()) {
                    Value row = collection.get(gridRow);
                    Document document = row.documentLinkValue().checkDocument();
                    String name = document.stringValue("What");

                    if (isJob(name)) {
                        // Job ids are keyed by the caption with all spaces trimmed, so the lookup
                        // must trim the same way as isJob does or padded captions will miss.
                        String jobId = jobIds.get(StringUtils.trimAll(name, " "));
                        int jobIndex = model.getJobIndex(jobId);
                        Document job = model.getJob(jobIndex);

                        return job;
                    }
                }
            }

            return null;
        }

        @Override
        public boolean isNull() {
            // This context always reports itself as present; an absent document is signalled by a
            // null from getContextDocument instead.
            return false;
        }

    }

    @Override
    public boolean isJob(String name) {
        Captions captions = model.getApplication().getCaptions();
        String language = application.getLanguage();

        String internalName = name;

        if (captions.hasLanguage(language)) {
            // The shown caption is translated back to its internal name before it is compared with
            // the fixed non-job kinds, so a localized "Holiday" caption is still recognized as not
            // a job.
            internalName = captions.getBack("TimeTracker", name, language);
        }

        // Half vacation, holiday and the come/leave entries are never jobs, even when a job with
        // the same trimmed caption exists in jobIds.
        if (internalName != null && (internalName.equals(WorkingTimeType.HALF_VACATION.toString())
                || internalName.equals(WorkingTimeType.HOLIDAY.toString()) || internalName.equals("ComeAndLeave")
                || internalName.equals("Come") || internalName.equals("Leave"))) {
            return false;
        }

        // The job lookup uses the displayed name, not the translated internal name, because jobIds
        // is keyed by caption text.
        if (jobIds.containsKey(StringUtils.trimAll(name, " "))) {
            return true;
        }
        return false;
    }

    /**
     * Adds an empty text field for a new note of day d, entry n, at grid position x, y, creating
     * the document value only on first use so repeated layouts keep typed text.
     */
    private void addNewNoteField(int d, int n, int x, int y) {
        Document document = getDocument();
        String fieldName = "Field_NewNote_" + d + "_" + n;

        if (!document.hasValue(fieldName)) {
            // The value is added with a false flag and auto translation is switched off so the
            // note text is shown exactly as entered.
            document.addValue(fieldName, new Value((byte) 0), false);
            document.setProperty(fieldName, "AutoTranslate", new Value(false));
        }

        ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);

        ((FieldComponent) component).setTextColumns(40);
        component.setOpaque(false);
    }

    /**
     * Like addNewNoteField but for the internal note, optionally bound to a value collection and
     * sized from the format string.
     */
    private void addNewInternalNoteField(int d, int n, int x, int y) {
        Document document = getDocument();
        String fieldName = "Field_NewInternalNote_" + d + "_" + n;

        if (!document.hasValue(fieldName)) {
            document.addValue(fieldName, new Value((byte) 0), false);
            document.setProperty(fieldName, "AutoTranslate", new Value(false));
        }

        if (internalNoteCollection != null) {
            document.setProperty(fieldName, "Collection", new Value(internalNoteCollection));
        }

        ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);

        int columns = 0;

        // The field width follows the format string length; a null or empty format string falls
        // back to 40 columns, as for the plain note.
        if (internalNoteFormatString != null) {
            columns = internalNoteFormatString.length();
        }

        if (columns <= 0) {
            columns = 40;
        }

        ((FieldComponent) component).setTextColumns(columns);
        component.setOpaque(false);
    }

    public String getInternalNoteCollection() {
        return internalNoteCollection;
    }

    public void setInternalNoteCollection(String internalNoteCollection) {
        this.internalNoteCollection = internalNoteCollection;
    }

    private boolean internalNoteNull = true;
    private boolean improvedView;

    @Override
    public boolean getInternalNoteNull() {
        return internalNoteNull;
    }

    public void setInternalNoteNull(boolean internalNoteNull) {
        this.internalNoteNull = internalNoteNull;
    }

    public void reloadDayListView() {
        reinstall();
    }

    /**
     * Lays out one caption row from x rightwards in the configured column order; every column that
     * is shown must advance x by exactly the number of cells its data row uses, or captions drift
     * out of line with the data.
     */
    private void addColumnCaptions(int x, int y, TimeTracker config) {
        Value white = new Value(Color.white);
        Collection<Value> orderOfColumns = getOrderOfColumns(config);

        for (Value value : orderOfColumns) {
            String column = value.stringValue();

            if (column.equals("assessable")) {
                if (model.showAssessableTimeField()) {
                    // Assessable time takes two cells, the caption and an empty one, matching its
                    // two-cell data column.
                    addLabel(x++, y, 1, 1, captionTT("Assessable Time", application) + " ", white, null);
                    addLabel(x++, y, 1, 1, "", white, null);
                }

                continue;
            } else if (column.equals("contract")) {
                if (model.getConfig().getExtraContract() && model.showContract()) {
                    // Expandable columns show a collapse button with the caption when expanded and
                    // only an expand icon when collapsed; both occupy one cell.
                    if (contractExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_ContractCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(application.name("Contract") + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Contract Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:ContractCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_ContractExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Contract Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:ContractExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("costUnit")) {
                if (model.getConfig().getCostUnits() && model.showCostUnit()) {
                    if (costUnitExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CostUnitCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(application.name("CostUnit") + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Cost unit Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CostUnitCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CostUnitExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Cost unit Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CostUnitExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("customer")) {
                if (model.getConfig().getCustomerwiseTimeEntries() && model.showCustomer()) {
                    if (customerExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CustomerCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Customer", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Customer Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CustomerCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_CustomerExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Customer Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:CustomerExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("days")) {
                if (showDays) {
                    // Spanning labels advance x once in the call and once more after it, since the
                    // label covers two cells.
                    addLabel(x++, y, 2, 1, captionTT("Time Pd", application) + " ", white, null);
                    x++;
                }

                continue;
            } else if (column.equals("delete")) {
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("duration")) {
                addLabel(x++, y, 2, 1, captionApp("Time", application) + " ", white, null);
                x++;
            } else if (column.equals("fromTo")) {
                if (addFromTo) {
                    addLabel(x++, y, 2, 1, captionApp("From", application) + " ", white, null);
                    x++;
                    addLabel(x++, y, 2, 1, captionApp("To", application) + " ", white, null);
                    x++;
                }
            } else if (column.equals("internalNote")) {
                // When the internal note is shown first it is captioned in the "note" branch
                // instead, so it is skipped here to avoid a duplicate caption.
                if (showInternalNoteField && !showInternalNoteFirst) {
                    // If this configuration setting is null the internal note column is not
                    // collapsible and gets a plain caption.
                    if (config.getNull_InternalNoteExpanded()) {
                        addLabel(x++, y, 1, 1, captionApp("InternalNote", application) + " ", white, null);
                    } else {
                        if (internalNoteExpanded) {
                            ViewComponent component = createViewComponent((byte) 2,
                                    "Button_InternalNoteCollapse", x, y, 1, 1);

                            ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                            ((LabelComponent) component).setCaption(captionApp("InternalNote", application)
                                    + " ");
                            component.setBackgroundColor(Color.white);
                            ((LabelComponent) component).setToolTip(captionTT(
                                    "Collapse Internal Note Column", application));
                            ((ButtonComponent) component).setOnAction("actionEvent:InternalNoteCollapse");
                            x++;
                            // Skip the expand button below; x has already been advanced for the
                            // collapse button.
                            continue;
                        }

                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_InternalNoteExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Internal Note Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:InternalNoteExpand");
                        x++;
                    }
                }

                continue;
            } else if (column.equals("location")) {
                if (model.getConfig().getLocationOnTimeEntries() && model.showLocation()) {
                    if (locationExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_LocationCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Location", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Location Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:LocationCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_LocationExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Location Column", application));
                        ((ButtonComponent) component).setOnAction("actionEvent:LocationExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("name")) {
                // With showNoteFirst the note caption directly follows the job name, and the
                // "note" column later adds nothing.
                addLabel(x++, y, 1, 1, captionTT("JobShort", application) + " ", white, null);

                if (showNoteFirst) {
                    addLabel(x++, y, 1, 1, captionApp("Note", application) + " ", white, null);
                }
            } else if (column.equals("normalized")) {
                if (model.getConfig().getNormalizeTimes()) {
                    addLabel(x++, y, 1, 1, captionTT("Normalized Time", application) + " ", white, null);
                    addLabel(x++, y, 1, 1, "", white, null);
                }

                continue;
            } else if (column.equals("note")) {
                if (!showNoteFirst) {
                    // The internal note caption is placed before the note only when it is
                    // configured to come first.
                    if (showInternalNoteField && showInternalNoteFirst) {
                        addLabel(x++, y, 1, 1, captionApp("InternalNote", application) + " ", white, null);
                    }

                    addLabel(x++, y, 1, 1, captionApp("Note", application) + " ", white, null);
                }

                continue;
            } else if (column.equals("occupation")) {
                if (model.getConfig().getOccupations() && model.showOccupation()) {
                    if (occupationExpanded) {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_OccupationCollapse", x, y, 1, 1);

                        ((LabelComponent) component).setImage("reduce_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(captionApp("Occupation", application) + " ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Collapse Occupation Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:OccupationCollapse");
                    } else {
                        ViewComponent component = createViewComponent((byte) 2,
                                "Button_OccupationExpand", x, y, 1, 1);

                        ((LabelComponent) component).setImage("expand_b1_lightgray_22.gif");
                        ((LabelComponent) component).setCaption(" ");
                        component.setBackgroundColor(Color.white);
                        ((LabelComponent) component).setToolTip(captionTT("Expand Occupation Column",
                                application));
                        ((ButtonComponent) component).setOnAction("actionEvent:OccupationExpand");
                    }

                    x++;
                }

                continue;
            } else if (column.equals("ticket")) {
                if (config.getTickets()) {
                    addLabel(x++, y, 1, 1, captionApp("Ticket", application) + " ", white, null);
                }

                continue;
            } else if (column.equals("networkSection")) {
                addLabel(x++, y, 1, 1, captionApp("Network section", application) + " ", white, null);
            } else if (column.equals("travelType")) {
                addLabel(x++, y, 1, 1, captionApp("Travel type", application) + " ", white, null);
            } else if (column.equals("travelResource")) {
                addLabel(x++, y, 1, 1, captionApp("Travel resource", application) + " ", white, null);
            } else if (column.equals("clearance")) {
                addLabel(x++, y, 1, 1, captionApp("Clearance", application) + " ", white, null);
            } else if (column.equals("kilometers")) {
                addLabel(x++, y, 1, 1, captionApp("Kilometers", application) + " ", white, null);
            } else if (column.equals("partPercent")) {
                addLabel(x++, y, 1, 1, captionApp("PercentagePart", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("planPercent")) {
                addLabel(x++, y, 1, 1, captionApp("PercentagePlan", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("durationPart")) {
                addLabel(x++, y, 1, 1, captionApp("DurationPart", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("remainingTime")) {
                addLabel(x++, y, 1, 1, captionApp("RemainingTime", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("category")) {
                addLabel(x++, y, 1, 1, captionApp("Category", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            } else if (column.equals("project")) {
                // The project column reuses the "Category" caption.
                addLabel(x++, y, 1, 1, captionApp("Category", application) + " ", white, null);
                addLabel(x++, y, 1, 1, " ", white, null);
            }
        }
    }

    /**
     * Builds the day list as a single editor grid over the "DayListGrid" collection, sharing the
     * collection in the view document and the template document, then attaches the column and list
     * configurations.
     */
    private void addColumnCaptions2(int x, int y, TimeTracker config, ListConfig listConfig) {
        Document document = getDocument();
        SimpleColumnConfig columnConfig = new SimpleColumnConfig(application);

        document.addValue("DayListGrid", (byte) 7);
        // The template document needs the same collection type so the collection field built from
        // it matches the view document.
        templateDocument.addValue("DayListGrid", (byte) 7); // same collection

        CollectionField collectionField = new CollectionField(templateDocument, "DayListGrid");
        collectionField.setStyle(ListStyle.EditorGrid);
        collectionField.hideAllTools();

        LoadContext currentRowContext = new CurrentRowContext();

        DayList.createColumnConfig(x, y, columnConfig, model, application, occupationsCache, allJobsDropdown,
                currentRowContext);
        DayList.createListConfig(listConfig, config);

        // Day selection and copy act on groups of days, so they are only offered when more than
        // one day is shown; a single day gets no group collapse.
        if (model.getDayCount() > 1) {
            listConfig.addGroupAction(new GroupAction("SetActiveDay", localTT("Select day"),
                    "actionEvent:GroupSetActiveDay_", this));

            if (model.getConfig().getShowCopyButton()) {
                listConfig.addGroupAction(new GroupAction("CopyDay", Loc.system("Copy"),
                        "actionEvent:GroupCopyDay_", this));
            }
        } else {
            listConfig.setGroupCollapse(false);
        }

        listConfig.addRowAction(new RowAction("Delete", "delete_document", localTT("Delete entry"),
                "actionEvent:DayListView_DeleteRow"));

        if (useDayEmployeeChecked) {
            // When day checking is enabled, the check-day group action is added regardless of the
            // day count, so it also appears for a single-day list.
            listConfig.addGroupAction(new GroupAction("CheckDay", localTT("Check Day"),
                    "actionEvent:GroupCheckDay_", this));
        }

        FieldComponent field = addField(new Geometry(15, 1, x, y), "DayListGrid");

        field.setColumnConfig(columnConfig);
        field.setListConfig(listConfig);
    }

    private static LocalizedString localApp(String caption, Application application) {
        return DayList.localApp(caption);
    }

    private static LocalizedString localTT(String caption, Object... replacements) {
        return DayList.localTT(caption, replacements);
    }

    private static String captionTT(String message, Application application) {
        return DayList.captionTT(message, application);
    }

    private static String captionApp(String message, Application application) {
        return localApp(message, application).toString(application);
    }

    /**
     * Adds the cell for one column of one entry and returns the next free x. In the improved view
     * the value goes into the grid row; in the old style it becomes a separate document field or a
     * label, and x advances only when the column is visible.
     */
    private int addTextCell(int x, int y, boolean visible, DependentTimePeriod entry,
                            boolean forJobsOnly, RowDocument row, String columnName,
                            CollectionSource collectionSource, boolean modify, int d,
                            String key, DependentTimePeriod whole, int columns) {
        Document document = getDocument();

        if (improvedView) {
            if (visible) {
                if (entry.getType() == TTType.JOB || !forJobsOnly) {
                    // Entries in time mode 1 get an empty, disabled cell instead of their value.
                    if (entry.getTimeMode() == 1) {
                        row.addValue(columnName, new Value((byte) 0));
                        row.setEnabled(columnName, false);
                    } else {
                        row.addValue(columnName, entry.get(columnName));

                        if (columnName.equals("InternalNote")) {
                            String capCat = model.getConfig().getCaptionsCategoryInternalNote();

                            if (capCat != null) {
                                // The collection and captions category are set only when a
                                // captions category is configured; otherwise the internal note is
                                // plain text.
                                row.setProperty(columnName, "Collection", new Value(model.getConfig().getInternalNoteCollection()));
                                row.setProperty(columnName, "CaptionsCategory", new Value(capCat));
                            }
                        }
                    }
                } else {
                    row.addValue(columnName, new Value((byte) 0));
                    row.setEnabled(columnName, false);
                }
            }
        }

        if (oldstyle) {
            String fieldName = "";

            if (visible) {
                // In the old style only jobs get cells with content, plus the note of presence
                // entries outside time mode 1; every other visible entry gets an empty label so
                // the columns stay aligned.
                if (entry.getType() == TTType.JOB
                        || (entry.getType() == TTType.PRESENCE && columnName.equals("Note")
                        && entry.getTimeMode() != 1)) {
                    fieldName = "Field_" + columnName + "_" + d + "_" + key;

                    // An existing field is only updated, so its collection properties are set
                    // once, when the field is first created.
                    if (document.hasValue(fieldName)) {
                        document.setValue(fieldName, entry.get(columnName));
                    } else {
                        document.addValue(fieldName, entry.get(columnName));

                        if (collectionSource != null) {
                            collectionSource.setFieldProperty(document, fieldName);
                        }
                    }

                    document.setProperty(fieldName, "ShowPaste", new Value(false));
                    document.setProperty(fieldName, "ShowRemove", new Value(false));
                    document.setProperty(fieldName, "ShowGoto", new Value(false));

                    // Editable fields are shown only when the user may edit the column and
                    // modification is allowed; otherwise the value is rendered read-only as a
                    // label.
                    if (isFieldUserEnabled(columnName) && modify) {
                        ViewComponent component = createViewComponent((byte) 3,
                                fieldName, x, y, 1, 1);

                        ((FieldComponent) component).setTextColumns(columns);
                        component.setOpaque(false);

                        // A background colour from the whole period makes the field opaque so the
                        // colour is visible.
                        if (whole.getBGColor() != null) {
                            component.setOpaque(true);
                            component.setBackgroundColor(Value.create(whole.getBGColor()));
                        }

                        if (whole.getColor() != null) {
                            component.setForegroundColor(Value.create(whole.getColor()));
                        }
                    } else {
                        Value value = entry.get(columnName);
                        String caption = "";

                        if (!value.isNull()) {
                            // Type 8 values are document links and are shown by the caption of the
                            // linked document rather than by their string form.
                            if (value.getType() == 8) {
                                caption = application.getCaption(value.documentLinkValue(), false);
                            } else {
                                caption = value.stringValue();
                            }
                        }

                        addLabel(x, y, 1, 1, caption, whole.getBGColor(), whole.getColor());
                    }
                } else {
                    addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
                }

                x++;
            }
        }

        return x;
    }

}
