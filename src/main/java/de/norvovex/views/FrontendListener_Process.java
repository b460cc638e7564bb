package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;

import de.norvovex.modules.adjustAssessableTime.AdjustUtils;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.views.job.SplitJob;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.event.ActionEvent;

public class FrontendListener_Process extends AbstractFrontendListener {

  /**
   * Explicit serialVersionUID keeps the serialized form stable across builds.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Reloads a persistent process with its jobs and redisplays the view
   */
  public void afterToolbarAction( ActionEvent event, View view ) {
    Document process = view.getDocument();
    // Only persistent processes are reloaded; reloading an unsaved one would discard the user's
    // input.
    if( process.getChangeState().isPersistent() ) {
      Callback c = new Callback( view );
      c.dataHasChanged();
    }
    view.redisplay();
  }

  /**
   * Closes all jobs of the process
   */
  public void close( ActionEvent event, View view ) {
    Document process = view.getDocument();
    Application application = process.getApplication();
    try {
      ValueList jobs = process.collectionValue( "Jobs" );
      for (int j = 0; j < jobs.size(); j++) {
        DocumentLink jl = jobs.get( j ).documentLinkValue();
        // Access control is turned off so every job of the process can be closed.
        jl.setAccessControl( false );
        Document job = application.getDocument( jl );
        if( job != null ) {
          // A closed job is stamped now, not free, has zero time left and 100 percent state.
          job.setValue( "Closed", application.getLocalTime().now() );
          job.setValue( "Free", false );
          job.setValue( "TimeToCompletion", new Value( 0.0 ) );
          job.setValue( "State", new Value( 100.0 ) );
          job.save( true, false );
        }
        // Reloads the process after each job so its view shows the saved job values.
        process.reload();
      }
    } catch (DatastoreException ex) {
      application.log( ex );
    } catch (ApplicationException ex) {
      application.log( ex );
    } catch (AccessException ex) {
    }
  }

  /**
   * Opens the split job view for the first job of the process
   */
  public void editProcess_NoCapacity( ActionEvent event, View view ) {
    Application application = view.getApplication();
    Document process = view.getDocument();
    // The split view needs stored jobs, so unsaved processes only get a message.
    if( process.getChangeState().notPersistent() ) {
      view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
      return;
    }
    try {
      // Always opens the first job; a process without jobs raises an error from get(0).
      Document job = application.getDocument( process.collectionValue( "Jobs" ).get( 0 ).documentLinkValue() );
      application.showView( new SplitJob( application, job, false, false, new Callback( view ) ) );
    } catch (BsmException ex) {
      application.show( ex );
    }
  }

  public void createJob( ActionEvent event, View view ) {
    Application application = view.getApplication();
    Document process = view.getDocument();
    Document job = null;
    // With global data views active, the job is a standalone document; otherwise it is created
    // inside the process's Jobs collection.
    if( DataViewServiceImpl.isGloballyActive() ) {
      job = application.create( "Job" );
    } else {
      job = process.createNew( "Jobs" );
    }
    job.setValue( "ProcessId", process.getValue( "ProcessId" ) );
    job.setValue( "ProcessNumber", process.getValue( "ProcessNumber" ) );
    // Marked New so showing it treats the job as not yet stored.
    job.setChangeState( ChangeState.New );
    try {
      application.show( job );
      // The price is copied from the first job only when the ExternalPrice field is flagged
      // CopyToDuplicate.
      Value copyPrice = job.getProperty( "ExternalPrice", "CopyToDuplicate" );
      if( copyPrice != null && !copyPrice.isNull() && copyPrice.booleanValue() ) {
        ValueList jobs = process.collectionValue( "Jobs" );
        if( jobs.size() > 0 ) {
          try {
            DocumentLink jl = jobs.get( 0 ).documentLinkValue();
            jl.setAccessControl( false );
            // The second argument is passed as false; a null result leaves the price unset.
            Document firstJob = application.getDocument( jl, false );
            if( firstJob != null ) {
              job.setValue( "ExternalPrice", firstJob.getValue( "ExternalPrice" ) );
            }
          } catch (DatastoreException ex) {
            application.log( ex );
          } catch (AccessException ex) {
          }
        }
      }
    } catch (ApplicationException ex) {
      application.show( ex );
    }
  }

  /**
   * Refresh split job view and all affected job views
   */
  private class Callback implements SplitJobCaller {
    private View view;

    public Callback( View view ) {
      this.view = view;
    }

    @Override
    public void dataHasChanged() {
      try {
        Application application = view.getApplication();
        Document document = view.getDocument();
        document.reload();
        view.redisplay();
        ViewComponent c = view.get( "Jobs" );
        if( c != null && c instanceof ParentComponent ) {
          View subView = ((ParentComponent) c).getSubView();
          // Only an edit list subview holds job documents; other subviews get just the process
          // reload.
          if( (Object) subView instanceof EditListView ) {
            EditListView listView = (EditListView) (Object) subView;
            for (int i = 0; i < listView.size(); i++) {
              try {
                Document job = ((EditListView) (Object) subView).getDocument( i );
                job.reload();
              } catch (DatastoreException ex) {
                // A job that fails to reload is logged and the remaining jobs are still reloaded.
                application.log( ex );
              } catch (AccessException ex) {
                application.log( ex );
              }
            }
          }
        }
      } catch (BsmException ex) {
        view.getApplication().show( ex );
      }
    }

  }
  public void copyEstimatedTimeToTargetTime( ActionEvent event, View view ) throws Exception {
    // Works only on saved processes; otherwise the method returns.
    if( !checkSaved( view ) ) return;
    Document document = view.getDocument();
    Application application = document.getApplication();
    for (Value v : document.collectionValue( "Jobs" )) {
      // Each job is loaded and updated one by one; an exception stops the remaining jobs.
      Document jobDoc = application.load( v.documentLinkValue() );
      JobUtils.copyEstimatedTimeToTargetTime( jobDoc );
    }
  }

  public void adjustAssessableTimeForce( ActionEvent event, View view ) throws Exception {
    // TODO: Prüfen, ob Leistungseinträge vorhanden sind, sonst Fehlermeldung anzeigen
    Document process = view.getDocument();
    // The true argument forces the adjustment of the process's times.
    AdjustUtils.adjustDocumentTimes( process, true );
  }

}
