package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;

/**
 * The order of a timing between two entries of a plan: which end of the predecessor (Start or End)
 * bounds which end of the successor. EndStart is the default order.
 */
public enum ProjectOrder {

   StartStart, StartEnd, EndStart, EndEnd;

   /**
    * The order the text names, by its name or by its caption, case ignored; an empty or unknown text
    * gives the default EndStart.
    */
   public static ProjectOrder forText( String text, Application application ) {
      for ( ProjectOrder order : values() ) {
         if ( order.name().equalsIgnoreCase( text ) ||
              application.getCaption( "Value.ProjectOrder", order.name() ).equalsIgnoreCase( text ) ) {
            return order;
         }
      }
      return EndStart;
   }

}
