package de.norvovex.projectCreation;

/**
 * A budget of a project of the structure; its description defaults to the project's.
 */
public class BudgetLet extends BobLet {

   public BudgetLet( ProjectCreator projectCreator, String name, String parent ) {
      super( projectCreator, name, parent );
   }


   @Override
   public String getDocumentType() {
      return "Budget";
   }


   /**
    * Both dates shift by the same amount, so the budget keeps its length.
    */
   public void move( int type, int amount ) {
      moveDate( "DateBegin", type, amount );
      moveDate( "DateEnd", type, amount );
   }


   public void prepare() {
      // Without a parent project nothing is taken.
      takeFromProject( "Description", "Description" );
   }

}
