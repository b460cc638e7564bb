package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import java.util.Iterator;

/**
 * One item of a structure being created: a document of its type, kept unsaved until the creator
 * saves the whole structure, its name in the structure and the name of its parent.
 */
public abstract class BobLet {

   protected ProjectCreator projectCreator;

   protected String name;

   protected String parent;

   protected Document document;

   private boolean savedInProject;


   public BobLet( ProjectCreator projectCreator, String name, String parent ) {
      this.projectCreator = projectCreator;
      this.name = name;
      this.parent = parent;

      // A failed create is only logged and leaves the document null; delete checks for that.
      try {
         document = projectCreator.getApplication().create( getDocumentType() );
      }
      catch ( Exception ex ) {
         projectCreator.getApplication().log( ex );
      }
   }


   public void delete() {
      if ( document != null && document.getState() != 0 ) {
         // Actions are switched off while deleting and back on afterwards, also when deleting
         // throws, since the exception is caught.
         projectCreator.disableActions();
         try {
            document.delete( false, true, null );
         }
         catch ( Exception ex ) {
            projectCreator.getApplication().log( ex );
         }
         projectCreator.enableActions();
      }
   }


   public Document getDocument() {
      return document;
   }


   public abstract String getDocumentType();


   public String getName() {
      return name;
   }


   public ProjectLet getParentObject() {
      return projectCreator.getProject( parent );
   }


   /**
    * Shifts the date in field by amount units of type; a null date is left as it is.
    */
   protected void moveDate( String field, int type, int amount ) {
      DateTime date = document.dateTimeValue( field );
      if ( date != null ) {
         date.add( type, amount );
         document.setValue( field, date );
      }
   }


   /**
    * Saves the document linked to its parent project, with its auto numbers drawn; only once.
    */
   public void save() throws Exception {
      // The flag is set before any work, so a save that throws is not tried again by a later call.
      if ( savedInProject ) {
         return;
      }
      savedInProject = true;
      ProjectLet parentP = getParentObject();
      // The parent goes first so the Project link points at its stored document.
      if ( parentP != null ) {
         parentP.save();
         document.setValue( "Project", parentP.getDocument().createDocumentLink() );
      }
      // Numbers are drawn before saving so the stored document carries them.
      projectCreator.autonumbers( document );
      projectCreator.disableActions();
      document.save( true );
      projectCreator.enableActions();
   }


   public void setFieldValue( String field, String value ) {
      projectCreator.setValue( document, field, value );
   }


   public void setParent( String parent ) {
      this.parent = parent;
   }


   /**
    * Prepares the parent project and fills an empty field from the given field of its document.
    */
   protected void takeFromProject( String field, String projectField ) {
      ProjectLet parentP = getParentObject();
      if ( parentP != null ) {
         // The parent is prepared first so it already holds what it inherits itself.
         parentP.prepareDown();
         projectCreator.setValue( document, field, false, parentP.getDocument(), projectField );
      }
   }


   /**
    * Turns invalid fields into messages, as JobLet does; the links set during saving are not
    * reported. An error sets the creator's validity to 2, a warning raises it to 1.
    */
   public void validate( StringList message ) {
      document.validate();
      DocumentValidity documentValidity = document.getValidity();
      if ( documentValidity == null ) {
         return;
      }

      Application application = projectCreator.getApplication();
      Iterator<String> fields = documentValidity.invalidFields();
      while ( fields != null && fields.hasNext() ) {
         String fieldname = fields.next();
         if ( fieldname.equals( "Project" ) || fieldname.equals( "ParentProject" ) || fieldname.equals( "Number" ) ) {
            continue;
         }

         byte validityLevel = documentValidity.getValidity( fieldname );
         // Level 0 is skipped; 2 counts as an error, any other level as a warning.
         if ( validityLevel == 0 ) {
            continue;
         }

         message.add( application.getCaption( "Document", getDocumentType() ) + "      : " +
                      application.getCaption( "Error", validityLevel == 2 ? "Error" : "Warning" ) + ": " +
                      application.getCaption( "Document", fieldname ) + " <i>" + name + " </i>" );

         // 2 always wins. 1 is set only while the validity is still 0, so a warning never lowers
         // an earlier error.
         if ( validityLevel == 2 ) {
            projectCreator.setValidity( (byte) 2 );
         }
         else if ( projectCreator._getValidity() == 0 ) {
            projectCreator.setValidity( (byte) 1 );
         }
      }
   }

}
