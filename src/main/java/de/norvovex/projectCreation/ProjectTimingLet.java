package de.norvovex.projectCreation;

import com.infodesire.v20.util.StringList;

/**
 * A timing between two jobs of the structure, job A before job B; it links the first stored copy
 * of each.
 */
public class ProjectTimingLet extends BobLet {

   protected String jobA;

   protected String jobB;

   protected boolean savePrepared = false;

   protected boolean saved = false;


   public ProjectTimingLet( ProjectCreator projectCreator, String name, String jobA, String jobB ) {
      // A timing has no parent project; it hangs only on its two jobs and the top project.
      super( projectCreator, name, null );
      setJobs( jobA, jobB );
   }


   @Override
   public String getDocumentType() {
      return "ProjectTiming";
   }


   /**
    * Links the jobs once both have stored copies; a timing between jobs that made no copies is not
    * stored.
    */
   public void prepareSave() {
      // Jobs are looked up by name, and only the first stored copy (index 0) of each is linked.
      JobLet a = projectCreator.getJob( jobA );
      JobLet b = projectCreator.getJob( jobB );
      // Without both jobs and their copies, savePrepared stays false and save does nothing.
      if ( a == null || b == null || a.getDocumentCount() == 0 || b.getDocumentCount() == 0 ) {
         return;
      }
      document.setValue( "JobA", a.getDocumentLink( 0 ) );
      document.setValue( "JobB", b.getDocumentLink( 0 ) );
      // The timing belongs to the top project, not to either job's project.
      document.setValue( "Project", projectCreator.getTopProject().getDocument().createDocumentLink() );
      savePrepared = true;
   }


   @Override
   public void save() throws Exception {
      if ( saved || !savePrepared ) {
         return;
      }
      saved = true;
      projectCreator.autonumbers( document );
      projectCreator.disableActions();
      document.save( true );
      projectCreator.enableActions();
   }


   public void setJobs( String jobA, String jobB ) {
      this.jobA = jobA;
      this.jobB = jobB;
   }


   /**
    * A timing naming a job the structure lacks is an error.
    */
   @Override
   public void validate( StringList message ) {
      super.validate( message );
      // This runs after the base check, so both sets of messages appear. It forces validity 2
      // whatever the field levels are.
      if ( projectCreator.getJob( jobA ) == null || projectCreator.getJob( jobB ) == null ) {
         message.add( "System   : " + projectCreator.getApplication().getCaption( "ProjectCreator", "Timing without Job:" ) + name );
         projectCreator.setValidity( (byte) 2 );
      }
   }

}
