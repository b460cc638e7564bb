package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;

/**
 * The order of a timing between two entries of a plan: which end of the predecessor (Start or End)
 * bounds which end of the successor. EndStart is the default order.
 */
public enum ProjectOrder {

   /**
    * Each name is two capitalised words, the predecessor's end first; getShort depends on that
    * form, and the name is what gets stored on the timing.
    */
   StartStart, StartEnd, EndStart, EndEnd;

   /** The order the text names by its name, case ignored (e.g. "endstart"); else EndStart. */
   public static ProjectOrder forText( String text ) {
      for ( ProjectOrder order : values() ) {
         if ( order.name().equalsIgnoreCase( text ) ) {
            return order;
         }
      }
      // A null or unknown text falls back to EndStart rather than failing.
      return EndStart;
   }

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

   /** The caption of the order, as shown after a predecessor's index. */
   public String getCaption( Application application ) {
      return application.getCaption( "Value.ProjectOrder", name() );
   }

   /**
    * The short form of the order: the initials of its two ends in lower case, e.g. "es" for
    * EndStart.
    */
   public String getShort() {
      // Removing lower-case letters leaves the two capitals, e.g. "StartEnd" gives "SE", then
      // "se".
      return name().replaceAll( "[a-z]", "" ).toLowerCase();
   }

}
