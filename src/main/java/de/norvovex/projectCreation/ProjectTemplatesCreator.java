package de.norvovex.projectCreation;

import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a project from a project template text. The text holds sections, each opened by a line
 * "[Kind]:Name" (Project, Job, MILESTONE, BUDGET, TIMING) and followed by "Key:Value" lines up to a
 * blank line. A value "$P001.Start + 50%" is the start of project P001 moved by half of its span;
 * "$Name", "$Start" and "$Ende" stand for the name and dates the creation is given.
 */
public class ProjectTemplatesCreator extends ProjectCreator {

   /** "$Project.Start" or "$Project.End", optionally "+ n%" of the project's span. */
   private static final Pattern PROJECT_DATE = Pattern.compile( "\\$(\\w+)\\.(Start|End)\\s*(?:\\+\\s*(-?[\\d.]+)\\s*%)?" );

   /** The kind and name of each section, in the order of the text. */
   private final List<String[]> heads = new ArrayList<>();

   /** The entries of each section by key, in order. */
   private final List<Map<String, String>> sections = new ArrayList<>();

   /** Told once the created structure is stored; null for none. */
   private SimpleCallback callback;


   public ProjectTemplatesCreator( Application application, Datastore targetDatastore, ValueList occupationTranslation,
                                   ValueList employeeTranslation, BufferedReader template ) {
      super( application, targetDatastore, occupationTranslation, employeeTranslation );
      try {
         Map<String, String> section = null;
         // Lines are trimmed, so a line of spaces closes a section too. Key:Value lines after a
         // blank line and before the next head are dropped.
         for ( String line = template.readLine(); line != null; line = template.readLine() ) {
            line = line.trim();
            if ( line.startsWith( "[" ) && line.indexOf( "]:" ) > 0 ) {
               // E.g. "[Job]:J01" gives kind "Job" and name "J01".
               heads.add( new String[] { line.substring( 1, line.indexOf( "]:" ) ), line.substring( line.indexOf( "]:" ) + 2 ) } );
               section = new LinkedHashMap<>();
               sections.add( section );
            }
            else if ( line.isEmpty() ) {
               section = null;
            }
            else if ( section != null && line.indexOf( ':' ) > 0 ) {
               // Split at the first colon, so "Note:a:b" gives key "Note" and value "a:b". The
               // value is not trimmed, so "Name: X" keeps the space. A repeated key keeps its
               // first place and its last value.
               section.put( line.substring( 0, line.indexOf( ':' ) ), line.substring( line.indexOf( ':' ) + 1 ) );
            }
         }
      }
      catch ( IOException ex ) {
         // A read error is reported, and the sections read so far are kept.
         application.handleException( ex );
      }
   }


   /** As above, with the template text read from the file (UTF-8). */
   public ProjectTemplatesCreator( Application application, Datastore targetDatastore, ValueList occupationTranslation,
                                   ValueList employeeTranslation, String file ) throws IOException {
      // The whole file is read at once; a file that cannot be read throws to the caller instead of
      // going to handleException.
      this( application, targetDatastore, occupationTranslation, employeeTranslation,
            new BufferedReader( new StringReader( new String( Files.readAllBytes( Paths.get( file ) ), StandardCharsets.UTF_8 ) ) ) );
   }


   /**
    * The date the expression names: a project's start or end, moved by a share of its span; null
    * when the project or its date is unknown.
    */
   private DateTime date( String expression ) {
      Matcher matcher = PROJECT_DATE.matcher( expression );
      // Text must match the whole pattern, e.g. "$P001.Begin" gives null.
      if ( !matcher.matches() || getProject( matcher.group( 1 ) ) == null ) {
         return null;
      }
      Document project = getProject( matcher.group( 1 ) ).getDocument();
      DateTime begin = project.dateTimeValue( "ProjectBeginDatePlanning" );
      DateTime end = project.dateTimeValue( "ProjectEndDatePlanning" );
      DateTime date = matcher.group( 2 ).equals( "Start" ) ? begin : end;
      // Without a shift, or when a date needed for the span is missing, the plain date is returned
      // as a new DateTime.
      if ( date == null || matcher.group( 3 ) == null || begin == null || end == null ) {
         return date == null ? null : new DateTime( date );
      }
      // E.g. begin 1 Mar and end 11 Mar: the span is 10 days, so "$P001.Start + 50%" gives 6 Mar
      // and "$P001.End + -20%" gives 9 Mar.
      long span = end.getTimeMillis() - begin.getTimeMillis();
      return new DateTime( date.getTimeMillis() + Math.round( span * Double.parseDouble( matcher.group( 3 ) ) / 100 ) );
   }


   /** The document field a template key fills in a document of the kind. */
   private static String field( String kind, String key ) {
      // Name fills Description and Timing fills ProjectOrder. Start and End fill the planning
      // dates, prefixed "Project" only for projects, e.g. a job's Start fills "BeginDatePlanning".
      // Other keys stay as they are.
      if ( key.equals( "Name" ) ) {
         return "Description";
      }
      if ( key.equals( "Timing" ) ) {
         return "ProjectOrder";
      }
      if ( key.equals( "Start" ) || key.equals( "End" ) ) {
         String prefix = kind.equals( "Project" ) ? "Project" : "";
         return prefix + ( key.equals( "Start" ) ? "BeginDatePlanning" : "EndDatePlanning" );
      }
      return key;
   }


