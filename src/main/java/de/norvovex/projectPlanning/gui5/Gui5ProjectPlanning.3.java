package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Values;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.report.simple.SimpleReport;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Gui5ProjectPlanning extends TreeView {

  /**
   * Maps an index text (digits only) to its row, used to resolve the predecessor text.
   */
  private Map<String, Entry> preIndexMap = new HashMap<>();
  /**
   * Keyed by the successor ref, then by the predecessor ref, so each pair holds at most one
   * timing.
   */
  private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings = new HashMap<>();
  private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings = new HashMap<>();
  private Map<Gui5Ref, Set<String>> dirtyFields = new HashMap<>();
  private SimpleReport lastLog;

  /**
   * When either ref is missing, both are derived from the timing's source and target; if either
   * row is not shown, nothing is stored and null is returned.
   */
  private Timing addTiming( ProjectTiming projectTiming, Gui5Ref prevRef, Gui5Ref nextRef ) {

    if( prevRef == null || nextRef == null ) {
      prevRef = getRef( getEntityLink( projectTiming.getSource() ) );
      nextRef = getRef( getEntityLink( projectTiming.getTarget() ) );
    }

    Entry prevView = (Entry)getView( prevRef );
    Entry nextView = (Entry)getView( nextRef );
    Timing timing = null;

    if( prevView != null && nextView != null ) {

      timing = new Timing( null, projectTiming, prevView, nextView );

      Map<Gui5Ref, Timing> preMap = timings.get( nextRef );

      if( preMap == null ) {

        preMap = new HashMap<>();
        timings.put( nextRef, preMap );
      }

      preMap.put( prevRef, timing );
    }

    return timing;
  }

  /**
   * Returns false when linking preRef as a predecessor of ref would close a cycle, walking
   * predecessor maps back from preRef until ref or an already visited ref turns up.
   */
  private boolean checkTiming( Gui5Ref ref, Gui5Ref preRef, Set<Gui5Ref> path ) {

    if( path == null ) {

      path = new HashSet<Gui5Ref>();
      path.add( ref );
    }

    if( path.contains( preRef ) ) { return false; }

    path.add( preRef );
    Map<Gui5Ref, Timing> prevs = timings.get( preRef );

    if( prevs != null ) {

      for( Gui5Ref prevRef : prevs.keySet() ) {
        // Each branch gets its own copy of the path, so a predecessor reached along two separate
        // branches is not mistaken for a cycle; only a ref repeated along one chain fails.
        if( !checkTiming( ref, prevRef, new HashSet<>( path ) ) ) { return false; }
      }
    }

    return true;
  }

  /**
   * Parses the predecessor text (index plus order type per item) and updates
   * the timings of the entry; timings no longer listed are marked as removed.
   */
  public void setPredecessor( Entry entry, Value value ) {

    String text = value.isNull() ? "" : value.stringValue();
    Gui5Ref nextRef = entry.getRef();
    Map<Gui5Ref, Timing> list = timings.get( nextRef );
    Set<Gui5Ref> oldTimings = new HashSet<>();

    if( list != null ) {
      oldTimings.addAll( list.keySet() );
    }

    if( !text.isEmpty() ) {

      for( String idx : text.split( "[ ,;]+" ) ) {

        // The digits of an item select the entry by its index; whatever is not a digit is read as
        // the order type, so "3" and "3EA" both find index 3.
        Entry prev = preIndexMap.get( idx.replaceAll( "[^\\d]", "" ) );

        // An unknown index or one that would form a cycle is skipped, so its old timing stays in
        // oldTimings and is removed below.
        if( prev != null && checkTiming( entry.getRef(), prev.getRef(), null ) ) {

          String type = idx.replaceAll( "[\\d]", "" );
          Timing timing = null;

          if( list != null ) {
            timing = list.get( prev.getRef() );
          }

          ProjectOrder order = ProjectOrder.forText( type, application );

          if( timing == null ) {

            ProjectTiming projectTiming = new ProjectTimingDocument(
                  (Linkable)prev.getEntity(), (Linkable)entry.getEntity(), application.getDefaultDatastore() );

            projectTiming.setProjectOrder( order.name() );
            projectTiming.setMinTime( 0 );
            timing = addTiming( projectTiming, prev.getRef(), nextRef );
          }

          if( timing != null ) {

            timing.type = order;
            timing.entity.setProjectOrder( order.name() );
            oldTimings.remove( prev.getRef() );
          }
        }
      }
    }

    for( Gui5Ref ref : oldTimings ) {

      Map<Gui5Ref, Timing> map = removedTimings.get( nextRef );

      if( map == null ) {

        map = new HashMap<>();
        removedTimings.put( nextRef, map );
      }

      // Here list is non-null, since oldTimings only holds keys taken from it; the removed timing
      // is kept so saveTimings can delete its entity.
      map.put( ref, list.remove( ref ) );
    }

    // An entry with no predecessors left is dropped from timings, so timings never holds an empty
    // map.
    if( list != null && list.isEmpty() ) {
      timings.remove( nextRef );
    }

    fetchTimings();
  }

  /**
   * Removed timings are deleted before current ones are saved; a failure on one timing is logged
   * and the rest still go on.
   */
  private void saveTimings( Map<Gui5Ref, Gui5Ref> changedRefs ) {

    for( Map<Gui5Ref, Timing> map : removedTimings.values() ) {
      for( Timing timing : map.values() ) {

        try {
          timing.entity.remove();
        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }

    for( Gui5Ref nextRef : timings.keySet() ) {

      Map<Gui5Ref, Timing> map = timings.get( nextRef );

      for( Gui5Ref prevRef : map.keySet() ) {

        Timing timing = map.get( prevRef );

        try {

          fixNewEntryTiming( timing, changedRefs );
          timing.entity.save();

        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }

    fetchPredecessors();
  }

  /**
   * Rows whose ref is in changedRefs get a fresh entity from getLinkable, so the timing is rebuilt
   * between the new entities, copying every field of the old one.
   */
  private void fixNewEntryTiming( Timing timing, Map<Gui5Ref, Gui5Ref> changedRefs ) {

    boolean newSource = changedRefs.containsKey( timing.prev );
    boolean newTarget = changedRefs.containsKey( timing.next );

    Linkable source = getLinkable( getView( timing.prev ), newSource );
    Linkable target = getLinkable( getView( timing.next ), newTarget );

    if( newSource || newTarget ) {

      ProjectTiming oldTiming = timing.entity;
      ProjectTiming newTiming = new ProjectTimingDocument( source, target, application.getDefaultDatastore() );

      newTiming.setDaysPerWeek( oldTiming.getDaysPerWeek() );
      newTiming.setMaxTime( oldTiming.getMaxTime() );
      newTiming.setMinTime( oldTiming.getMinTime() );
      newTiming.setNote( oldTiming.getNote() );
      newTiming.setProject( oldTiming.getProject() );
      newTiming.setProjectOrder( oldTiming.getProjectOrder() );

      timing.entity = newTiming;
    }
  }

  /**
   * For a new row a new entry of the same kind is built on its document to obtain the entity; a
   * view of any other kind leaves entry null.
   */
  private Linkable getLinkable( Gui5EnabledView view, boolean isNew ) {

    if( isNew ) {

      Entry entry = null;
      Document doc = view.getDocument();

      if( view instanceof ProjectEntry ) {
        entry = new ProjectEntry( doc, this );
      } else if( view instanceof MilestoneEntry ) {
        entry = new MilestoneEntry( doc, this );
      } else if( view instanceof ProcessEntry ) {
        entry = new ProcessEntry( doc, this );
      } else if( view instanceof JobEntry ) {
        entry = new JobEntry( doc, this );
      }

      return (Linkable)entry.getEntity();
    }

    return (Linkable)((Entry)view).getEntity();
  }

  private void savePlannings() {

    for( Gui5EnabledView view : getViewList() ) {

      if( view instanceof JobEntry ) {

        Job job = (Job)((Entry)view).getEntity();

        try {

          // Depending on the job, either its job plannings or its project plannings are saved.
          if( job.getUseJobPlannings() ) {
            job.getJobPlannings().save();
          } else {
            job.getProjectPlannings().save( getApplication() );
          }

        } catch( BsmException ex ) {
          application.log( ex );
        }
      }
    }
  }

  @Override
  public void reload() {

    super.reload();
    lastLog = null;
  }

  @Override
  protected void reloadRow( Gui5EnabledView view ) {

    if( view instanceof Entry ) {
      ((Entry)view).reloadEntry();
    }

    super.reloadRow( view );
  }

  protected void afterRowReload( Gui5EnabledView view ) {

    // Each dirty flag is reported only once, since the set is removed as it is read.
    Set<String> dirty = dirtyFields.remove( view.getRef() );

    if( dirty != null ) {

      Values values = ((Gui5Application)application).getCurrentTransaction().getValues();

      for( String fieldName : dirty ) {

        com.infodesire.v20.gui.gui5.protocol.Value jsonValue = new com.infodesire.v20.gui.gui5.protocol.Value();
        jsonValue.name = fieldName;
        jsonValue.dirty = false;
        jsonValue.editable = view.isFieldEnabled( fieldName );
        values.addValue( view.getRef(), jsonValue );
      }
    }
  }

  protected DocumentLink getEntityLink( Entity entity ) {

    String type = entity.getEntityType().toString();
    // The entity type becomes the document type with only its first letter upper case, e.g. "JOB"
    // becomes "Job".
    type = type.substring( 0, 1 ).toUpperCase() + type.substring( 1 ).toLowerCase();

    return new DocumentLink( "Default", type, new Value( entity.getId() ) );
  }

  @Override
  public boolean hasOptions( String fieldName ) {

    if( fieldName.equals( treeFieldName + "_durationFormat" ) ) {
      return true;
    }

    return super.hasOptions( fieldName );
  }

  public boolean isPeriodicMode() {
    return getDocument().booleanValue( treeFieldName + "_modeperiodic" );
  }

}
