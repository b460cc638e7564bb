package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.NiceColors;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.html.Pane;
import com.infodesire.v20.gui.cgi.html.PaneImpl;
import com.infodesire.v20.gui.cgi.html.Text;
import com.infodesire.v20.gui.cgi.impl.SimpleActionTag;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.util.LinkString;
import de.norvovex.views.job.SplitJobCaller;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainView extends SimpleBorderView implements
   ProjectPlanningConstants,
   ProjectTimingViewListener,
   SplitJobCaller,
   ExtendedActionListener,
   GanttRelevantEntities,
   ProjectPlanningAcl,
   ProjectPlanningCaptions {

   private TimingButtonActions timingButtonActions;
   private Map<Integer,ProjectTiming> timingsById = new HashMap<>();
   private Map<String,Entity> entitiesByRowKey = new HashMap<>();
   private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
   private Map<Entity,List<LinkString>> relatedIdsByEntity = new HashMap<>();
   private Map<Entity,Integer> allEntityIds = new HashMap<>();
   private Document jobTemplateDocument;
   
   private Document getJobTemplateDocument() {
      
      // Created once on first use and reused for the life of the view; a failure is rethrown
      // unchecked on every call until one succeeds.
      if ( jobTemplateDocument == null ) {
         
         try {
            jobTemplateDocument = application.getTemplate( "Job" ).createQuietly( application, application.getDefaultDatastore(), application.getClientId() );
         }
         catch ( Exception ex ) {
            throw new RuntimeException( ex );
         }
         
      }
      
      return jobTemplateDocument;
      
   }
   
   private boolean isDeletable( Entity entity ) {
      
      Document document = null;
      
      try {
         
         // A process is judged by the document of its first job; a process with no jobs makes
         // get(0) throw, which is swallowed and treated as deletable.
         if ( entity.getEntityType() == EntityType.PROCESS ) {
            document = ( ( DocumentBasedEntity ) ( ( de.norvovex.pmkernel.Process ) entity ).getJobs().get( 0 ) ).getDocument();
         }
         else {
            document = ( ( DocumentBasedEntity ) entity ).getDocument();
         }
         
      }
      catch ( Throwable ex ) {
         // ignore
      }
      
      // Entities without a resolvable document count as deletable.
      if ( document == null ) return true;
      
      // Access levels below 4 never allow deletion, whatever showDelete says.
      if ( document.getAccess() < 4 ) {
         return false;
      }
      
      return document.showDelete();
      
   }
   
   private void installRow_Gantt( Geometry g, String rowKey, Entity entity, int bgColor,Map depthCache, Map<ProjectTiming,Integer> timingIds, int maxDepth, List visibleEntities, TableComponent center ) {
      
      // Project rows get only a full-width spacer; the width 7+2*maxDepth matches the columns the
      // other rows use.
      if ( entity.getEntityType() == EntityType.PROJECT ) {
         
         ViewComponent c = addSpace( new Geometry( 7+2*maxDepth, 1, g.getX(), g.getY() ), center );
         c.setBackgroundColor( bgColor );
         c.setWidth( "100%" );
         
      }
      else {
         
         // Starts one column left because every cell below is placed with g.next(), which advances
         // before use.
         g = g.move( -1, 0 );
         
         EntityList<Job> jobs = null;
         de.norvovex.pmkernel.Process process = null;
         Milestone milestone = null;
         
         if ( entity.getEntityType() == EntityType.JOB ) {
            
            Job job = ( Job ) entity;
            
            process = job.getProcess();
            
            jobs = process.getJobs();
            
            for ( Job currentJob : jobs ) {
               if ( ! currentJob.equals( job ) && entitiesByRowKey.containsValue( currentJob )  ) {
                  return;
               }
            }
            
         }
         else if ( entity.getEntityType() == EntityType.PROCESS ) {
            
            process = ( de.norvovex.pmkernel.Process ) entity;
            
            jobs = process.getJobs();
            
         }
         else {
            milestone = ( Milestone ) entity;
         }
         
         EntityCache entityCache = ComputationCache.getInstance( application ).getEntityCache();
         
         EntityList<ProjectTiming> incoming;
         EntityList<ProjectTiming> outgoing;
         
         if ( process != null ) {
            incoming = process.getIncomingTimings( entityCache );
            outgoing = process.getOutgoingTimings( entityCache );
         }
         else {
            incoming = milestone.getIncomingTimings( entityCache );
            outgoing = milestone.getOutgoingTimings( entityCache );
         }
         
         // In job mode a process row is as tall as its job count so the bar spans all job lines;
         // milestones and non-job mode always use one line.
         int height = ( jobs != null && configuration.getJobMode() ) ? jobs.size() : 1;
         g = new Geometry( 1, height, g.getX(), g.getY() );
         
         ViewComponent c;
         
         if ( configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES ) {
            
            // Values may already exist from an earlier render of the same row key; the duplicate
            // is ignored so the stored checkbox state is kept.
            try {
               document.addValue( rowKey+"TimingSource", new Value( false ), false );
               document.addValue( rowKey+"TimingTarget", new Value( false ), false );
            }
            catch ( DuplicateValueException ex ) {
               // ignore
            }

            ViewComponent c1 = addField( g = g.next(), rowKey+"TimingSource", center );
            c1.setBackgroundColor( bgColor );
            c1 = addField( g = g.next(), rowKey+"TimingTarget", center );
            c1.setBackgroundColor( bgColor );
         
         }
         else {
            
            c = addLabel( g = g.next(), "&nbsp;#"+allEntityIds.get( entity ), center );
            c.setBackgroundColor( bgColor );
            
            // In PREDECESSORS mode the field lists the sources of incoming timings, otherwise the
            // targets of outgoing ones.
            EntityList<ProjectTiming> relatedEntities = ( configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ) ? incoming : outgoing;
            
            List<LinkString> relatedList = new ArrayList<>();
            
            for ( ProjectTiming timing : relatedEntities ) {
               
               Entity relatedEntity = ( configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ) ? timing.getSource() : timing.getTarget();
               
               Integer id = allEntityIds.get( relatedEntity );
                  
               // Related entities without an id in allEntityIds are left out of the list.
               if ( id != null ) {
                  
                  String timingOrder = timing.getProjectOrder();
                  
                  if ( timingOrder == null ) timingOrder = "";
                  
                  // The type is marked only when the timing's order differs from the configured
                  // default order; a missing order counts as empty.
                  boolean hasType = ! StringUtils.equal( timingOrder, configuration.getOrder(), true, true, false );
                  
                  boolean sourceIsB = false;
                  boolean targetIsB = true;
                  
                  // Any order string other than the three named ones, including empty, is treated
                  // as end-to-end with both flags false.
                  if ( timingOrder.equals( "StartStart" ) ) {
                     sourceIsB = true;
                     targetIsB = true;
                  }
                  else if ( timingOrder.equals( "StartEnd" ) ) {
                     sourceIsB = true;
                     targetIsB = false;
                  }
                  else if ( timingOrder.equals( "EndStart" ) ) {
                     sourceIsB = false;
                     targetIsB = true;
                  }
                  else {
                     sourceIsB = false;
                     targetIsB = false;
                  }
                  
                  relatedList.add( new LinkString( 
                        id, 
                        hasType,
                        sourceIsB, 
                        targetIsB, 
                        application 
                        )
                     );
                  
               }
               
            }
            
            // Job rows stand in for their process, so the list is stored under the process key.
            if ( entity.getEntityType() == EntityType.JOB ) {
               relatedIdsByEntity.put( ((Job)entity).getProcess(), relatedList );
            }
            else {
               relatedIdsByEntity.put( entity, relatedList );
            }
               
            // If the value already exists it is left as is, so the text shown keeps the first
            // value and TextColumns is only set on first creation.
            try {
               document.addValue( rowKey+"TimingRelated", new Value( CollectionUtils.toString( relatedList, ", " ) ), false );
               document.setProperty( rowKey+"TimingRelated", "TextColumns", new Value( 8 ) );
            }
            catch ( DuplicateValueException ex ) {
               // ignore
            }
            
            c = addField( g = g.next(), rowKey+"TimingRelated", center );
            c.setBackgroundColor( bgColor );
            
         }
         
         addSpace( g = g.next(), center ).setBackgroundColor( bgColor );
         
         // Two columns are left free here; the depth layout below is measured from the position
         // after them.
         g = g.next().next(); // skip next 2 columns
      
         int level = 0;
         
         try {
            
            if ( process != null ) {
               // A circular dependency is logged and the row is drawn at level 0 instead of
               // failing the view.
               level = process.getGanttDepth( depthCache, this );
            }
            else {
               level = milestone.getGanttDepth( depthCache, this );
            }
            
         }
         catch ( CircleException ex ) {
            application.log( ex );
         }
         
         int displayLevel_x = g.getX();
         
         // Each Gantt depth level takes two columns, one for the bar and one for the timing
         // container on its right; level 3 starting at column 10 puts the bar at column 16.
         int x = displayLevel_x + 2*level;
         
         if ( process != null ) {
            c = addLabel(
                  new Geometry( 1, height, x, g.getY() ),
                  (String) null, "job_bar_i1_22.gif",
                  center.getName() );
            c.setBackgroundColor( bgColor );
         }
         else {
            c = addLabel(
                  new Geometry( 1, height, x, g.getY() ),
                  (String) null, "diamond_i1_16.gif",
                  center.getName() );
            c.setBackgroundColor( bgColor );
         }
         
         ContainerComponent timingsBefore = addContainer(
               new Geometry( 1, height, x-1, g.getY() ),
               new PaneImpl(),
               center.getName() );
         timingsBefore.setBackgroundColor( bgColor );
         
         ContainerComponent timingsAfter = addContainer(
               new Geometry( 1, height, x+1, g.getY() ),
               new PaneImpl(),
               center.getName() );
         timingsAfter.setBackgroundColor( bgColor );

         // Left filler spans 2*level+1 columns starting two columns left of the depth origin, so
         // together with the before-container at x-1 it covers everything up to the bar.
         addSpace( new Geometry( 2*level+1, height, displayLevel_x-2*1, g.getY() ), center ).setBackgroundColor( bgColor );
         // Right filler fills the remaining 2*maxDepth-2*level+2 columns after the after-container
         // at x+1, so every row ends at the same column whatever its depth; with maxDepth 4 and
         // level 1 that is 8 columns.
         addSpace( new Geometry( 2*maxDepth-2*level+2, height, displayLevel_x+2*level+2, g.getY() ), center ).setBackgroundColor( bgColor );
         
         TimingColorMode colorMode = configuration.getTimingColorMode();
         
         for ( ProjectTiming timing : incoming ) {
            
            Entity source = timing.getSource();
            
            Integer id = timingIds.get( timing );
            
            // Ids are handed out in first-seen order across rows and shared between incoming and
            // outgoing lists, so one timing keeps the same number at both ends; with three timings
            // already numbered, the next one gets 4.
            if ( id == null ) {
               id = new Integer( timingIds.size() + 1 );
               timingIds.put( timing, id );
               timingsById.put( id, timing );
            }
            
            // Links to entities outside the visible set get the light arrow and no color
            // highlight.
            boolean outsideLink = isOutsideLink( visibleEntities, timing.getSource() );
            
            // && binds tighter than ||, so each mode only tests its own entity types; a timing
            // between two milestones is colored in MILESTONE_LINKS mode but not in JOB_LINKS mode.
            boolean useColor = colorMode == TimingColorMode.ALL ||
                  colorMode == TimingColorMode.MILESTONE_LINKS && ( source.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.MILESTONE ) ||
                  colorMode == TimingColorMode.JOB_LINKS && ( source.getEntityType() == EntityType.PROCESS || source.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB );
            
            Pane pane = ( Pane ) timingsBefore.getData();
            pane.add( new Text( "<nobr>" ) );
            
            // Color is picked by timing id, so both ends of a link get the same background.
            if ( useColor && !outsideLink ) pane.add( new Text( "<font style=\"background-color:"+HtmlUtils.format( NiceColors.getColor( id.intValue() ) )+"\">" ) );
            pane.add( new Text( "&nbsp;"+id.toString()+"&nbsp;" ) );
            if ( useColor && !outsideLink ) pane.add( new Text( "</font>" ) );
            
            // The action tag carries the timing id as its value, which timingsById maps back to
            // the timing.
            pane.add(
                  new SimpleActionTag(
                        ( ServletApplication ) application,
                        outsideLink ? "gantt_arrow_light_i1_16.gif" : "gantt_arrow_i1_16.gif", id.toString(),
                        timingButtonActions ) );
            pane.add( new Text( "</nobr><br>" ) );
            
         }
         
         // Outgoing timings mirror the incoming loop but go into the container right of the bar
         // and check the target instead of the source.
         for ( ProjectTiming timing : outgoing ) {
            
            Entity target = timing.getTarget();
            
            Integer id = timingIds.get( timing );
            
            if ( id == null ) {
               id = new Integer( timingIds.size() + 1 );
               timingIds.put( timing, id );
               timingsById.put( id, timing );
            }
            
            boolean outsideLink = isOutsideLink( visibleEntities, timing.getTarget() );

            boolean useColor = colorMode == TimingColorMode.ALL ||
                  colorMode == TimingColorMode.MILESTONE_LINKS && ( target.getEntityType() == EntityType.MILESTONE || entity.getEntityType() == EntityType.MILESTONE ) ||
                  colorMode == TimingColorMode.JOB_LINKS && ( target.getEntityType() == EntityType.PROCESS || target.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS || entity.getEntityType() == EntityType.JOB );
            
            Pane pane = ( Pane ) timingsAfter.getData();
            pane.add( new Text( "<nobr>" ) );
            
            if ( useColor && !outsideLink ) pane.add( new Text( "<font style=\"background-color:"+HtmlUtils.format( NiceColors.getColor( id.intValue() ) )+"\">" ) );
            pane.add( new Text( "&nbsp;"+id.toString()+"&nbsp;" ) );
            if ( useColor && !outsideLink ) pane.add( new Text( "</font>" ) );
            
            pane.add(
                  new SimpleActionTag(
                        ( ServletApplication ) application,
                        outsideLink ? "gantt_arrow_light_i1_16.gif" : "gantt_arrow_i1_16.gif", id.toString(),
                        timingButtonActions ) );
            pane.add( new Text( "</nobr><br>" ) );
            
         }
         
      }
      
   }
   
}
