package de.norvovex.projectCreation;

import com.infodesire.v20.document.Document;

import java.util.Vector;

/**
 * A todo of a job of the structure: its job names it, and each stored copy of the job gets its own
 * copy of the todo.
 */
public class TodoLet extends BobLet {

   /** The stored copies, one for each job copy. */
   protected Vector<Document> documents = new Vector<Document>();


   public TodoLet( ProjectCreator projectCreator, String name, String parent ) {
      super( projectCreator, name, parent );
   }


   @Override
   public void delete() {
      // Actions stay off while the copies are deleted; a copy that fails to delete is logged and
      // the rest are still deleted, so actions are always turned back on.
      projectCreator.disableActions();
      for ( Document todo : documents ) {
         try {
            todo.delete( false, true, null );
         }
         catch ( Exception ex ) {
            projectCreator.getApplication().log( ex );
         }
      }
      projectCreator.enableActions();
   }


   @Override
   public String getDocumentType() {
      return "Todo";
   }


   public void move( int type, int amount ) {
      moveDate( "Date", type, amount );
   }


   /**
    * Makes itself known to its job.
    */
   public void prepare() {
      JobLet job = projectCreator.getJob( parent );
      if ( job != null ) {
         job.add( this );
      }
   }


   /**
    * Stores a copy of the todo as it stands, with the job and employee the job has set in it.
    */
   protected void prepareSave() throws Exception {
      Document todo = new Document( document, true, false );
      projectCreator.autonumbers( todo );
      projectCreator.disableActions();
      todo.save( true );
      projectCreator.enableActions();
      // A copy is added only once it has saved, so documents holds stored copies only.
      documents.add( todo );
   }


   /**
    * Nothing is left to store: the copies were stored when their jobs were saved.
    */
   @Override
   public void save() {
   }

}
