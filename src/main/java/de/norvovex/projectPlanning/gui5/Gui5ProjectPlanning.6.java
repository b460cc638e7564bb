package de.norvovex.projectPlanning.gui5;
import com.infodesire.v20.J;
import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectCreation.ProjectTemplatesCreator;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTemplate;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning extends TreeView {

    private class ReloadCallback implements SimpleCallback {

        private Gui5EnabledView parent;

        public ReloadCallback(Gui5EnabledView parent) {

            this.parent = parent;

        }

        @Override
        public void callback(String value) {

            load(parent.getDocument());
            afterEntryReload(parent);
            setExpanded(parent.getRef(), true, true);

        }

    }

    private class RemoveCallback implements SimpleCallback {

        private ValueList selection;

        public RemoveCallback(ValueList selection) {

            this.selection = selection;

        }

        @Override
        public void callback(String value) {

            removeSelection(selection);

        }

    }


    private List<String> ignoreFields = new ArrayList<String>();
    private Projectile projectile;
    private Config config;
    private Undo undo;
    private SimpleReport lastLog;




    @Override
    public void performAction(Gui5Application application,
			      String command,
			      Gui5Ref ref,
			      String currentField,
			      Map<String, Value> arguments,
			      Reply reply) {

        // Every command runs between undo.start() and undo.end(), so all changes of one action
        // form one undo step; an exception thrown by a command skips both fetchTimings() and
        // undo.end().
        undo.start();

	if (command.equals("calculateForward")) {

	    calculate(true, reply);

	} else if (command.equals("calculateBackward")) {

	    calculate(false, reply);

	} else if (command.equals("move")) {

	    String start = arguments.get("start").stringValue();

	    try {

		move(new Gui5Ref(arguments.get("entry").stringValue()),
		     GUI5.parseDate(start, true, true),
		     arguments.get("length").intValue());

	    } catch (ParseException ex) {

		application.log(ex);

	    }

	} else if (command.equals("Remove")) {

	    ValueList selection = getSelection(arguments);
	    int size = selection.size();

	    if (size > 0) {

		if (confirmRemove(selection)) {

		    String message = Phrase.reallyDelete(Loc.name(size, "Document").toString(application)).toString(application);

		    showDialog(ViewDialog.pleaseConfirm
			       (message,
				Loc.system("YES").toString(application),
				Loc.system("CANCEL").toString(application),
				new RemoveCallback(selection),
				null));

		} else {

		    removeSelection(selection);

		}

	    }

	} else if (command.equals("chart")) {

            int chartID = arguments.get("id").intValue();

            boolean showChartDialog = false;

            Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

            Document config = projectile.getCustomization("Projectile");

            if (config != null) {

                if (config.hasValue("ShowChartDialogInProjects")) {

                    showChartDialog = config.booleanValue("ShowChartDialogInProjects");

                }

                // The job-delta setting overrides the project setting for charts 13 and 24 only,
                // when it is present.
                if (config.hasValue("ShowChartDialogInJobDelta")
                    && (chartID == 13
                        || chartID == 24)) {

                    showChartDialog = config.booleanValue("ShowChartDialogInJobDelta");

                }

            }

            if (showChartDialog) {

                // Chart 23 is always performed directly, even when the dialog is enabled.
                if (chartID == 23) {

                    performChart(chartID, null);

                } else {

                    showChartDialogue(this, chartID);

                }

            } else {

                performChart(chartID, null);

            }

	} else if (command.equals("stretchJobs")) {

	    ValueList selection = getSelection(arguments);

	    stretchJobs(selection);

	} else if (command.equals("createNumberOfJobs")) {

	    ValueList selection = getSelection(arguments);

	    createNumberOfJobs(selection);

	} else if (command.equals("createTiming")) {

	    Gui5Ref fromRef = new Gui5Ref(arguments.get("from").stringValue());
	    String fromMode = arguments.get("fromMode").stringValue();
	    Gui5Ref toRef = new Gui5Ref(arguments.get("to").stringValue());
	    String toMode = arguments.get("toMode").stringValue();

	    createTiming(fromRef, fromMode, toRef, toMode);

	} else if (command.equals("editTimings")) {

	    Value value = arguments.get("ref");

	    Gui5Ref entryRef = null;

	    if (value != null) {

		entryRef = new Gui5Ref(value.stringValue());

	    }

	    editTimings(entryRef);

	} else if (command.equals("editTiming")) {

	    Gui5Ref timingRef = new Gui5Ref(arguments.get("ref").stringValue());

	    editTiming(timingRef);

	} else if (command.equals("convert")) {

	    String field = arguments.get("Field").stringValue();
	    ValueList selection = getSelection(arguments);

	    convert(selection, field, reply);

	} else if (command.equals("suggest")) {

	    suggest();

	} else if (command.equals("transferPlan")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		transferPlan(selection);

	    }

	} else if (command.equals("createPlan")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		createPlan(selection, false, null);

	    }

	} else if (command.equals("createPlanFromTracked")) {

	    ValueList selection = getSelection(arguments);

	    if (selection.isEmpty()) {

		application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

	    } else {

		createPlanFromTracked(selection);

	    }

	} else if (command.equals("undo")) {

	    undo.undo();

	} else if (command.equals("redo")) {

	    undo.redo();

	} else if (command.equals("ShowLog")) {

	    if (lastLog != null) {

		lastLog.showReport(application, OutputFormat.VIEW);

	    }

	} else if (command.equals("createAdditionalProject")) {

	    ValueList selection = getSelection(arguments);

	    createAdditionalProjects(selection, reply);

	} else if (command.equals("DuplicateProject")) {

	    ValueList selection = getSelection(arguments);

	    duplicateProject(selection, null);

	} else if (command.equals("ProjectTemplate")) {

	    ValueList selection = getSelection(arguments);
	    Value file = arguments.get("file");

	    if (file != null) {

		duplicateProject(selection, file.stringValue());

	    }

	} else {

	    super.performAction(application, command, ref, currentField, arguments, reply);

	}

        // Timings are fetched after every command, including the ones handled by the superclass.
        fetchTimings();

        undo.end();

    }

    /**
     * New subprojects are created passive and, where the field exists, marked as additional
     * projects.
     */
    private void createAdditionalProjects(ValueList selection, Reply reply) {

        List<Gui5EnabledView> entries = addEntries(selection, "Subprojects", "Project", reply);

        for (Gui5EnabledView entry : entries) {

            entry.setFieldValue("Active", new Value("Passive"));

            if (entry.hasField("SubProjectType")) {

                entry.setFieldValue("SubProjectType", new Value("additional project"));

            }

        }

    }

    /**
     * Duplicate a project.
     *
     * @param selection the selection, which must hold exactly one project
     * @param file the project template file name, or null to duplicate the project under its parent
     */

    private void duplicateProject(ValueList selection, String file) {

        // Duplication needs a saved state, since the copy is built from stored documents and the
        // tree is reloaded from them afterwards.
        if (hasUnsavedData(true)) {

            application.bubble(Loc.system("Please save the Document before performing Actions with it"));

        } else if (selection.isEmpty()) {

            application.bubble(Phrase.mustNotBeEmpty(Loc.name("Selection")));

        } else if (selection.size() > 1) {

            application.bubble(Phrase.pleaseSelect("1 " + Loc.name("Project").toString(application)));

        } else {

            Gui5Ref ref = new Gui5Ref(selection.get(0).stringValue());
            Gui5EnabledView view = getView(ref);

            // A single selected entry that is not a project gets the same message as a selection
            // of several entries.
            if (!(view instanceof ProjectEntry)) {

                application.bubble(Phrase.pleaseSelect("1 " + Loc.name("Project").toString(application)));

            } else {

                Document selected = view.getDocument();

                if (isReadOnlyNode(ref)) {

                    application.bubble(Phrase.notAllowed(selected.getDisplayName()));

                } else {

                    try {

                        if (file == null) {

                            // duplicate the project under the same parent

                            Gui5EnabledView parent = getParentView(ref);

                            Document newProject = de.norvovex.project.Project.duplicateProject
                                (selected, new Value(parent.getDocument()));

                            load(parent.getDocument());

                            afterEntryReload(parent);

                            setExpanded(getRef(newProject), true, true);

                        } else {

                            // create the project from the given template

                            DocumentLink parent = getView(ref).getDocument().createDocumentLink();

                            // Only the first element returned by templateHandling is used as the
                            // template file.
                            file = ProjectTemplate.templateHandling(application, file)[0];

                            ProjectTemplatesCreator ptc
                                = new ProjectTemplatesCreator
                                  (application,
                                   application.getDefaultDatastore(),
                                   null,
                                   null,
                                   file);

                            // The callback reloads the selected project's view once creation is
                            // done, so the new subproject appears under it and the view is
                            // expanded.
                            ptc.setCallback(new ReloadCallback(getView(ref)));

                            ProjectCreationView.continueProjectCreation
                                (application,
                                 ptc,
                                 2,
                                 (byte) 0,
                                 false,
                                 parent);

                        }

                    } catch (Exception ex) {

                        // Any failure while duplicating or creating from a template is rethrown
                        // unchecked and ends the action.
                        throw new RuntimeException(ex);

                    }

                }

            }

        }

    }

    /**
     * Confirmation is asked only when the configuration requires it and at least one selected,
     * writable entry is a project; jobs and processes alone are removed without asking.
     */
    private boolean confirmRemove(ValueList selection) {

        if (config.getConfirmRemoveProjects()) {

            for (Value value : selection) {

                Gui5Ref entryRef = new Gui5Ref(value.stringValue());

                if (!isReadOnlyNode(entryRef)) {

                    Gui5EnabledView view = getView(entryRef);

                    if (view instanceof ProjectEntry) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

    private void removeSelection(ValueList selection) {

        // Make sure we are not leaving any empty processes
        // behind when deleting jobs. We check for this here.

        Map<Gui5Ref, List<Gui5Ref>> processes = new HashMap<>();

        for (Value selected : selection) {

            Gui5Ref ref = new Gui5Ref(selected.stringValue());

            Gui5EnabledView entry = getView(ref);

            if (entry instanceof JobEntry) {

                // A job whose process is itself selected is skipped, because removing the process
                // removes its jobs anyway and the process must not be counted as emptied.
                Gui5Ref processRef = getParentRef(ref);

                if (selection.contains(new Value(processRef.toString()))) {

                    continue;

                }

                // The full child list of each process is built once, on its first selected job,
                // and then shrunk by each selected job; a list that ends up empty means every job
                // of that process is being deleted.
                List<Gui5Ref> jobs = processes.get(processRef);

                if (jobs == null) {

                    jobs = new ArrayList<>();

                    for (StructureInfo info : J.iterable(getStructure(processRef))) {

                        jobs.add(info.getRef());

                    }

                    processes.put(processRef, jobs);

                }

                jobs.remove(ref);

            }

        }

        // Emptied processes are added to the selection itself, so the removal of entries and of
        // timings below both cover them.
        for (Map.Entry<Gui5Ref, List<Gui5Ref>> process : processes.entrySet()) {

            if (process.getValue().isEmpty()) {

                selection.add(new Value(process.getKey().toString()));

            }

        }

        // Entries are removed before their timings, and both calls get the same, possibly
        // extended, selection.
        removeEntries(selection);
        removeTimings(selection);

    }

    private void convert(ValueList selection, String field, Reply reply) {

	for (Value value : selection) {

	    Gui5Ref entryRef = new Gui5Ref(value.stringValue());

	    if (isReadOnlyNode(entryRef)) {

		continue;

	    }

	    Gui5EnabledView entryView = getView(entryRef);
	    Gui5EnabledView parentView = getParentView(entryRef);

	    if (parentView == null
		|| isReadOnlyNode(parentView.getRef())) {

		continue;

	    }

	    int index = parentView.getDocument().getIndex(field);

	    if (index == -1) {

		continue;

	    }

	    DocumentField docField = parentView.getDocument().getField(index);

	    if (docField == null) {

		continue;

	    }

	    String newType = docField.getAllowedDocumentType();
	    String oldType = entryView.getDocument().getType();

	    if (!oldType.equals(newType)) {

		// The replacement is added under the same parent and field before the old entry is
		// removed, so values can still be copied from the old entry; if the add fails, the old
		// entry stays untouched.
		Gui5EnabledView newView = addEntry(parentView, field, newType);

		if (newView != null) {

		    // Reloading before copying makes the new entry visible in the tree; the second reload
		    // after removal refreshes the parent without the old entry.
		    reload(parentView);
		    load(newView.getDocument());
		    setValues(entryView, newView);
		    removeEntry(entryView, parentView);
		    reload(parentView);

		}

	    }

	}

    }

    private void transferPlan(ValueList selection) {

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());

	    Gui5EnabledView entry = getView(ref);

	    if (entry instanceof JobEntry) {

		Value planned = entry.getFieldValue("planned");

		entry.setFieldValue("EstimatedTime", planned);

	    } else if (entry instanceof ProcessEntry) {

		Set<StructureInfo> infos = getStructure(ref);

		// A process with more than one child copies the planned value of each job; otherwise the
		// process's own planned value is used.
		if (infos.size() > 1) {

		    for (StructureInfo info : infos) {

			Gui5EnabledView jobView = getView(info.getRef());
			Value planned = jobView.getFieldValue("planned");

			jobView.setFieldValue("EstimatedTime", planned);

		    }

		} else {

		    Value planned = entry.getFieldValue("planned");

		    entry.setFieldValue("EstimatedTime", planned);

		}

	    }

	}

    }

    /**
     * When useTrackedTime is true, tracked times of all affected jobs are collected once up front,
     * up to end if given, and passed to each job's createPlan.
     */
    private void createPlan(ValueList selection, boolean useTrackedTime, DateTime end) {

	ComputationCache cache = ComputationCache.getInstance(application);
	// projectsCache and cache are shared by every job handled in this call, so jobs of the same
	// project reuse loaded data.
	SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
	TrackingCollector.Trackings trackings = null;

        if (useTrackedTime) {

            List<String> jobIds = new ArrayList<>();

            for (Value value : selection) {

                Gui5Ref ref = new Gui5Ref(value.stringValue());

                Entry entry = (Entry) getView(ref);

                if (entry instanceof JobEntry) {

                    jobIds.add(entry.getDocument().stringValue("Job"));

                } else if (entry instanceof ProcessEntry) {

                    for (StructureInfo info : getStructure(ref)) {

                        JobEntry jobEntry = (JobEntry) getView(info.getRef());
                        jobIds.add(jobEntry.getDocument().stringValue("Job"));

                    }

                }

            }

            TrackingCollector collector = new TrackingCollector();

            trackings = collector.collect(jobIds, null, end != null ? end : null, application);

        }

        Set<Entry> changed = new HashSet<>();
	boolean save = false;
	StringList messages = new StringList("\n");

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());

	    Entry entry = (Entry) getView(ref);

	    if (entry instanceof JobEntry) {

		JobEntry jobEntry = (JobEntry) entry;

		// createPlan returns true when tracked time lay outside the job interval and the interval
		// was changed; any such change causes one save for the whole selection.
		if (jobEntry.createPlan(cache, projectsCache, trackings, end)) {

		    save = true;
		    messages.add(jobEntry.toString());

		}

		changed.add(entry);

	    } else if (entry instanceof ProcessEntry) {

		for (StructureInfo info : getStructure(ref)) {

		    JobEntry jobEntry = (JobEntry) getView(info.getRef());

		    if (jobEntry.createPlan(cache, projectsCache, trackings, end)) {

			save = true;
			messages.add(jobEntry.toString());

		    }

		    changed.add(jobEntry);

		}

		// A process sends its periods after all its jobs were planned, so the periods reflect the
		// new job plans.
		entry.sendPeriods();
		changed.add(entry);

	    }

	}

	String message = "";

	if (save) {

	    message += new LocalizedString("ProjectPlanning", "Tracked time outside job intervals, job intervals were changed").toString(application) + ":";
	    message += "\n" + messages.toString();

	    save();

	}

        // Plannings are refetched only after the possible save, so they show the stored state.
        for (Entry entry : changed) {

            entry.getPlannings();

        }

	// Jobs with booked times were not replanned; they are listed with each booked date and hours,
	// after any interval-change message and separated by a blank line.
	if (trackings != null && trackings.getBookedJobs().size() > 0) {

	    if (!message.isEmpty()) {

		message += "\n\n";

	    }

	    message += new LocalizedString("ProjectPlanning", "Booked times were skipped").toString(application) + ":";

	    for (String jobId : trackings.getBookedJobs()) {

		DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobId));

		message += "\n" + application.getCaption(jobLink);

		Map<DateTime, Double> bookedTimes = trackings.getBookedTimes(jobId);

		for (Map.Entry<DateTime, Double> entry : bookedTimes.entrySet()) {

		    message += "\n" + entry.getKey().getDateString() + ": " + entry.getValue() + "h";

		}

	    }

	}

	if (!message.isEmpty()) {

	    application.showMessage(message);

	}

    }

    private void createPlanFromTracked(final ValueList selection) {

	Document data = new Document(application);
	// The End field starts with the current date and time; if it is cleared, midnight of the
	// current day is used as the end instead.
	data.addValue("End", (byte) 4);
	data.setValue("End", new DateTime());

	View dialog = new View(data);
	Geometry geometry = new Geometry();

	dialog.addLabel(geometry, Phrase.pleaseSelect(Loc.name("End")));
	geometry = geometry.newLine();
	dialog.addField(geometry, "End");
	geometry = geometry.newLine();
	dialog.addButton(geometry, new LocalizedString("Document", "Apply").toString(application), null, null, "actionEvent:apply");
	geometry = geometry.next();
	dialog.addButton(geometry, new LocalizedString("Document", "Cancel").toString(application), null, null, "actionEvent:cancel");
	dialog.setActionListener(new ExtendedActionListener() {
		@Override
		public void actionPerformed(ActionEvent actionEvent) throws Exception {

		    View view = (View) actionEvent.getSource();
		    String action = actionEvent.getActionCommand();

		    if (action.equals("apply")) {

			DateTime end = view.getFieldValue("End").dateTimeValue();

			if (J.isNull(end)) {

			    end = new DateTime();
			    end.setMidnight(false);

			}

			createPlan(selection, true, end);

		    }

		    // The dialog closes on both Apply and Cancel.
		    application.close(view);

		}
	    });

	application.showDialog(dialog);

    }

    private void setValues(Gui5EnabledView source, Gui5EnabledView target) {

	for (String name : source.getFieldNames()) {

	    // Fields listed in ignoreFields are never copied.
	    if (target.hasField(name) && !ignoreFields.contains(name)) {

		Value sourceValue = source.getFieldValue(name);
		Value targetValue = target.getFieldValue(name);

		// A value is copied only when both fields have the same type and the source value is not
		// null, so existing target values are never overwritten with null.
		if (sourceValue.getType() == targetValue.getType()) {

		    if (!sourceValue.isNull()) {

			target.setFieldValue(name, sourceValue);

		    }

		}

	    }

	}

    }

    /**
     * A job takes the start and end of its process; a selected process is given its own start and
     * end again.
     */
    private void stretchJobs(ValueList selection) {

	for (Value value : selection) {

	    Gui5Ref ref = new Gui5Ref(value.stringValue());
	    Gui5EnabledView view = getView(ref);
	    Gui5EnabledView parent = null;

	    if (view instanceof JobEntry) {

		parent = getParentView(ref);

	    }

	    if (view instanceof ProcessEntry) {

		parent = view;

	    }

	    if (parent != null) {

		((Entry) view).setAutoMove(false);
		view.setFieldValue("start", parent.getFieldValue("start"));
		view.setFieldValue("end", parent.getFieldValue("end"));
		((Entry) view).setAutoMove(true);

	    }

	}

    }

}