   /**
    * Sets the field from the template text: a date expression as its date, a link written out as
    * that link, a key of a document of the field's name as a link to it, a number as a number.
    */
   private void put( BobLet let, String field, String text ) {
      Document document = let.getDocument();
      // A "$" text that is not a date expression leaves the field as it was.
      if ( text.startsWith( "$" ) ) {
         DateTime date = date( text );
         if ( date != null ) {
            document.setValue( field, date );
         }
         return;
      }
      // This comes before the link and number tests, so those never apply to such a field.
      if ( document.hasValue( field ) ) {
         let.setFieldValue( field, text );
         return;
      }
      try {
         DocumentLink link = new DocumentLink( text );
         // A link of another type than the field's name falls through and is handled as text
         // below.
         if ( link.getType().equals( field ) ) {
            document.setValue( field, link );
            return;
         }
      }
      catch ( MalformedDocumentLinkException ex ) {
         // not a link
      }
      // These four fields always take a link looked up from the text, even when it looks like a
      // number.
      if ( field.equals( "Occupation" ) || field.equals( "Employee" ) || field.equals( "Cost" ) || field.equals( "Item" ) ) {
         document.setValue( field, getLink( field, text ) );
      }
      else if ( text.matches( "-?\\d+(\\.\\d+)?" ) ) {
         document.setValue( field, Double.parseDouble( text ) );
      }
      else {
         document.setValue( field, text );
      }
   }


   /**
    * Builds the structure from the sections. The top project (the one with an empty ParentProject)
    * is put under the parent when one is given; "$Name", "$Start" and "$Ende" take the parent's
    * description and planning dates, without a parent the start and end are today.
    */
   public void readStructure( DocumentLink parent ) throws Exception {
      Document parentDocument = parent == null ? null : application.getDocument( parent );
      Map<String, Value> variables = new LinkedHashMap<>();
      DateTime today = new DateTime().dateOnly();
      variables.put( "$Name", parentDocument == null ? new Value( (byte) 2 ) : parentDocument.getValue( "Description" ) );
      variables.put( "$Start", parentDocument == null || parentDocument.getValue( "ProjectBeginDatePlanning" ).isNull()
         ? new Value( today ) : parentDocument.getValue( "ProjectBeginDatePlanning" ) );
      // Spelt "$Ende", so the template text must write it that way. An empty parent date falls
      // back to today as well.
      variables.put( "$Ende", parentDocument == null || parentDocument.getValue( "ProjectEndDatePlanning" ).isNull()
         ? new Value( today ) : parentDocument.getValue( "ProjectEndDatePlanning" ) );

      for ( int i = 0; i < heads.size(); i++ ) {
         String kind = heads.get( i )[0];
         String name = heads.get( i )[1];
         // heads and sections run in parallel, one entry per section at the same index.
         Map<String, String> section = sections.get( i );
         BobLet let;
         if ( kind.equals( "Project" ) ) {
            String parentName = section.get( "ParentProject" );
            // A missing or empty ParentProject marks the top project.
            let = getProject( parentName == null || parentName.isEmpty() ? null : parentName, name );
            // Only the top project hangs under the given parent; the others stay under their
            // template parents.
            if ( let == getTopProject() && parent != null ) {
               let.getDocument().setValue( "ParentProject", parent );
            }
         }
         else if ( kind.equals( "Job" ) ) {
            let = getJob( section.get( "Project" ), name );
         }
         else if ( kind.equals( "MILESTONE" ) ) {
            let = getMilestone( section.get( "Project" ), name );
         }
         else if ( kind.equals( "BUDGET" ) ) {
            let = getBudget( section.get( "Project" ), name );
         }
         else if ( kind.equals( "TIMING" ) ) {
            let = getProjectTiming( name, section.get( "ObjectA" ), section.get( "ObjectB" ) );
         }
         else {
            // Unknown kinds are skipped with all their entries. Kinds are case-sensitive, so
            // "Milestone" does not match "MILESTONE".
            continue;
         }
         for ( Map.Entry<String, String> entry : section.entrySet() ) {
            String key = entry.getKey();
            // These keys only place the item in the structure and are not copied into fields; for
            // a project, Project is still a field.
            if ( key.equals( "ParentProject" ) || key.equals( "ObjectA" ) || key.equals( "ObjectB" ) ||
                 ( key.equals( "Project" ) && !kind.equals( "Project" ) ) ) {
               continue;
            }
            // A variable must be the whole value. "$Start + 1" does not match, and neither does "
            // $Start" with a space after the colon.
            if ( variables.containsKey( entry.getValue() ) ) {
               let.getDocument().setValue( field( kind, key ), variables.get( entry.getValue() ) );
            }
            else if ( key.equals( "Employee" ) && let instanceof JobLet ) {
               ( (JobLet) let ).addEmployee( entry.getValue() );
            }
            else {
               put( let, field( kind, key ), entry.getValue() );
            }
         }
      }
   }


   /** Stores the structure, then tells the callback the link of the new top project. */
   @Override
   protected void save() throws Exception {
      // The callback comes after the store, so it gets the link of the saved top project. A save
      // that throws never reaches it.
      super.save();
      if ( callback != null ) {
         callback.callback( getTopProject().getDocument().createDocumentLink().toString() );
      }
   }


   /** The callback told once the created structure is stored. */
   public void setCallback( SimpleCallback callback ) {
      this.callback = callback;
   }
}
