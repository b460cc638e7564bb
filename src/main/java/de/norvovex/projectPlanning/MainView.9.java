package de.norvovex.projectPlanning;

import com.infodesire.v20.J;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.ObjectUtils;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.project.Unit;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView
extends
SimpleBorderView
implements
ProjectPlanningConstants,
ProjectTimingViewListener,
SplitJobCaller,
ExtendedActionListener,
GanttRelevantEntities,
ProjectPlanningAcl,
ProjectPlanningCaptions
{

	private boolean presetUser = true;

	private Map<String, Entity>				entitiesByRowKey				= new HashMap<>();
	private Map<Entity, DocumentValidity>	validitiesByEntity				= new HashMap<>();
	private Project							topProject;
	private Projectile						projectile;
	private boolean							showSuitableEmployees			= false;
	private boolean							showTeamOnly					= false;
	private boolean							showUnitFilter					= false;
	private PlanViewConfiguration			configuration					= ConfigurationUtils.createDefaultConfiguration();
	private DocumentTemplate				jobTemplate;
	private Set<Project>					expandedProjects				= new HashSet<>();
	private SortableHashMap					newEntitiesErrorCache			= new SortableHashMap();
	private DocumentTemplate				projectTemplate;
	private PlanningColumns					planningColumns;

	/**
	 * Installs one row of the planning table: the cells of all visible columns and,
	 * for rows of existing entities, the Gantt or time planning part.
	 * 
	 * @throws CircleException
	 */
	private void installRow(
		Entity entity,
		Geometry g,
		Map depthCache,
		int maxDepth,
		Map<ProjectTiming, Integer> timingIds,
		boolean emptyRow,
		int emptyRowIndex,
		boolean firstOfGroup,
		int topProjectDepth,
		ComputationCache computationCache,
		List visibleEntities,
		GanttCache ganttCache,
		TableComponent center,
		Map<String, Value> variables)
	throws CircleException
	{
		// failedItem holds the values typed into a new row whose save failed, keyed by the new
		// row's index, so the row can be shown again with what the user entered instead of
		// defaults.
		Map<String, Value> failedItem = null;
		Integer emptyRowKey = new Integer(emptyRowIndex);
		if ( emptyRow ) {
			if ( newEntitiesErrorCache.size() > 0 && newEntitiesErrorCache.containsKey(emptyRowKey) ) {
				failedItem = newEntitiesErrorCache.get(emptyRowKey);
			}
		}
		// Field names in the shared document are built as row key plus field name, so new rows use
		// "NewRow_<index>_" to stay apart from each other and from rows of existing entities.
		String rowKey = emptyRow ? "NewRow_" + emptyRowIndex + "_" : createRowKey(entity);
		// Rows alternate between the two shaded colours according to the number of rows registered
		// so far; an even count picks Shaded1.
		int bgColor = entitiesByRowKey.size() % 2 == 0 ? application.getSystemProperty("Shaded1").intValue()
			: application.getSystemProperty("Shaded2").intValue();
		if ( entity != null ) {
			ValueFormatContainer valueFormatContainer =
				(ValueFormatContainer) application.getComponentOfType(ValueFormatContainer.class);
			ValueBasedFormat format = null;
			String priority = null;
			ValueBasedFormats componentFormats =
				valueFormatContainer.getVisualFormat(application, application.getTemplate("Job"), "Priority");
			if ( componentFormats != null ) {
				if ( entity.getEntityType() == EntityType.PROCESS ) {
					// The row of a process takes the highest job priority by string comparison, so
					// priority values must sort lexically in their intended order.
					for ( Job job : ( (de.norvovex.pmkernel.Process) entity ).getJobs() ) {
						String newPriority = job.getPriority();
						// A job without a priority throws here as soon as a priority has already
						// been found, because compareTo is called on the null value.
						if ( J.isNull(priority) || newPriority.compareTo(priority) > 0 ) {
							priority = newPriority;
						}
					}
					if ( J.notNull(priority) ) {
						format = componentFormats.evaluate(new Value(priority), variables);
					}
				} else if ( entity.getEntityType() == EntityType.JOB ) {
					String jobPriority = ( (Job) entity ).getPriority();
					if ( J.notNull(jobPriority) ) {
						format = componentFormats.evaluate(new Value(jobPriority), variables);
					}
				}
			}
			// The priority format decides the colour first; the format keyed by entity type is
			// used only when no priority format gives a background colour.
			if ( J.isNull(format) || J.isNull(format.getBackgroundColor()) ) {
				componentFormats =
					valueFormatContainer.getVisualFormat(
						application,
						application.getTemplate("Project"),
						"Project");
				if ( componentFormats != null ) {
					format = componentFormats.evaluate(new Value(entity.getEntityType().toString()), variables);
				}
			}
			if ( J.notNull(format) && J.notNull(format.getBackgroundColor()) ) {
				bgColor = format.getBackgroundColor().getRGB();
			}
		}
		if ( !emptyRow ) {
			// A validity entry overrides any format colour: a validity of 1 shows orange, every
			// other value shows red. New rows never get this marking.
			DocumentValidity validity = validitiesByEntity.get(entity);
			if ( validity != null ) {
				bgColor =
					validity.getValidity() == 1 ? Color.orange.getRGB() : Color.red
						.getRGB();
			}
		}
		// Each column does g = g.next() before placing its component, so stepping back one cell
		// first puts the first visible column at the row's starting position.
		g = g.move(-1, 0);
		Value employeeCollection = jobTemplate.getField("Employee").getProperty("Collection");
		Value employeeQuery = jobTemplate.getField("Employee").getProperty("Query");
		for ( PlanViewColumn column : configuration.getColumns() ) {
			if ( !column.getVisible() ) {
				continue;
			}
			// An absent column still takes a shaded space so that all later columns keep their
			// grid position.
			if ( column.getAbsent(entity, firstOfGroup) ) {
				ViewComponent c = addSpace(( g = g.next() ), center);
				c.setBackgroundColor(bgColor);
			} else if ( ObjectUtils.equal(entity, topProject, true)
				&& column.getType() == 3
				&& ( (FieldColumn) column ).getField().equals("Project") ) {
				// The top level entity offers no project field
				ViewComponent c = addSpace(( g = g.next() ), center);
				c.setBackgroundColor(bgColor);
			} else if ( column.getType() == 1 ) {
				if ( column instanceof EntityTypeColumn ) {
					ViewComponent c;
					if ( emptyRow ) {
						// In a new row the entity type is a dropdown that starts as JOB; a failed
						// item can switch it only to MILESTONE or PROJECT, and any other stored
						// type falls back to JOB.
						String fieldName = rowKey + "EntityType";
						try {
							String entityTypeString = EntityType.JOB.toString();
							if ( failedItem != null ) {
								String selectedEntityType = failedItem.get("EntityType").stringValue();
								if ( fieldName != null && selectedEntityType != null ) {
									if ( selectedEntityType.equals(EntityType.MILESTONE.toString()) ) {
										entityTypeString = EntityType.MILESTONE.toString();
									} else if ( selectedEntityType.equals(EntityType.PROJECT.toString()) ) {
										entityTypeString = EntityType.PROJECT.toString();
									}
								}
							}
							// DuplicateValueException from addValue is only logged, and the entity
							// type cell is then left out of this row.
							document.addValue(fieldName, new Value(entityTypeString), false);
							document.setProperty(fieldName, "Collection", new Value("ProjectPlanningEntityTypes"));
							document.setProperty(fieldName, "CaptionsCategory", new Value("ProjectPlanning"));
							document.setProperty(fieldName, "Width", "90");
							document.setProperty(fieldName, "DropDownWidth", "120");
							g = g.next();
							// The entity type field also spans the delete column
							c = addField(new Geometry(2, 1, g.getX(), g.getY()), fieldName, center);
							c.setBackgroundColor(bgColor);
						} catch ( DuplicateValueException ex ) {
							application.log(ex);
						}
					} else {
						String tableName = rowKey + "IndentTable";
						c = addTable(tableName, ( g = g.next() ), center);
						Geometry gi = new Geometry(1, 1, -1, 0);
						// The indent is measured from the top project, so the top project itself
						// sits at depth 0; each level adds one nbsp block and 25 pixels of width,
						// for example 2 levels give 50 pixels.
						int projectDepth = getProjectDepth(entity) - topProjectDepth;
						String indent = "<nobr>" + StringUtils.repeat(" &nbsp;&nbsp;&nbsp;&nbsp; ", projectDepth) + "</nobr>";
						c = addLabel(( gi = gi.next() ), indent, tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("" + projectDepth * 25);
						// Only projects get an expand or collapse button; other entities get a 20
						// pixel space of the same width so the icons line up.
						if ( entity.getEntityType() == EntityType.PROJECT ) {
							c =
								addButton(
									( gi = gi.next() ),
									(String) null,
									expandedProjects.contains(entity)
										? "menu_minus_i0_9.gif"
										: "menu_plus_i0_9.gif",
									null,
									"actionEvent:" + rowKey + "Expand",
									tableName);
							c.setBackgroundColor(bgColor);
						} else {
							c = addSpace(( gi = gi.next() ), tableName);
							c.setWidth("20");
							c.setBackgroundColor(bgColor);
						}
						c = addSpace(( gi = gi.next() ), tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("20");
						if ( entity.getEntityType() == EntityType.PROCESS ) {
							// The tooltip of a process ends with its job count, for example "(#3)"
							// for three jobs.
							c =
								addButton(
									( gi = gi.next() ),
									null,
									column.getImage(entity),
									application.getCaption("Tooltip", "Edit")
										+ ": "
										+ entity.getCaption(true)
										+ " (#"
										+ ( (de.norvovex.pmkernel.Process) entity ).getJobs().size()
										+ ")",
									"actionEvent:" + rowKey + "Open",
									tableName);
							c.setBackgroundColor(bgColor);
						} else {
							c =
								addButton(
									( gi = gi.next() ),
									null,
									column.getImage(entity),
									application.getCaption("Tooltip", "Edit") + ": " + entity.getCaption(true),
									"actionEvent:" + rowKey + "Open",
									tableName);
							c.setBackgroundColor(bgColor);
						}
						c = addLabel(( gi = gi.next() ), "&nbsp;", tableName);
						c.setBackgroundColor(bgColor);
						c.setWidth("100%");
						// The top project can never be deleted from this view; when no delete
						// button is shown, a space keeps the column aligned.
						if ( !entity.equals(topProject) && isDeletable(entity) ) {
							c =
								addButton(
									( g = g.next() ),
									null,
									"delete_document_i1_16.gif",
									application.getCaption("Tooltip", "Delete") + ": "
										+ entity.getCaption(true),
									"actionEvent:" + rowKey + "Delete",
									center);
							c.setBackgroundColor(bgColor);
						} else {
							c = addSpace(( g = g.next() ), center);
							c.setBackgroundColor(bgColor);
						}
					}
				} else {
					ViewComponent c =
						addButton(
							( g = g.next() ),
							null,
							column.getImage(entity),
							application.getCaption("Document", "Open"),
							"actionEvent:" + rowKey + "Open",
							center);
					c.setBackgroundColor(bgColor);
				}
			} else if ( column.getType() == 2 ) {
				ViewComponent c = addButton(( g = g.next() ), null, column.getImage(entity), column
					.getToolTip()
					.toString(application), "actionEvent:" + rowKey + column.getAction(), center);
				c.setBackgroundColor(bgColor);
			} else if ( column.getType() == 3 ) {
				FieldColumn fieldColumn = (FieldColumn) column;
				// New rows are always editable; existing rows show a label when the column is read
				// only for them.
				if ( emptyRow || !fieldColumn.isReadOnly(entity, firstOfGroup) ) {
					try {
						String fieldName = rowKey + fieldColumn.getField();
						Value value = null;
						// Value source in order: the entity's current value, then what a failed
						// save left behind, then the column's default.
						if ( !emptyRow ) {
							value = fieldColumn.getValue(entity, planningColumns);
						} else if ( failedItem != null && failedItem.containsKey(fieldColumn.getField()) ) {
							value = failedItem.get(fieldColumn.getField());
						} else {
							value = fieldColumn.newValue();
						}
						// The value has to be in the document before tuneField and the setProperty
						// calls below, since they all address it by fieldName.
						document.addValue(fieldName, value, false);
						if ( fieldColumn instanceof PlanningColumn ) {
							( (PlanningColumn) fieldColumn ).tuneField(document, fieldName);
						}

						if ( fieldColumn.getField().equals("Employee") ) {
							// We set the field Collection if appropriate:
							if (
								entity != null
									&& showSuitableEmployees
									&& !showTeamOnly
									&& ( entity.getEntityType() == EntityType.JOB || entity
										.getEntityType() == EntityType.PROCESS ) ) {
								// When suitable employees are to be shown
								// we build a document collection and assign
								// it to our field:
								Job job = null;
								if ( entity.getEntityType() == EntityType.JOB )
									job = (Job) entity;
								else
									job = (Job) ( (de.norvovex.pmkernel.Process) entity ).getJobs().getEntity(0);
								String collectionName = getSuitableEmployees(job, computationCache);
								document.setProperty(fieldName, "Collection", new Value(collectionName));
							} else if ( showTeamOnly ) {
								// We show only the topProject's project team
								String teamCollName = "ProjectTeamOf_" + topProject.getId();
								ValueList teamVL = new ValueListImpl();
								EntityList<Employee> team = topProject.getProjectTeam();
								for ( int e = 0; e < team.size(); e++ ) {
									Employee emp = team.get(e);
									DocumentLink empLink = new DocumentLink("Default", "Employee", new Value(emp.getId()));
									teamVL.add(new Value(empLink));
								}
								teamVL.sort(application);
								application.getCollectionManager().setCollection(teamCollName, teamVL);
								document.setProperty(fieldName, "Collection", teamCollName);
							} else if ( showUnitFilter ) {
								Document currentUser = projectile.getUser();
								// Without a current user the collection is still registered under
								// a name ending in "null", but it stays empty.
								String unitCollName = "UnitColleaguesOf_" + ( currentUser != null ? currentUser.getId() : null );
								ValueList unitEmployees = new ValueListImpl();
								if ( currentUser != null ) {
									Query query = Query.create(false, "Unit");
									query.add(Query.exp(
										"UnitMembers",
										"CONTAINS",
										new Value(currentUser.createDocumentLink())));
									CollectionDocument units = application.perform(query);
									for ( Document unitDoc : units ) {
										Unit unit = new Unit(unitDoc);
										ValueList unitMembers = unit.getMembers(true, false).getCollection();
										for ( Value unitMembersValue : unitMembers ) {
											// Members of several units are added to one list, so
											// the same employee can come from more than one unit.
											unitEmployees.add(unitMembersValue, (byte) 1);
										}
									}
								}

								unitEmployees.sort(application);
								application.getCollectionManager().setCollection(unitCollName, unitEmployees);
								document.setProperty(fieldName, "Collection", unitCollName);
							} else {
								Value employeesQuery = new Value("Employees");
								if ( J.notNull(employeeCollection) ) {
									document.setProperty(fieldName, "Collection", employeeCollection);
								} else {
									if ( J.notNull(employeeQuery) ) {
										employeesQuery = employeeQuery;
									}
									document.setProperty(fieldName, "Query", new Value(employeesQuery));
								}
							}

							// The template's hierarchy is applied only when the list is not
							// limited to suitable employees.
							if ( !showSuitableEmployees ) {
								Value hierarchy = jobTemplate.getField("Employee").getProperty("Hierarchy");
								if ( hierarchy != null ) {
									document.setProperty(fieldName, "Hierarchy", hierarchy);
								}
							}

							// New rows start with the current user as employee when presetUser is
							// set; this overrides any value taken from a failed item.
							if ( emptyRow && presetUser ) {
								document.setValue(fieldName, new DocumentLink(projectile.getUser()));
							}
						} else if ( fieldColumn.getField().equals("Occupation") ) {
							document.setProperty(fieldName, "Query", new Value("Occupations"));
							if ( emptyRow ) {
								document.setValue(fieldName, projectile.getDefaultOccupation());
							}
						} else if ( fieldColumn.getField().equals("JobModules") ) {
							document.setProperty(fieldName, "Query", new Value("idql: JobModule"));
						} else if ( fieldColumn.getField().equals("DescriptionInternal") ) {
							document.removeProperty(document.getIndex(fieldName), "TextRows");
							document.removeProperty(document.getIndex(fieldName), "TextColumns");
						} else if ( fieldColumn.getField().equals("MilestoneCategory") ) {
							document.setProperty(fieldName, "Collection", new Value("MilestoneCategory"));
							document
								.setProperty(fieldName, "CaptionsCategory", new Value("Value.MilestoneCategory"));
						} else if ( fieldColumn.getField().equals("ExternalDayRateType") ) {
							document.setProperty(fieldName, "Collection", new Value("ExternalDayRateType"));
							document.setProperty(
								fieldName,
								"CaptionsCategory",
								new Value("Value.ExternalDayRateType"));
						} else if ( fieldColumn.getField().equals("HasProjectPlannings") ) {
							// The planning mode is shown read only and only if the job template
							// has the field.
							if ( jobTemplate.hasValue("HasProjectPlannings") ) {
								document.setProperty(fieldName, "Collection", new Value("ProjectPlanningViewMode"));
								document.setProperty(
									fieldName,
									"CaptionsCategory",
									new Value("Value.ProjectPlanningViewMode"));
								document.setProperty(fieldName, "Enabled", new Value(false));
							}
						} else if ( fieldColumn.getField().equals("Unit") ) {
							if ( jobTemplate.hasValue("Unit") ) {
								document.setProperty(fieldName, "Query", jobTemplate.getField("Unit").getProperty(
									"Query"));
								if ( emptyRow && jobTemplate.hasValue("Unit") ) {
									document.setProperty(
										fieldName,
										"OnConfirm",
										new Value("actionEvent:OnConfirm_Unit_" + rowKey));
								}
							}
						} else if ( fieldColumn.getField().equals("Skill") ) {
							if ( jobTemplate.hasValue("Skill") ) {
								document
									.setProperty(fieldName, "Query", jobTemplate.getField("Skill").getProperty(
										"Query"));
							}
						} else if ( fieldColumn.getField().equals("SkillLevel") ) {
							if ( jobTemplate.hasValue("SkillLevel") && entity != null ) {
								Document jobDoc = null;
								if ( entity.getEntityType() == EntityType.PROCESS ) {
									de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
									EntityList<Job> jobs = process.getJobs();
									// A process gets its skill level list from its job only when
									// it has exactly one job; otherwise no query is set.
									if ( jobs.size() == 1 ) {
										jobDoc = jobs.get(0).getDocument();
									}
								} else
									if ( entity.getEntityType() == EntityType.JOB ) {
										jobDoc = ( (Job) entity ).getDocument();
									}

								if ( jobDoc != null ) {
									// The query is restricted to levels of the job's current
									// skill, with its value inserted directly inside quotes.
									String idql = "idql: SkillLevel: Skill = \"" + jobDoc.getValue("Skill") + "\"";
									document.setProperty(fieldName, "Query", new Value(idql));
								}
							}
						} else if ( fieldColumn.getField().equals("Project") ) {
							// A project row can choose only from a collection tied to its own id;
							// other rows and new rows can choose from all projects.
							if ( !emptyRow ) {
								if ( entity.getEntityType() == EntityType.PROJECT ) {
									document.setProperty(
										fieldName,
										"Collection",
										new Value("ProjectPlanning_Project_" + entity.getId()));
								} else {
									document.setProperty(fieldName, "Collection", new Value("ProjectPlanning_AllProjects"));
								}
							} else {
								document.setProperty(fieldName, "Collection", new Value("ProjectPlanning_AllProjects"));
								if ( failedItem == null )
									document.setValue(fieldName, ( (ProjectDocument) topProject )
										.getDocument()
										.createDocumentLink());
								else
									document.setValue(fieldName, failedItem.get("Project"));
							}

						} else if ( fieldColumn.getField().equals("BeginDatePlanning") ) {
							// New rows take the top project's planned dates unless values from a
							// failed save are being shown again.
							if ( emptyRow && failedItem == null )
								document
									.setValue(fieldName, new DateTime(topProject.getProjectBeginDatePlanning()));
						} else if ( fieldColumn.getField().equals("EndDatePlanning") ) {
							if ( emptyRow && failedItem == null )
								document.setValue(fieldName, new DateTime(topProject.getProjectEndDatePlanning()));
						} else if ( fieldColumn.isTimeColumn() ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							// We consider the current duration format:
							if ( configuration.getDurationFormat() == 0 ) {
								document.removeProperty(document.getIndex(fieldName), "SubType");
								document.setProperty(fieldName, "Precision", Value.create(2));
							} else {
								// Now we set up the whole duration stuff in the grid:
								byte durationFormat = configuration.getDurationFormat();

								boolean showHours =
									durationFormat == 1 || durationFormat == 3;

								boolean showDays =
									durationFormat == 2 || durationFormat == 3;
								document.setProperty(fieldName, "SubType", Value.create("DURATION"));
								document.setProperty(fieldName, "ShowUnit", Value.create(false));
								document.setProperty(fieldName, "ShowHours", new Value(showHours));
								document.setProperty(fieldName, "ShowDays", new Value(showDays));
							}
						} else if ( fieldColumn.getField().equals("Phase") ) {
							document.setProperty(fieldName, "Collection", new Value("Job_Phase"));
						} else if ( fieldColumn.getField().equals("ResourceItem") ) {
							document.setProperty(fieldName, "Query", new Value("ResourceItems"));
						} else if ( fieldColumn.getField().equals("Priority") ) {
							// New entities get priority 3:
							if ( emptyRow ) {
								// New entities get priority 3.
								document.setValue(fieldName, "Priority:3");
							}

							document.setProperty(fieldName, "Collection", new Value("Priority"));
							document.setProperty(fieldName, "CaptionsCategory", new Value("Value.Priority"));
						} else if ( fieldColumn.getField().equals("Probability") ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							Value probabilityCollection = projectTemplate.getField("Probability").getProperty("Collection");
							if ( probabilityCollection != null ) {
								document.setProperty(fieldName, "Collection", probabilityCollection);
							}
							if ( emptyRow ) {
								document.setValue(fieldName, topProject.getProbability());
							}
						} else if ( fieldColumn.getField().equals("Type") ) {
							document.setProperty(fieldName, "TextColumns", Value.create(8));
							Value typeCollection = projectTemplate.getField("Type").getProperty("Collection");
							if ( typeCollection != null ) {
								document.setProperty(fieldName, "Collection", typeCollection);
							}
							if ( emptyRow ) {
								Document topDoc = ( (ProjectDocument) topProject ).getDocument();
								document.setValue(fieldName, topDoc.getValue("Type"));
							}
						} else if ( fieldColumn.getField().equals("Profitability") ) {
							// Profitability is always shown read only with two decimals.
							document.setProperty(fieldName, "Enabled", Value.create("0"));
							document.setProperty(fieldName, "Precision", Value.create("2"));
						} else if ( fieldColumn.getField().equals("ProgressCalculation") ) {
							document.setProperty(fieldName, "Collection", Value.create("ProgressCalculation"));
							document.setProperty(
								fieldName,
								"CaptionsCategory",
								Value.create("Value.ProgressCalculation"));
						} else if ( fieldColumn.getField().equals("AutomatedReleaseForTimeTracker") ) {
							if ( emptyRow ) {
								document.setValue(
									fieldName,
									getJobTemplateDocument().booleanValue("AutomatedReleaseForTimeTracker"));
							}
						} else if ( fieldColumn.getField().equals("Fixed") ) {
							if ( emptyRow ) {
								document.setValue(
									fieldName,
									getJobTemplateDocument().booleanValue("Fixed"));
							}
						}
						// Every default and preset value written above is marked unchanged, so
						// just rendering a row never counts as an edit.
						document.getValue(fieldName).setUnchanged();

						// Values of type 4 or 8 get ViewDetails -2; type 8 additionally hides its
						// goto, paste, remove and document type controls.
						if ( value.getType() == 4 ||
							value.getType() == 8) {
							document.setProperty(fieldName, "ViewDetails", Value.create(-2));
						}

						if ( value.getType() == 8 ) {
							document.setProperty(fieldName, "ShowGoto", Value.create(false));
							document.setProperty(fieldName, "ShowPaste", Value.create(false));
							document.setProperty(fieldName, "ShowRemove", Value.create(false));
							document.setProperty(fieldName, "ShowDocumentType", Value.create(false));
						}

						// Locking runs after every field-specific setup, so a locked column stays
						// disabled whatever was set before.
						if ( fieldColumn.getLocked(entity, firstOfGroup, getViewMode(), false) ) {
							document.setProperty(fieldName, "Enabled", Value.create(false));
						}

						// Each field sits in its own one-cell table so that the background colour
						// fills the whole cell.
						ViewComponent t = addTable("table_" + fieldName, ( g = g.next() ), center);
						t.setBackgroundColor(bgColor);
						Geometry gt = new Geometry(1, 1, -1, 0);
						ViewComponent c = addField(( gt = gt.next() ), fieldName, "table_" + fieldName);
						fieldColumn.tuneComponent(c, document);
						c.setBackgroundColor(bgColor);
					} catch ( DuplicateValueException ex ) {
						application.log(ex);
					}
				} else {
					// Read only cells show the localized value padded with a non-breaking space on
					// each side.
					ViewComponent c =
						addLabel(
							( g = g.next() ),
							"<left>&nbsp;"
								+ fieldColumn.getLocalizedValue(entity, planningColumns)
								+ "&nbsp;</left>",
							center);
					c.setBackgroundColor(bgColor);
				}
			}
		}

		// The Gantt or time planning part starts in the cell after the last column.
		g = g.next();

		// New rows have no entity and therefore no Gantt or time planning part; view mode 0 draws
		// the Gantt chart and every other mode the time planning.
		if ( !emptyRow ) {
			if ( getViewMode() == 0 ) {
				installRow_Gantt(g, rowKey, entity, bgColor, depthCache, timingIds, maxDepth, visibleEntities, center);
			} else {
				installRow_TimePlanning(
					g,
					rowKey,
					entity,
					bgColor,
					computationCache,
					visibleEntities,
					ganttCache,
					center);
			}
		}
	}

}
