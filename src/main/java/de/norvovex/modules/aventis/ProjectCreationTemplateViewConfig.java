package de.norvovex.modules.aventis;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.bsmcommons.StringList;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.ButtonConfig;
import com.infodesire.v20.gui.TrackingView;
import com.infodesire.v20.gui.TrackingViewConfig;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectCreation.ProjectTemplatesCreator;
import de.norvovex.projectPlanning.gui5.ProjectOrder;
import de.norvovex.projectile.Projectile;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectCreationTemplateViewConfig implements TrackingViewConfig
{

   private static final Gui5Ref REF = new Gui5Ref( "ProjectCreationTemplateView" );

   private Application application;
   private List<Map<String, Value>> records;
   private Map<String, Integer> selection;
   private DocumentLink parent;
   private Projectile projectile;

   private List<String> typesInvolved = new ArrayList<>();

   int jobNumber = 0;
   int subProjectNumber = 1; // 1 is taken by main project
   int milestoneNumber = 0;
   int budgetNumber = 0;
   int timingNumber = 0;

   private boolean isHOAI = false;

   private ProjectCreationTemplateViewConfig( Application application,
         List<Map<String, Value>> records, Map<String, Integer> selection, DocumentLink parent )
   {
      this.application = application;
      this.records = records;
      this.selection = selection;
      this.parent = parent;
      this.projectile = (Projectile)application.getComponentOfType( Projectile.class );

      this.isHOAI = application.hasTemplate( "FeeConfiguration" );
   }



   public static TrackingView createView( Application application,
         List<Map<String, Value>> records, Map<String, Integer> selection, DocumentLink parent )
   {
      ProjectCreationTemplateViewConfig config =
            new ProjectCreationTemplateViewConfig( application, records, selection, parent );
      return new TrackingView( application, config );
   }



   @Override
   public DocumentTemplate getRowTemplate()
   {
      DocumentTemplate template = application.getTemplate( "Temp", "ProjectCreationTemplateRow" );

      DocumentTemplate projectTemplate = application.getTemplate( "Project" );

      if ( template == null )
      {
         Document document = new Document( application );
         document.setType( "ProjectCreationTemplateRow" );

         document.addValue( "Create", (byte) 3 );

         document.addValue( "Type", (byte) 0 );
         document.setProperty( "Type", FieldProperty.Enabled, false );
         document.setProperty( "Type", "Collection", "Empty" );
         document.setProperty( "Type", "CaptionsCategory", "Value.ProjectCreationTemplateTypes" );

         document.addValue( "Template", (byte) 0 );
         document.setProperty( "Template", FieldProperty.Enabled, false );

         document.addValue( "Weight", (byte) 1 );
         document.setProperty( "Weight", FieldProperty.Caption, "Hours" );

         document.addValue( "Name", (byte) 0 );
         document.setProperty( "Name", FieldProperty.Enabled, false );

         document.addValue( "Begin", (byte) 4 );
         document.setProperty( "Begin", FieldProperty.Visible, false );
         document.addValue( "End", (byte) 4 );
         document.setProperty( "End", FieldProperty.Visible, false );

         document.addValue( "Employee", (byte) 8 );
         document.setProperty( "Employee", FieldProperty.AllowedDocumentType, "Employee" );
         document.setProperty( "Employee", FieldProperty.Query, "Employees" );

         document.addValue( "Occupation", (byte) 8 );
         document.setProperty( "Occupation", FieldProperty.AllowedDocumentType, "Occupation" );
         document.setProperty( "Occupation", FieldProperty.Query, "Occupations" );

         document.addValue( "EstimatedTime", (byte) 2 );
         document.addValue( "PercentLP", (byte) 2 );
         document.setProperty( "PercentLP", "Unit", "%" );

         document.addValue( "Predecessors", (byte) 0 );

         document.addValue( "CostCategory", (byte) 2 );
         document.setProperty( "CostCategory", FieldProperty.Visible, false );

         document.addValue( "Item", (byte) 8 );
         document.setProperty( "Item", FieldProperty.AllowedDocumentType, "Item" );
         document.setProperty( "Item", FieldProperty.Query, "Items" );

         document.addValue( "FeeConfiguration", (byte) 8 );
         document.setProperty( "FeeConfiguration", FieldProperty.AllowedDocumentType, "FeeConfiguration" );
         document.setProperty( "FeeConfiguration", FieldProperty.Visible, false );

         document.addValue( "CostBasis", (byte) 0 );
         document.setProperty( "CostBasis", FieldProperty.Visible, false );
         if ( projectTemplate.hasValue( "CostBasis" ) && projectTemplate.hasValue( "Fee" ) )
         {
            document.setProperty( "Template", FieldProperty.Caption, "PerformanceImage" );
         }

         template = new DocumentBasedTemplate( document, "Temp", false );

         Templates.addSessionTemplate( application, "Temp", template );
      }
      return template;
   }



   private String createTemplates( List<Document> rows, boolean createTopProject )
   {
      StringList log = new StringList( "\n" );

      jobNumber = 0;
      subProjectNumber = 1; // 1 is taken by main project
      milestoneNumber = 0;
      budgetNumber = 0;
      timingNumber = 0;

      String completeTemplate = "";
      Map<String, Document> topRows = new HashMap<>();
      for ( Document row : rows )
      {
         if ( row.stringValue( "Type" ).equals( "TOP" ) )
         {
            // Keyed by template name, so a second TOP row for the same template replaces the
            // first.
            topRows.put( row.stringValue( "Template" ), row );
         }
      }

      // The single-type layout applies only when no multi-type list was built and exactly one TOP
      // row exists. The TOP row then becomes P001 itself instead of getting its own subproject
      // under P001.
      boolean isOneType = typesInvolved.isEmpty() && ( topRows.size() == 1 );

      Map<String, String> typesProjectsMap = new HashMap<>();

      if ( isOneType )
      {
         Document topRow = topRows.values().iterator().next();
         String name = getName( topRow );
         Map<String, Value> extra = new HashMap<>();

         if ( isHOAI )
         {
            Value feeConfiguration = topRow.getValue( "FeeConfiguration" );
            if ( feeConfiguration.isNull() )
            {
               String expression = Loc.name( "FeeConfiguration" ).toString( application );
               expression = expression + " in '" + topRow.stringValue( "Template" ) + "'";
               log.add( Phrase.notAvailable( expression ).toString( application ) );
            }
            else
            {
               extra.put( "FeeConfiguration", feeConfiguration );
            }
         }

         completeTemplate = createTopProject( name, extra );
         // This maps the template name to P00 plus the current counter. It yields e.g. "P001"
         // while subProjectNumber is still 1, but the zero padding is not trimmed. At 10 it gives
         // "P0010", unlike the numbers built in createSubProject.
         String projectId = "P00" + subProjectNumber;
         typesProjectsMap.put( name, projectId );
      }
      else
      {
         if ( createTopProject )
         {
            completeTemplate = createTopProject( null, null );
         }
         else
         {
            completeTemplate = createTopProject( "Project", null );
         }
         for ( int i = 0; i < typesInvolved.size(); i++ )
         {
            String type = typesInvolved.get( i );
            Map<String, Value> extra = new HashMap<>();

            if ( isHOAI )
            {
               // Assumes every entry in typesInvolved has a TOP row with the same template name. A
               // type without one makes get return null here.
               Value feeConfiguration = topRows.get( type ).getValue( "FeeConfiguration" );
               if ( feeConfiguration.isNull() )
               {
                  String expression = Loc.name( "FeeConfiguration" ).toString( application );
                  expression = expression + " in '" + type + "'";
                  log.add( Phrase.notAvailable( expression ).toString( application ) );
               }
               else
               {
                  extra.put( "FeeConfiguration", feeConfiguration );
               }
            }

            completeTemplate = completeTemplate
                  + createSubProject( null, type, new Value( (byte) 4 ), new Value( (byte) 4 ),
                        new Value( (byte) 2 ), extra );
            // Read right after createSubProject has incremented the counter, so it names the
            // subproject just written for this type.
            String projectId = "P00" + subProjectNumber;
            typesProjectsMap.put( type, projectId );
         }
      }

      // id is the 1-based position of the row in rows and counts skipped rows too. Predecessor
      // numbers typed by the user refer to this position.
      int id = 0;
      Map<Integer, String> rowIds = new HashMap<>();

      for ( Document row : rows )
      {
         id++;

         boolean create = row.booleanValue( "Create" );
         int weight = row.intValue( "Weight" );
         String type = row.stringValue( "Type" );

         String name = row.stringValue( "Name" );
         String template = row.stringValue( "Template" );
         Value costCategory = row.getValue( "CostCategory" );

         DocumentLink itemLink = row.documentLinkValue( "Item" );
         DocumentLink occupation = row.documentLinkValue( "Occupation" );
         DocumentLink employee = row.documentLinkValue( "Employee" );
         Value estimatedTime = row.getValue( "EstimatedTime" );
         Value percentLP = row.getValue( "PercentLP" );

         // Looked up by the row's template name. It is null for names not mapped above, and
         // createSubProject then places the subproject under P001.
         String parentProject = typesProjectsMap.get( template );

         if ( !create )
         {
            continue;
         }

         if ( type.equals( "SUB" ) )
         {
            Map<String, Value> extra = new HashMap<>();
            extra.put( "CostBasis", row.getValue( "CostBasis" ) );

            completeTemplate = completeTemplate
                  + createSubProject( parentProject, name, new Value( (byte) 4 ), new Value( (byte) 4 ),
                        costCategory, extra );

            if ( itemLink != null )
            {
               // Uses the number of the subproject just created, so the budget attaches to it.
               completeTemplate += createBudget( itemLink, "00" + subProjectNumber );
            }
         }
         else if ( type.equals( "JOB" ) )
         {
            if ( weight > 0 )
            {
               // JOB and MS rows attach to whichever subproject was created most recently, so row
               // order decides the parent.
               completeTemplate = completeTemplate + createJob( id, rowIds, weight, new Value( (byte) 4 ),
                     new Value( (byte) 4 ), name, occupation, employee, estimatedTime, percentLP );
            }
         }
         else if ( type.equals( "MS" ) )
         {
            completeTemplate = completeTemplate
                  + createMilestone( id, rowIds, name, "00" + subProjectNumber, new Value( (byte) 4 ), employee );
         }
      }

      // Timings are built in a second pass because a predecessor may sit in a later row. rowIds is
      // complete only once all jobs and milestones exist.
      id = 0;
      Map<String, Set<String>> timings = new HashMap<>();
      for ( Document row : rows )
      {
         id++;
         boolean create = row.booleanValue( "Create" );
         String type = row.stringValue( "Type" );
         String predecessors = row.stringValue( "Predecessors" );
         if ( create )
         {
            if ( predecessors != null && (type.equals( "JOB" ) || type.equals( "MS" )) )
            {
               completeTemplate = completeTemplate + createTimings( id, rowIds, predecessors, timings, log );
            }
         }
      }

      // Any logged problem aborts before anything is created and returns the messages instead. A
      // null return means creation went ahead.
      if ( !log.isEmpty() )
      {
         return log.toString();
      }

      BufferedReader bf = new BufferedReader( new StringReader( completeTemplate ) );
      ProjectTemplatesCreator ptc = new ProjectTemplatesCreator(
            application, application.getCurrentDatastore(), null, null, bf );

      if ( isOneType )
      {
         ptc.setAddCompleteStructure( true );
      }
      else
      {
         if ( !createTopProject )
         {
            ptc.setOnlyParentProject( true );
         }
      }
      // Adding to an existing structure (createTopProject false) appends instead of creating a new
      // top project.
      ptc.setAppendStructure( !createTopProject );

      // Hands the generated text to the creation flow, which parses it line by line.
      ProjectCreationView.continueProjectCreation( application, ptc, 2, (byte) 0, false, parent );
      return null;
   }



   private String getName( Document row )
   {
      String name = row.stringValue( "Name" );
      // Names prefixed with "Projektschablone" have that prefix and any surrounding blanks
      // removed. For example "Projektschablone  Bau" gives "Bau".
      boolean hasIdentifier = (name != null) && name.startsWith( "Projektschablone" );
      if ( hasIdentifier )
      {
         int index = "Projektschablone".length();
         name = name.substring( index ).trim();
      }
      return name;
   }



   private String createTopProject( String name, Map<String, Value> extraFieldValues )
   {
      // The top project always has the id P001. Jobs, subprojects and budgets refer to it as
      // "$P001.Start" and "$P001.End".
      String topProjectString = "[Project]:P001\n";
      topProjectString = topProjectString + "ParentProject:" + "\n";
      if ( name != null )
      {
         topProjectString = topProjectString + "Name:" + name + "\n";
      }
      else
      {
         // A null name leaves the placeholder "$Name" to be filled later in the creation flow.
         topProjectString = topProjectString + "Name:$Name\n";
      }
      topProjectString = topProjectString + "Start:$Start\n";
      topProjectString = topProjectString + "End:$Ende\n";
      if ( extraFieldValues != null )
      {
         for ( Map.Entry<String, Value> entry: extraFieldValues.entrySet() )
         {
            if ( J.notNull( entry.getValue() ) )
            {
               topProjectString = topProjectString + entry.getKey() + ":" + entry.getValue() + "\n";
            }
         }
      }
      topProjectString = topProjectString + "\n";
      return topProjectString;
   }



   private String createJob( int id, Map<Integer, String> rowIds, int weight, Value start, Value end, String name,
         DocumentLink occupation, DocumentLink employee, Value estimatedTime, Value percentLP )
   {
      Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
      Calendar calendar = projectile.getStandardCalendar();
      double workingHoursDay = 0.0d;
      if ( calendar != null )
      {
         workingHoursDay = calendar.getWorkingHoursDay();
      }
      // The duration is weight times the standard calendar's working hours per day. With no
      // calendar, or a weight of 0 or less, the duration is not positive and no job is written, so
      // the row gets no id in rowIds.
      double duration = weight * workingHoursDay;
      if ( duration <= 0.0d )
      {
         return "";
      }

      String durationStr = new Value( duration ).stringValue();
      // The "." characters are removed from the formatted number before it is written.
      durationStr = StringUtils.change( ".", "", durationStr );
      String jobNumberStr = "00" + (++jobNumber);
      int len = jobNumberStr.length();
      // Keeps the last three digits: job 7 gives "007", job 12 gives "012". From 1000 on, leading
      // digits are cut off.
      jobNumberStr = jobNumberStr.substring( len - 3, len );

      String subProjectNumberStr = "00" + subProjectNumber;
      len = subProjectNumberStr.length();
      // "00" plus one digit is 3 characters and "00" plus two digits is 4. In both cases the whole
      // string is kept, so subproject 5 gives "005" and 12 gives "0012".
      if ( len == 3 )
      {
         subProjectNumberStr = subProjectNumberStr.substring( len - 3, len );
      }
      else if ( len == 4 )
      {
         subProjectNumberStr = subProjectNumberStr.substring( len - 4, len );
      }

      // Records the job id under the row position so predecessor numbers can be resolved to it.
      rowIds.put( id, "J" + jobNumberStr );

      String jobString = "[Job]:J" + jobNumberStr + "\n";
      jobString = jobString + "Project:P" + subProjectNumberStr + "\n";
      jobString = jobString + "Name:" + name + "\n";
      jobString = jobString + "Duration:" + durationStr + "\n";
      if ( !start.isNull() )
      {
         jobString = jobString + "Start:" + start.dateValue().getDateString() + "\n";
      }
      else
      {
         jobString = jobString + "Start:$P001.Start\n";
      }
      if ( !end.isNull() )
      {
         jobString = jobString + "End:" + end.dateValue().getDateString() + "\n";
      }
      else
      {
         jobString = jobString + "End:$P001.End\n";
      }
      if ( occupation != null )
      {
         jobString = jobString + "Occupation:" + occupation.getKey( 0 ) + "\n";
      }
      if ( employee != null )
      {
         jobString = jobString + "Employee:" + employee.getKey( 0 ) + "\n";
      }
      else
      {
         // A job without an employee gets a placeholder employee made from "N.N. " and the job
         // name.
         jobString = jobString + "Employee:" + "N.N. " + name + "\n";
      }
      if ( !estimatedTime.isNull() )
      {
         jobString = jobString + "EstimatedTime:" + estimatedTime + "\n";
      }
      if ( !percentLP.isNull() )
      {
         jobString = jobString + "PercentLP:" + percentLP + "\n";
      }
      jobString = jobString + "\n";
      return jobString;
   }



   private String createSubProject( String parentProject, String name, Value start, Value end, Value costCategory,
         Map<String, Value> extraFieldValues )
   {

      // Increments before formatting. The first subproject is therefore P002, because P001 is the
      // top project.
      String subProjectNumberStr = "00" + (++subProjectNumber);
      int len = subProjectNumberStr.length();
      if ( len == 3 )
      {
         subProjectNumberStr = subProjectNumberStr.substring( len - 3, len );
      }
      else if ( len == 4 )
      {
         subProjectNumberStr = subProjectNumberStr.substring( len - 4, len );
      }

      String subProjectString = "[Project]:P" + subProjectNumberStr + "\n";
      // A null parent means the subproject sits directly under the top project P001.
      if ( parentProject == null )
      {
         subProjectString = subProjectString + "ParentProject:P001\n";
      }
      else
      {
         subProjectString = subProjectString + "ParentProject:" + parentProject + "\n";
      }
      subProjectString = subProjectString + "Name:" + name + "\n";
      if ( !start.isNull() )
      {
         subProjectString = subProjectString + "Start:" + start.dateValue().getDateString() + "\n";
      }
      else
      {
         subProjectString = subProjectString + "Start:$P001.Start\n";
      }
      if ( !end.isNull() )
      {
         subProjectString = subProjectString + "End:" + end.dateValue().getDateString() + "\n";
      }
      else
      {
         subProjectString = subProjectString + "End:$P001.End\n";
      }
      if ( !costCategory.isNull() )
      {
         // The same cost category value is written to both Category4 and PercentageHOAI.
         subProjectString = subProjectString + "Category4:" + costCategory.stringValue() + "\n";
         subProjectString = subProjectString + "PercentageHOAI:" + costCategory.stringValue() + "\n";
      }
      if ( extraFieldValues != null )
      {
         for ( Map.Entry<String, Value> entry: extraFieldValues.entrySet() )
         {
            if ( J.notNull( entry.getValue() ) )
            {
               subProjectString = subProjectString + entry.getKey() + ":" + entry.getValue() + "\n";
            }
         }
      }

      subProjectString = subProjectString + "\n";
      return subProjectString;
   }



   private String createBudget( DocumentLink itemLink, String projectNumber )
   {
      String budgetString = "";
      try
      {
         Document item = application.getDocument( itemLink );

         // The budget counter is raised before the item is read successfully. If a lookup fails
         // after this, the number is used up and "" is returned.
         budgetString = "[BUDGET]:B00" + (++budgetNumber) + "\n";
         budgetString = budgetString + "Name:" + item.getValue( "Description" ) + "\n";
         budgetString = budgetString + "Project:P" + projectNumber + "\n";

         // This is the default cost entry when the item has no readable "Cost" link.
         String costString = "Cost:Projektkosten\n";

         if ( item.hasValue( "Cost" ) && !item.getValue( "Cost" ).isNull() )
         {
            try
            {
               costString = "Cost:" + Links.getFirstKey( application, item.documentLinkValue( "Cost" ) ) + "\n";
            }
            catch ( BsmException ex )
            {
               // Do nothing
            }
         }

         budgetString = budgetString + costString;
         budgetString = budgetString + "BudgetIntern:" + item.getValue( "PurchasePrice" ) + "\n";
         budgetString = budgetString + "BudgetExtern:" + item.getValue( "SellingPrice" ) + "\n";
         budgetString = budgetString + "DateBegin:$P" + projectNumber + ".Start + 0%\n";
         budgetString = budgetString + "DateEnd:$P" + projectNumber + ".End + 0%\n";
         budgetString = budgetString + "Amount:1\n";
         budgetString = budgetString + "Item:" + item.getValue( "Item" ) + "\n";
         budgetString = budgetString + "\n";
      }
      catch ( BsmException ex )
      {
         // Do nothing
      }
      return budgetString;
   }



   private String createMilestone( int id, Map<Integer, String> rowIds, String name, String projectNumber, Value date,
         DocumentLink employee )
   {

      // Milestone ids are "M00" plus the counter with no trimming, e.g. "M003" or "M0012".
      rowIds.put( id, "M00" + (++milestoneNumber) );

      String milestoneString = "[MILESTONE]:M00" + milestoneNumber + "\n";
      milestoneString = milestoneString + "Name:" + name + "\n";
      milestoneString = milestoneString + "Project:P" + projectNumber + "\n";
      if ( employee != null )
      {
         milestoneString = milestoneString + "Employee:" + employee.getKey( 0 ) + "\n";
      }
      else
      {
         // A milestone without an employee is assigned the current user's employee.
         milestoneString = milestoneString + "Employee:" + projectile.getUser().stringValue( "Employee" ) + "\n";
      }
      if ( !date.isNull() )
      {
         milestoneString = milestoneString + "Date:" + date.dateValue().getDateString() + "\n";
      }
      else
      {
         milestoneString = milestoneString + "Date:$P" + projectNumber + ".End + 0%\n";
      }
      milestoneString = milestoneString + "\n";
      return milestoneString;
   }



   public String createTimings( int index, Map<Integer, String> rowIds, String predecessors,
         Map<String, Set<String>> timings, StringList log )
   {
      String timingString = "";

      // The row's own job or milestone id. It is missing for rows that were not created or jobs
      // with no duration, and that is logged.
      String id = rowIds.get( index );
      if ( id == null )
      {
         log.add( new LocalizedString( "ProjectCreator", "No timing target found in row $0", index )
               .toString( application ) );
         return "";
      }
      // Predecessors collected per target across all calls, so the cycle check sees edges from
      // earlier rows.
      Set<String> prevIds = timings.get( id );
      if ( prevIds == null )
      {
         prevIds = new HashSet<>();
         timings.put( id, prevIds );
      }

      // Predecessors are separated by spaces, commas or semicolons. Each entry is a row number
      // with optional letters that give the order type. For example "3EA, 5" gives row 3 with
      // order text "EA" and row 5 with no text.
      String[] array = predecessors.split( "[ ,;]+" );
      for ( String element: array )
      {
         String preIndex = element.replaceAll( "[^\\d]", "" );
         if ( preIndex != null )
         {
            String preId = null;
            try
            {
               // An entry with no digits gives "", which fails to parse and is reported as an
               // invalid predecessor.
               preId = rowIds.get( Integer.parseInt( preIndex ) );
            }
            catch ( NumberFormatException ex )
            {
               // Do nothing
            }
            if ( preId == null )
            {
               log.add( new LocalizedString( "ProjectCreator", "Invalid predecessor '$0' in row $1", element, index )
                     .toString( application ) );
            }
            else
            {
               // The edge is added only if it would not close a cycle back to id.
               if ( checkTiming( id, preId, null, timings ) )
               {
                  prevIds.add( preId );
                  String type = element.replaceAll( "[\\d]", "" );
                  ProjectOrder order = ProjectOrder.forText( type, application );

                  timingString = timingString + "[TIMING]:T00" + (++timingNumber) + "\n";
                  timingString = timingString + "ObjectA:" + preId + "\n";
                  timingString = timingString + "ObjectB:" + id + "\n";
                  timingString = timingString + "Timing:" + order.name() + "\n";
                  timingString = timingString + "MinTime:0\n";
                  timingString = timingString + "DaysPerWeek:5\n";
                  timingString = timingString + "\n";
               }
               else
               {
                  log.add( new LocalizedString( "ProjectCreator", "Timing loop detected" )
                        .toString( application ) );
               }
            }
         }
      }

      return timingString;
   }



   private boolean checkTiming( String id, String preId, Set<String> path, Map<String, Set<String>> timings )
   {
      // The first call starts the path with the target id. Meeting it again while walking
      // predecessors means a loop.
      if ( path == null )
      {
         path = new HashSet<>();
         path.add( id );
      }
      if ( path.contains( preId ) )
      {
         return false;
      }
      path.add( preId );
      Set<String> prevs = timings.get( preId );
      if ( prevs != null )
      {
         for ( String prevId: prevs )
         {
            // Each branch gets its own copy of the path, so shared predecessors on separate
            // branches are not mistaken for a loop.
            if ( !checkTiming( id, prevId, new HashSet<>( path ), timings ) )
            {
               return false;
            }
         }
      }
      return true;
   }



   @Override
   public Iterable<Document> createRows()
   {
      List<Document> rows = new ArrayList<>();

      // Works on a copy because the repeat logic below counts selection values down. The caller's
      // map stays unchanged, and a second createRows call sees the original amounts.
      Map<String, Integer> selection = new HashMap<>( this.selection );

      // typesInvolved is filled only when more than one template type is selected. An empty list
      // later tells createTemplates to use the single-type layout.
      boolean multipleTypes = selection.size() > 1;

      boolean recordIsRelevant = false;
      String typeOfRecord = null;
      int currentTemplateIndex = -1;

      StringList log = new StringList( "\n" );

      for ( int recordIndex = 0; recordIndex < records.size(); recordIndex++ )
      {
         Map<String, Value> record = records.get( recordIndex );

         String type = getType( record );

         String name = record.get( "Name" ).stringValue();
         String itemName = record.get( "SUB_Item" ).stringValue();
         String occupationName = record.get( "JOB_Occupation" ).stringValue();

         Value createEntity = record.get( "Create" );
         Value predecessors = record.get( "JOB_MS_Predecessors" );
         Value costCategory = record.get( "SUB_CostCategory" );
         Value costBasis = record.get( "SUB_CostBasis" );
         Value feeConfigExpression = record.get( "TOP_FeeConfiguration" );

         Value employee = record.get( "JOB_MS_Employee" );
         Value estimatedTime = record.get( "JOB_EstimatedTime" );
         Value percentLP = record.get( "JOB_PercentLP" );

         boolean isTop = type.equals( "TOP" );
         boolean hasIdentifier = (name != null) && name.startsWith( "Projektschablone" );

         if ( isTop || hasIdentifier )
         {
            currentTemplateIndex = recordIndex;
            typeOfRecord = name;

            if ( hasIdentifier )
            {
               int index = "Projektschablone".length();
               typeOfRecord = name.substring( index ).trim();
            }

            // Every record up to the next template header inherits this relevance. Records of
            // templates that are not selected are skipped as a whole block.
            if ( selection.keySet().contains( typeOfRecord ) )
            {
               recordIsRelevant = true;
               if ( multipleTypes && !typesInvolved.contains( typeOfRecord ) )
               {
                  typesInvolved.add( typeOfRecord );
               }
            }
            else
            {
               recordIsRelevant = false;
            }
         }

         // Records without a name never become rows, even inside a relevant template.
         if ( (name != null) && (recordIsRelevant) )
         {
            DocumentTemplate rowTemplate = getRowTemplate();
            Document row = rowTemplate.createNew( application,
                  application.getDatastore( "Temp" ) );

            // A missing "Create" value counts as true, so rows default to being created.
            boolean create = J.isNull( createEntity ) || createEntity.booleanValue();
            row.setValue( "Create", create );
            row.setValue( "Weight", new Value( 1 ) );
            row.setValue( "Type", new Value( type ) );
            row.setValue( "Template", typeOfRecord );
            row.setValue( "Name", name );
            row.setValue( "Predecessors", predecessors );

            if ( type.equals( "TOP" ) )
            {
               row.setProperty( "Predecessors", FieldProperty.Enabled, false );
               if ( feeConfigExpression != null )
               {
                  if ( feeConfigExpression.isNull() )
                  {
                     String expression = Loc.name( "FeeConfiguration" )
                           .toString( application );
                     if ( feeConfigExpression != null )
                     {
                        expression = expression + " '" + feeConfigExpression + "' ";
                     }
                     expression = expression + " in '" + typeOfRecord + "'";
                     log.add( Phrase.notAvailable( expression ).toString( application ) );
                  }
                  else
                  {
                     String feeConfig = feeConfigExpression.stringValue();
                     // The expression is split at the first "-" into a HOAI version and a
                     // performance image. For example "2013-A-B" gives "2013" and "A-B". A link is
                     // set only when exactly one FeeConfiguration matches; zero or several matches
                     // leave the field empty with no log entry.
                     String hoaiVersion = StringUtils.beforeFirst( feeConfig, "-" );
                     String performanceImage = StringUtils.afterFirst( feeConfig, "-" );

                     Query q = Query.create( false, "FeeConfiguration" );
                     q.add( Query.exp( "HOAIVersion", "=", new Value( hoaiVersion ) ) );
                     q.add( Query.exp( "PerformanceImage", "=", new Value( performanceImage ) ) );
                     CollectionDocument result = application.performQuery( q );

                     if ( result.getDocumentCount() == 1 )
                     {
                        row.setValue( "FeeConfiguration", result.getDocumentLink( 0 ) );
                     }
                  }
               }
            }

            if ( type.equals( "SUB" ) )
            {
               row.setProperty( "Predecessors", FieldProperty.Enabled, false );
               row.setValue( "CostCategory", costCategory );
               row.setValue( "CostBasis", costBasis );
               row.setValue( "Item", parseLink( itemName, "Item" ) );
            }
            else
            {
               row.setProperty( "CostCategory", FieldProperty.Enabled, false );
               row.setProperty( "Item", FieldProperty.Enabled, false );
            }

            if ( type.equals( "JOB" ) )
            {
               row.setValue( "Occupation", parseLink( occupationName, "Occupation" ) );
               if ( J.notNull( employee ) )
               {
                  row.setValue( "Employee", parseLink( employee.stringValue(), "Employee" ) );
               }
               if ( J.notNull( estimatedTime ) )
               {
                  row.setValue( "EstimatedTime", estimatedTime.doubleValue() );
               }
               if ( J.notNull( percentLP ) )
               {
                  row.setValue( "PercentLP", percentLP );
               }
            }
            else if ( type.equals( "MS" ) )
            {
               if ( J.notNull( employee ) )
               {
                  row.setValue( "Employee", parseLink( employee.stringValue(), "Employee" ) );
               }
               row.setProperty( "Weight", FieldProperty.Enabled, false );
               row.setProperty( "EstimatedTime", FieldProperty.Enabled, false );
            }
            else
            {
               row.setProperty( "PercentLP", FieldProperty.Enabled, false );
               row.setProperty( "Weight", FieldProperty.Enabled, false );
               row.setProperty( "Occupation", FieldProperty.Enabled, false );
               row.setProperty( "Employee", FieldProperty.Enabled, false );
               row.setProperty( "EstimatedTime", FieldProperty.Enabled, false );
            }

            String color = getColor( type );
            if ( color != null )
            {
               for ( DocumentField field : row.getFields() )
               {
                  if ( field.isVisible() )
                  {
                     row.setProperty( field.getName(), "BackgroundColor", color );
                  }
               }
            }

            // Marks the freshly filled row as unmodified so the view does not treat the prefilled
            // values as user edits.
            row.setUnchanged();
            row.setUntouched();

            rows.add( row );
         }

         // Repeat the current template block while more copies of it are selected
         Integer amount = selection.get( typeOfRecord );
         if ( amount != null ) // Just to be sure that amount != null
         {
            if ( amount > 1 )
            {
               boolean blockEnds = records.size() <= recordIndex + 1;
               if ( !blockEnds )
               {
                  Map<String, Value> next = records.get( recordIndex + 1 );

                  String nextName = next.get( "Name" ).stringValue();
                  boolean nextIsTop = getType( next ).equals( "TOP" );
                  boolean nextHasIdentifier = nextName == null ? false : nextName.startsWith( "Projektschablone" );

                  blockEnds = nextIsTop || nextHasIdentifier;
               }

               if ( blockEnds )
               {
                  // Rewinds so the loop's recordIndex++ lands back on the template's first
                  // record. The block is then emitted once more, and the remaining copy count
                  // drops by one. This runs only when the next record starts a new template or
                  // a TOP, or the list ends, so a block with amount 3 is walked three times in a row.
                  recordIndex = currentTemplateIndex - 1;
                  amount = amount - 1;
                  selection.put( typeOfRecord, amount );
               }
            }
         }
      }

      if ( !log.isEmpty() )
      {
         application.showDialog( application.createMessageView( log.toString() ) );
      }

      return rows;
   }



   private DocumentLink parseLink( String link, String type )
   {
      DocumentLink result = null;
      if ( J.notEmpty( link ) )
      {
         try
         {
            result = new DocumentLink( link );
         }
         catch ( MalformedDocumentLinkException ex )
         {
            // Do nothing
         }
         if ( result == null )
         {
            result = new DocumentLink( "Default", type, new Value( link ) );
         }
      }
      return result;
   }



   private String getColor( String type )
   {
      Map<String, Value> variables = application.getApplicationValues();
      ValueFormatContainer valueFormatContainer =
            (ValueFormatContainer)application.getComponentOfType( ValueFormatContainer.class );
      ValueBasedFormat format = null;

      ValueBasedFormats componentFormats = null;

      // TOP and SUB rows try the HOAIType colour first, using "ScopeOfService" for TOP and
      // "WorkStage" for SUB. They fall back to the Project format when no background colour is
      // found.
      if ( type.equals( "TOP" ) || type.equals( "SUB" ) )
      {
         DocumentTemplate projectTemplate = application.getTemplate( "Project" );
         if ( projectTemplate.hasValue( "HOAIType" ) )
         {
            componentFormats = valueFormatContainer.getVisualFormat(
                  application, projectTemplate, "HOAIType" );
            if ( componentFormats != null )
            {
               String value = type.equals( "TOP" ) ? "ScopeOfService" : "WorkStage";
               format = componentFormats.evaluate( new Value( value ), variables );
            }
         }
      }

      if ( J.isNull( format ) || J.isNull( format.getBackgroundColor() ) )
      {
         componentFormats = valueFormatContainer.getVisualFormat(
               application, application.getTemplate( "Project" ), "Project" );
         if ( componentFormats != null )
         {
            if ( type.equals( "TOP" ) )
            {
               format = componentFormats.evaluate( new Value( "TOPPROJECT" ), variables );
            }
            if ( J.isNull( format ) || J.isNull( format.getBackgroundColor() ) )
            {
               String value = null;
               if ( type.equals( "TOP" ) || type.equals( "SUB" ) )
               {
                  value = "PROJECT";
               }
               else if ( type.equals( "JOB" ) )
               {
                  value = "PROCESS";
               }
               else if ( type.equals( "MS" ) )
               {
                  value = "MILESTONE";
               }
               // For a type other than TOP, SUB, JOB or MS, value stays null and is evaluated as a
               // null value.
               format = componentFormats.evaluate( new Value( value ), variables );
            }
         }
      }

      if ( (J.notNull( format )) && (J.notNull( format.getBackgroundColor() )) )
      {
         return "#" + Value.toHex( format.getBackgroundColor() );
      }

      return null;
   }



   private String getType( Map<String, Value> record )
   {
      // The first of TOP, SUB, JOB and MS with a value wins, in this order. A record with none of
      // them yields "", and no type-specific setup applies to it.
      if ( !record.get( "TOP" ).isNull() )
      {
         return "TOP";
      }

      if ( !record.get( "SUB" ).isNull() )
      {
         return "SUB";
      }

      if ( !record.get( "JOB" ).isNull() )
      {
         return "JOB";
      }

      if ( !record.get( "MS" ).isNull() )
      {
         return "MS";
      }

      return "";
   }



   @Override
   public Gui5Ref getGui5Ref()
   {
      return REF;
   }



   @Override
   public ListConfig getListConfig()
   {
      return null;
   }

   @Override
   public ColumnConfig getColumnConfig()
   {
      return null;
   }



   @Override
   public String getCaption()
   {
      return "Projektschablonen";
   }



   @Override
   public String getGridCaption()
   {
      return "Structure";
   }



   @Override
   public List<ButtonConfig> getActionButtons()
   {
      List<ButtonConfig> buttons = new ArrayList<>();
      // "Create documents" is offered only when there is no parent to add to. "Add documents" is
      // always offered.
      if ( parent == null )
      {
         buttons.add( new ButtonConfig( new LocalizedString( "HOAI", "Create documents" ), null, null,
            "actionEvent:create" ) );
      }
      buttons.add( new ButtonConfig( new LocalizedString( "HOAI", "Add documents" ), null, null,
         "actionEvent:add" ) );
      return buttons;
   }



   @Override
   public boolean save( View view, Application application, List<Document> rows )
   {
      return false;
   }



   @Override
   public boolean handleAction( View view, Application application, String action, List<Document> rows )
   {
      String logMessage = null;
      boolean actionDone = false;
      // "ok" and "create" both build a new top project. "add" appends to the existing structure.
      if ( action.equals( "ok" ) )
      {
         logMessage = createTemplates( rows, true );
         actionDone = true;
      }
      else if ( action.equals( "create" ) )
      {
         logMessage = createTemplates( rows, true );
         actionDone = true;
      }
      else if ( action.equals( "add" ) )
      {
         logMessage = createTemplates( rows, false );
         actionDone = true;
      }
      if ( actionDone )
      {
         if ( logMessage == null )
         {
            application.close( getGui5Ref() );
            return true;
         }
         else
         {
            // The view stays open so the rows can be corrected and the action retried.
            application.showMessage( logMessage );
         }
      }
      return false;
   }



   @Override
   public Toolbar createToolbar()
   {
      return null;
   }



   @Override
   public boolean isSortable( String column )
   {
      return false;
   }

}
