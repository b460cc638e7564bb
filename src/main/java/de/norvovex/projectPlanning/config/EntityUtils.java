package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.FieldColumn;
import de.norvovex.projectPlanning.column.PlanningColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Reads and writes the fields of the planning view's entries in their documents. The view names
 * the fields as a job does; a project keeps its planning dates in ProjectBeginDatePlanning and
 * ProjectEndDatePlanning and its parent in ParentProject, a milestone its BeginDatePlanning in
 * Date, a process is read from its first job and written to all its jobs, its number being their
 * ProcessNumber. StartTime is the BeginTime of the first day. A field a ProjectPlanningColumn
 * document describes is read only for the types it is shown for and written only for those that
 * may change it.
 */
public class EntityUtils {

	private EntityUtils() {
	}

	/** The entity's value of the field (a copy); empty when the entity has none or may not show it. */
	public static Value getValue( Entity entity, String field, PlanningColumns planningColumns ) {
		// Null planningColumns, as for a process's jobs, skips the column check.
		PlanningColumn column = planningColumns == null ? null : planningColumns.getColumn( field );
		// A field hidden for the type reads as empty, not as its stored value.
		if( column != null && !column.isVisible( entity.getEntityType() ) ) {
			return new Value();
		}
		if( entity.getEntityType() == EntityType.PROCESS ) {
			Process process = (Process) entity;
			// A process without jobs reads as empty. Otherwise its first job answers, with Number
			// read as ProcessNumber and no second column check.
			return process.getJobs().size() == 0 ? new Value()
				: getValue( process.getJobs().get( 0 ), processField( field ), null );
		}
		Document document = ( (DocumentBasedEntity) entity ).getDocument();
		String name = documentField( entity.getEntityType(), field );
		// A field the document lacks reads as empty rather than failing.
		return document.hasValue( name ) ? new Value( document.getValue( name ) ) : new Value();
	}

	/** Whether entries of the type have the column's field: unless their template is known without it. */
	public static boolean isSupported( EntityType type, FieldColumn column ) {
		// A process is checked against the Job template, under the field name its jobs use.
		String template = type == EntityType.PROJECT ? "Project" : type == EntityType.MILESTONE ? "Milestone" : "Job";
		String field = documentField( type, type == EntityType.PROCESS ? processField( column.getField() ) : column.getField() );
		DocumentTemplate documentTemplate = Templates.getTemplate( template );
		// An unknown template counts as having every field.
		return documentTemplate == null || documentTemplate.hasValue( field );
	}

	/**
	 * Sets the entity's field to the value. A job moved to another project is given that project
	 * as the factory finds it. A new entity (not stored yet) takes every field; a stored one only
	 * those it may change.
	 */
	public static void setValue( DocumentEntityFactory entityFactory, Entity entity, String field, Value value,
		PlanningColumns planningColumns, boolean newEntity ) {
		PlanningColumn column = planningColumns == null ? null : planningColumns.getColumn( field );
		// Checked once on the process. Its jobs are then written with no columns, so each job
		// takes the value even where jobs may not change the field.
		if( column != null && !newEntity && !column.isEditable( entity.getEntityType() ) ) {
			return;
		}
		if( entity.getEntityType() == EntityType.PROCESS ) {
			// A process without jobs stores nothing.
			for( Job job : ( (Process) entity ).getJobs() ) {
				setValue( entityFactory, job, processField( field ), value, null, newEntity );
			}
		}
		else if( entity.getEntityType() == EntityType.JOB && field.equals( "Project" ) ) {
			( (Job) entity ).setProject( value.isNull() ? null
				: (Project) entityFactory.find( new EntityAddress( EntityType.PROJECT, value.documentLinkValue().getKey( 0 ) ) ) );
		}
		else {
			( (DocumentBasedEntity) entity ).getDocument().setValue( documentField( entity.getEntityType(), field ), value );
		}
	}

	/** The name of the view's field in the document of an entity of the type. */
	private static String documentField( EntityType type, String field ) {
		// StartTime maps to BeginTime for every type, before any type's own names.
		if( field.equals( "StartTime" ) ) {
			return "BeginTime";
		}
		if( type == EntityType.PROJECT ) {
			switch( field ) {
				case "BeginDatePlanning":
					return "ProjectBeginDatePlanning";
				case "EndDatePlanning":
					return "ProjectEndDatePlanning";
				case "Project":
					return "ParentProject";
				default:
					return field;
			}
		}
		if( type == EntityType.MILESTONE && field.equals( "BeginDatePlanning" ) ) {
			return "Date";
		}
		return field;
	}

	/** The name of a process's field in its jobs. */
	private static String processField( String field ) {
		// Only Number is renamed. E.g. a process's Number "3" is written as ProcessNumber "3" in
		// each job.
		return field.equals( "Number" ) ? "ProcessNumber" : field;
	}
}
