package de.norvovex.projectCreation;

/**
 * A milestone of a project of the structure; without a date of its own it falls on the end of its
 * project's planning.
 */
public class MilestoneLet extends BobLet {

   public MilestoneLet( ProjectCreator projectCreator, String name, String parent ) {
      super( projectCreator, name, parent );
   }


   @Override
   public String getDocumentType() {
      return "Milestone";
   }


   public void move( int type, int amount ) {
      // Only the one date moves.
      moveDate( "Date", type, amount );
   }


   public void prepare() {
      // Without a parent project the date is left as it was set.
      takeFromProject( "Date", "ProjectEndDatePlanning" );
   }

}
