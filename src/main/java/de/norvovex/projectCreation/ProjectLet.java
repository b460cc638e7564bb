package de.norvovex.projectCreation;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

/**
 * A project of the structure. Subprojects and jobs name it as their parent; it takes customer,
 * priority and planning dates from its own parent and is saved before them.
 */
public class ProjectLet extends BobLet {

   /** Set by prepareRunComplete: true when no job lies in this project or below it. */
   public boolean isEmpty = false;

   protected boolean prepared = false;

   protected boolean savePrepared = false;

   protected boolean saved = false;


   public ProjectLet( ProjectCreator projectCreator, String name, String parent ) {
      super( projectCreator, name, parent );
   }


   public String debug() {
      return name + ": " + document.debug( 3 );
   }


   @Override
   public String getDocumentType() {
      return "Project";
   }


   /**
    * True when a job names this project as its parent, or a subproject has jobs.
    */
   public boolean hasJobs() {
      // The labels are names; getJob and getProject look them up.
      for ( Object label : projectCreator.getAllJobs() ) {
         if ( name.equals( projectCreator.getJob( (String) label ).parent ) ) {
            return true;
         }
      }
      for ( Object label : projectCreator.getAllSubProjects() ) {
         ProjectLet sub = projectCreator.getProject( (String) label );
         // The sub != this check keeps a project listed under its own name from recursing into
         // itself.
         if ( sub != this && name.equals( sub.parent ) && sub.hasJobs() ) {
            return true;
         }
      }
      return false;
   }


   public void move( int type, int amount ) {
      moveDate( "ProjectBeginDatePlanning", type, amount );
      moveDate( "ProjectEndDatePlanning", type, amount );
   }


   /**
    * Runs once: the parent is prepared first, then customer, priority, External and planning dates
    * not set here are taken from it.
    */
   public void prepareDown() {
      if ( prepared ) {
         return;
      }
      // The flag is set before the parent is prepared, so each project inherits at most once, even
      // when several children trigger it.
      prepared = true;

      ProjectLet parentP = getParentObject();
      if ( parentP == null ) {
         return;
      }
      // Parent first, so values it inherits from further up reach this project too.
      parentP.prepareDown();
      Document parentProject = parentP.getDocument();
      for ( String field : new String[] { "Customer", "Priority", "External", "ProjectBeginDatePlanning", "ProjectEndDatePlanning" } ) {
         projectCreator.setValue( document, field, false, parentProject, field );
      }
   }


   public void prepareRunComplete() {
      isEmpty = !hasJobs();
   }


   /**
    * Runs once, parent first: links the project to its parent and top project, draws the numbers of
    * a subproject (the creator draws the top project's) and stores it, then prepares the saving of
    * its subprojects and jobs.
    */
   public void prepareSave() throws Exception {
      if ( savePrepared ) {
         return;
      }
      // The flag is set first, so a parent reached again through its children returns at once.
      savePrepared = true;

      ProjectLet parentP = getParentObject();
      if ( parentP != null ) {
         // The parent's prepareSave runs first, so its TopProject is already set when it is copied
         // below.
         parentP.prepareSave();
         document.setValue( "ParentProject", parentP.getDocument().createDocumentLink() );
         document.setValue( "TopProject", parentP.getDocument().getValue( "TopProject" ) );
         projectCreator.autonumbers( document );
      }

      projectCreator.disableActions();
      document.save( true );
      // The top project sets TopProject to itself only after its first save.
      if ( parentP == null ) {
         document.setValue( "TopProject", document.createDocumentLink() );
      }
      else {
         // The parent's Subprojects list gains the link in memory; the parent's later save()
         // stores it.
         parentP.getDocument().collectionValue( "Subprojects" ).add( Value.create( document.createDocumentLink() ) );
      }
      projectCreator.enableActions();

      // Children are handled after this project is stored, so their ParentProject link points at a
      // stored document. Subprojects come before jobs.
      for ( Object label : projectCreator.getAllSubProjects() ) {
         ProjectLet sub = projectCreator.getProject( (String) label );
         if ( name.equals( sub.parent ) ) {
            sub.prepareSave();
         }
      }
      for ( Object label : projectCreator.getJobsInOriginalOrder() ) {
         // getJobsInOriginalOrder yields JobLet objects, whereas getAllJobs yields names.
         JobLet job = (JobLet) label;
         if ( name.equals( job.parent ) ) {
            job.prepareSave();
         }
      }
   }


   /**
    * Widens the planning dates to cover those of its subprojects and jobs, the subprojects first;
    * the name of each project whose dates changed goes into changed.
    */
   public void prepareTime( ValueList changed ) {
      DateTime begin = document.dateTimeValue( "ProjectBeginDatePlanning" );
      DateTime end = document.dateTimeValue( "ProjectEndDatePlanning" );
      // Dates only widen. A child's earlier begin or later end replaces them, and a missing own
      // date is taken from the first child that has one.
      boolean change = false;

      for ( Object label : projectCreator.getAllSubProjects() ) {
         ProjectLet sub = projectCreator.getProject( (String) label );
         if ( name.equals( sub.parent ) ) {
            // Subprojects are widened first so their new dates count here. E.g. project 1–31 Mar
            // with a job 20 Feb–10 Mar: begin becomes 20 Feb and end stays 31 Mar.
            sub.prepareTime( changed );
            DateTime subBegin = sub.getDocument().dateTimeValue( "ProjectBeginDatePlanning" );
            DateTime subEnd = sub.getDocument().dateTimeValue( "ProjectEndDatePlanning" );
            if ( subBegin != null && ( begin == null || subBegin.before( begin ) ) ) {
               begin = subBegin;
               change = true;
            }
            if ( subEnd != null && ( end == null || subEnd.after( end ) ) ) {
               end = subEnd;
               change = true;
            }
         }
      }
      for ( Object label : projectCreator.getAllJobs() ) {
         JobLet job = projectCreator.getJob( (String) label );
         if ( name.equals( job.parent ) ) {
            DateTime jobBegin = job.getDocument().dateTimeValue( "BeginDatePlanning" );
            DateTime jobEnd = job.getDocument().dateTimeValue( "EndDatePlanning" );
            if ( jobBegin != null && ( begin == null || jobBegin.before( begin ) ) ) {
               begin = jobBegin;
               change = true;
            }
            if ( jobEnd != null && ( end == null || jobEnd.after( end ) ) ) {
               end = jobEnd;
               change = true;
            }
         }
      }

      // Both dates are written when either moved. Names go into changed subprojects first, then
      // their parent.
      if ( change ) {
         document.setValue( "ProjectBeginDatePlanning", begin );
         document.setValue( "ProjectEndDatePlanning", end );
         changed.add( Value.create( name ) );
      }
   }


   /**
    * Runs once, after the parent: stores the project with what its jobs added to it.
    */
   @Override
   public void save() throws Exception {
      // Only a project whose prepareSave ran is saved. The flag is set before the parent's save,
      // so calls from other children return at once.
      if ( saved || !savePrepared ) {
         return;
      }
      saved = true;

      ProjectLet parentP = getParentObject();
      if ( parentP != null ) {
         parentP.save();
      }
      projectCreator.disableActions();
      document.save( true );
      projectCreator.enableActions();
   }


   /**
    * An end of planning before its begin is an error.
    */
   public void validateTimes( MemoryLog message ) {
      DateTime begin = document.dateTimeValue( "ProjectBeginDatePlanning" );
      DateTime end = document.dateTimeValue( "ProjectEndDatePlanning" );
      // Equal begin and end pass, and a missing date is not checked.
      if ( begin != null && end != null && end.before( begin ) ) {
         message.error( new LocalizedString( "ProjectCreator", "End before begin in project $0", name ) );
         projectCreator.setValidity( (byte) 2 );
      }
   }

}
