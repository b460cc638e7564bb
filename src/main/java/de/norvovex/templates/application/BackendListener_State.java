package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Reacts to document lifecycle and field-change events on a State document, dispatching on the
 * event's action command string.
 */
public class BackendListener_State implements ExtendedActionListener {

  public void actionPerformed( ActionEvent e )
      throws Exception {

    // The event source is always the State document itself; the cast fails for any other source.
    Document state = (Document)e.getSource();
    Application application = state.getApplication();
    Projectile projectile = (Projectile)application.
        getComponentOfType( Projectile.class );

    if( e.getActionCommand().equals( "AfterCreate" ) ) {

      // With no logged-in user the Employee field stays empty rather than failing the create.
      Document user = projectile.getUser();
      if( user != null ) {
        state.setValue( "Employee", new DocumentLink( user ) );
      }

      DateTime today = application.now();
      // The report date defaults to the current time at creation.
      state.setValue( "ReportDate", new Value( today, (byte)4 ) );

    } else if( e.getActionCommand().equals( "ValidityChecking" ) ) {

      valid( state );

    } else if( e.getActionCommand().equals( "AcceptChange" ) ) {

      acceptChange( state );

    } else if( e.getActionCommand().equals( "BeforeInsert" ) ) {

      // Rights are only built when the state is attached to a project; a missing project link
      // skips this step.
      if( J.notNull( state.getValue( "Project" ).documentLinkValue() ) ) {
        try {
          new State( state ).createRights( false );
        } catch( DataNotFoundException ex ) {
          // A missing referenced record is logged but does not stop the insert.
          application.log( ex );
        } catch( DatastoreException ex ) {
          application.handleException( ex );
        }
      }

    } else if( e.getActionCommand().equals( "BeforeUpdate" ) ) {

      // Same rights creation as before insert; here a missing record is ignored silently.
      if( state.getValue( "Project" ).documentLinkValue() != null ) {
        try {
          new State( state ).createRights( false );
        } catch( DataNotFoundException ex ) {
        } catch( DatastoreException ex ) {
          application.handleException( ex );
        }
      }

    } else if( e.getActionCommand().equals( "AfterInsert" ) ) {

      if( state.getValue( "Project" ).documentLinkValue() != null ) {
        try {
          Document project = application.getDocument( state.getValue( "Project" ).
              documentLinkValue(), true );
          // Registers the new state in the project's States collection so later validation and
          // deletion can find it there.
          project.getValue( "States" ).collectionValue().add( new Value( new DocumentLink( state ) ), (byte)1 );
          project.save( true );
        } catch( DatastoreException ex ) {
          application.handleException( ex );
        } catch( AccessException ex ) {
          application.handleException( ex );
        }
        // Runs even when saving the project failed, since both exception branches are handled and
        // execution continues.
        refreshProject( state );
      }

    } else if( e.getActionCommand().equals( "AfterUpdate" ) ) {

      if( state.getValue( "Project" ).documentLinkValue() != null ) {
        refreshProject( state );
        // Recomputed after every update because the changed entry may now be the newest state of
        // the project.
        State.setNewestState( application, state );
      }

    } else if( e.getActionCommand().equals( "BeforeDelete" ) ) {

      if( state.getValue( "Project" ).documentLinkValue() != null ) {
        try {
          Document project = application.getDocument( state.getValue( "Project" ).
              documentLinkValue(), true );
          // The project's States list is searched by link; if the entry is absent, find returns -1
          // and nothing is removed, but the project is still saved.
          int index = project.getValue( "States" ).collectionValue().find( new Value( new DocumentLink( state ) ) );
          if( index != -1 ) {
            project.getValue( "States" ).collectionValue().remove( index );
          }
          project.save( true );
        } catch( DataNotFoundException ex ) {
        } catch( DatastoreException ex ) {
          application.handleException( ex );
        } catch( AccessException ex ) {
          application.handleException( ex );
        }
      }

    } else if( e.getActionCommand().equals( "AfterDelete" ) ) {

      if( state.getValue( "Project" ).documentLinkValue() != null ) {
        refreshProject( state );
        // After deletion the newest state must be chosen again from the remaining entries.
        State.setNewestState( application, state );
      }

    } else if( e.getActionCommand().equals( "OnChange_InvoicedOverwrite" ) ) {
      // Recalculation only applies to stored documents; new or not-yet-inserted states keep their
      // entered values.
      if( ( state.getChangeState() != ChangeState.New ) &&
          ( state.getChangeState() != ChangeState.NeedInsert ) ) {
        double billedPercent = 0.0;
        double percent = 0;
        double alreadyInvoicedPercent = 0;

        double grossSumNetto = state.doubleValue( "Fee" );
        double grossSumNettoAdditionalCosts = state.doubleValue( "AdditionalCosts" );
        double statePercent = state.doubleValue( "State" );
        double fullInvoiceAmount = state.doubleValue( "ProvidedPerformance" );
        double invoicedOverwrite = state.doubleValue( "InvoicedOverwrite" );
        // The overwritten invoiced amount is clamped to the range 0 to ProvidedPerformance times
        // State percent, e.g. 10000 at 40% allows at most 4000.
        if( ( fullInvoiceAmount * ( statePercent / 100.0 ) ) < invoicedOverwrite ) {
          invoicedOverwrite = fullInvoiceAmount * ( statePercent / 100.0 );
        } else if( invoicedOverwrite < 0 ) {
          invoicedOverwrite = 0;
        }

        if( ( invoicedOverwrite != 0 ) && ( grossSumNetto != 0 ) ) {
          // Converts the amount to a percentage of Fee: 2000 against a Fee of 10000 gives 20%. A
          // zero Fee leaves the percentage at 0 instead of dividing by zero.
          alreadyInvoicedPercent = invoicedOverwrite / ( grossSumNetto / 100.0 );
        }

        // Stellen wir sicher, dass Das AlreadyInvoicedPercent nicht negativ sein kann.
        if( alreadyInvoicedPercent < 0 ) {
          state.setValue( "AlreadyInvoicedPercent", 0 );
          alreadyInvoicedPercent = 0;
        }

        // Stellen wir sicher, dass BilledPercent nicht mehr betraegt als State
        if( statePercent > alreadyInvoicedPercent ) {
          // Only the completion not yet invoiced is billed: State 40 minus 20 already invoiced
          // gives 20. If already invoiced reaches State, it is capped to State and billedPercent
          // stays 0.
          billedPercent = statePercent - alreadyInvoicedPercent;
        } else {
          state.setValue( "AlreadyInvoicedPercent", statePercent );
          alreadyInvoicedPercent = statePercent;
        }

        if( billedPercent != 0 ) {
          percent = billedPercent / 100.0;
        }

        state.setValue( "InvoicedOverwrite", invoicedOverwrite );
        state.setValue( "AlreadyInvoicedPercent", alreadyInvoicedPercent );
        state.setValue( "BilledPercent", billedPercent );
        // Performed and AdditionalPerformed are the billed share of Fee and AdditionalCosts, e.g.
        // 10000 times 0.2 gives 2000.
        state.setValue( "Performed", grossSumNetto * percent );
        state.setValue( "AdditionalPerformed", grossSumNettoAdditionalCosts * percent );
        state.setValue( "AlreadyInvoiced", fullInvoiceAmount * ( alreadyInvoicedPercent / 100.0 ) );

      }
    } else if( e.getActionCommand().equals( "OnChange_InvoicedOverwrite" ) ) {
      // This branch tests the same command as the one above, so it is never reached.
      if( ( state.getChangeState() != ChangeState.New ) &&
          ( state.getChangeState() != ChangeState.NeedInsert ) ) {
        double billedPercent = 0;
        double percent = 0;
        double alreadyInvoicedPercent = 0;

        double netSum = state.doubleValue( "Fee" );
        double netAdditionalCostsSum = state.doubleValue( "AdditionalCosts" );
        double statePercent = state.doubleValue( "State" );
        double fullInvoiceAmount = state.doubleValue( "ProvidedPerformance" );
        double invoicedOverwrite = state.doubleValue( "InvoicedOverwrite" );
        if( ( fullInvoiceAmount * ( statePercent / 100.0 ) ) < invoicedOverwrite ) {
          invoicedOverwrite = fullInvoiceAmount * ( statePercent / 100.0 );
        } else if( invoicedOverwrite < 0 ) {
          invoicedOverwrite = 0;
        }

        if( ( invoicedOverwrite != 0 ) && ( netSum != 0 ) ) {
          alreadyInvoicedPercent = invoicedOverwrite / ( netSum / 100.0 );
        }

        // Stellen wir sicher, dass Das AlreadyInvoicedPercent nicht negativ sein kann.
        if( alreadyInvoicedPercent < 0 ) {
          state.setValue( "AlreadyInvoicedPercent", 0 );
          alreadyInvoicedPercent = 0;
        }

        // Stellen wir sicher, dass BilledPercent nicht mehr betraegt als State
        if( statePercent > alreadyInvoicedPercent ) {
          billedPercent = statePercent - alreadyInvoicedPercent;
        } else {
          state.setValue( "AlreadyInvoicedPercent", statePercent );
          alreadyInvoicedPercent = statePercent;
        }

        if( billedPercent != 0 ) {
          percent = billedPercent / 100.0;
        }

        state.setValue( "InvoicedOverwrite", invoicedOverwrite );
        state.setValue( "AlreadyInvoicedPercent", alreadyInvoicedPercent );
        state.setValue( "BilledPercent", billedPercent );
        state.setValue( "Performed", netSum * percent );
        state.setValue( "AdditionalPerformed", netAdditionalCostsSum * percent );
        state.setValue( "AlreadyInvoiced", fullInvoiceAmount * ( alreadyInvoicedPercent / 100.0 ) );
      }
    } else if( e.getActionCommand().equals( "OnChange_InvoicedOverwritePercent" ) ) {
      if( ( state.getChangeState() != ChangeState.New ) &&
          ( state.getChangeState() != ChangeState.NeedInsert ) ) {
        String sumNetFieldName = "";
        String provideFieldName = "";
        // HOAI projects take the billed base from Fee and the invoiced base from
        // ProvidedPerformance; all other projects use FullAmount for both.
        if( application.hasModule( HOAIModule.MODULE_NAME ) &&
            HOAIUtils.isHOAIProject( application, state.followLink( "Project", false ) ) ) {
          sumNetFieldName = "ProvidedPerformance";
          provideFieldName = "Fee";
        } else {
          sumNetFieldName = "FullAmount";
          provideFieldName = sumNetFieldName;
        }

        double billedPercent = 0;
        double percent = 0;

        double netSum = state.doubleValue( provideFieldName );
        double netAdditionalCostsSum = state.doubleValue( "AdditionalCosts" );

        double statePercent = state.doubleValue( "State" );
        double invoicedOverwritePercent = state.doubleValue( "InvoicedOverwritePercent" );
        double sumNet = state.doubleValue( sumNetFieldName );

        // Here the user enters the invoiced percentage directly, so no conversion from an amount
        // is needed.
        double alreadyInvoicedPercent = invoicedOverwritePercent;

        // Stellen wir sicher, dass Das AlreadyInvoicedPercent nicht negativ sein kann.
        if( alreadyInvoicedPercent < 0 ) {
          state.setValue( "AlreadyInvoicedPercent", 0 );
          alreadyInvoicedPercent = 0;
        }

        // Stellen wir sicher, dass BilledPercent nicht mehr betraegt als State
        if( statePercent > alreadyInvoicedPercent ) {
          billedPercent = statePercent - alreadyInvoicedPercent;
        } else {
          state.setValue( "AlreadyInvoicedPercent", statePercent );
          alreadyInvoicedPercent = statePercent;
        }

        if( billedPercent != 0 ) {
          percent = billedPercent / 100.0;
        }

        double grossSumNetOnly = netSum * percent;
        double grossSumNetAdditionalOnly = netAdditionalCostsSum * percent;

        state.setValue( "BilledPercent", billedPercent );
        state.setValue( "Performed", grossSumNetOnly );
        state.setValue( "AdditionalPerformed", grossSumNetAdditionalOnly );
        state.setValue( "AlreadyInvoicedPercent", alreadyInvoicedPercent );
        // Writes back the clamped value so the entered percentage never exceeds State and is never
        // negative.
        state.setValue( "InvoicedOverwritePercent", alreadyInvoicedPercent );
        state.setValue( "AlreadyInvoiced", sumNet * ( alreadyInvoicedPercent / 100.0 ) );
      }
    }

  }

  /**
   * Runs the derived completion calculation first, then collects generic, project and number
   * checks into one validity; returns false and stores the validity if any check fails.
   */
  protected boolean valid( Document document ) {

    Application application = document.getApplication();

    // Must run before validation so the checks see the recalculated State or TimeToCompletion.
    calculateStateAndRest( document );

    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( document );

    acceptChange( document );

    if( validity == null ) {
      validity = document.getValidity();
    } else {
      validity.add( document.getValidity() );
    }

    DocumentLink projectLink = document.documentLinkValue( "Project" );

    Document stateProject = null;

    if( projectLink != null ) {

      try {
        stateProject = application.getDocument( projectLink );
      } catch( DatastoreException ex ) {
        application.handleException( ex );
      } catch( AccessException ex ) {
        application.handleException( ex );
      }

      // Prüfen, ob man das überhaupt darf!
      if( stateProject != null ) {
        Value active = stateProject.getValue( "Active" );
        Value passive = new Value( ProjectActivity.PASSIVE.toString() );
        // Only flagged when no earlier error exists; otherwise the passive project check is
        // skipped.
        if( active.compareTo( (byte)0, passive ) && ( validity == null ) ) {
          validity = new DocumentValidity( document, (byte)2, null );
          validity.invalidateField( "Project", (byte)2,
              "Project states entries can only be created for non-passive projects" );
        }
      }

      // bereits abgerechnete Stand-Eintraege bleiben bestehen
      if( application.hasModule( HOAIModule.MODULE_NAME ) ) {
        try {
          Document project = application.getDocument( projectLink );

          ValueList states = project.collectionValue( "States" );
          double highestBilledState = 0;
          for( Value statesValueLink : states ) {
            Document stateDoc = application.load( statesValueLink.documentLinkValue() );
            if( stateDoc.booleanValue( "Billed" ) && ( highestBilledState < stateDoc.doubleValue( "State" ) ) ) {
              highestBilledState = stateDoc.doubleValue( "State" );
            }
          }

          if( document.doubleValue( "State" ) < highestBilledState ) {
            // This replaces any validity collected so far, so only this field error is reported.
            validity = new DocumentValidity( document, (byte)2, null );
            validity.invalidateField( "State", (byte)2,
                "Completion value below the invoiced completions" );
          }

        } catch( DataNotFoundException e ) {
          application.log( e );
        } catch( AccessException e ) {
          application.log( e );
        }

      }
    }

    // Eindeutigkeit der Nummer
    if( ( document.hasValue( "Number" ) ) && !document.getValue( "Number" ).isNull() ) {
      Query query = new Query();
      // Runs without access control so numbers held by states the user cannot see still count as
      // duplicates.
      query.setAccessControl( false );
      query.setDocumentType( "State" );
      query.addQueryExpression(
          new QueryExpression( "Number", (byte)0, document.getValue( "Number" ) ) );
      // Excludes the document itself, so re-validating an unchanged number does not conflict.
      query.addQueryExpression(
          new QueryExpression( "ID", (byte)1, document.getValue( "ID" ) ) );
      CollectionDocument result = application.performQuery( query );
      if( result.getDocumentCount() > 0 ) {
        if( validity == null ) {
          validity = new DocumentValidity( document, (byte)0, null );
        }
        validity.invalidateField(
            "Number", (byte)2, application.getCaption(
                "Validity",
                "The number chosen for this state is already being used by another state" ) );
      }
    }

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }

  /**
   * Holds no checks yet and always returns true.
   */
  protected boolean acceptChange( Document state ) {

    DocumentValidity validity = null;

    if( validity != null ) {
      state.setValidity( validity );
      return false;
    } else {
      return true;
    }

  }

  /**
   * Derives State from TimeToCompletion or the reverse, using hours booked on the project's jobs
   * before the report date. Any error is logged and leaves the values unchanged.
   */
  private void calculateStateAndRest( final Document stateDoc ) {

    if( !stateDoc.hasValue( "TimeToCompletion" ) ) {
      return;
    }

    if( stateDoc.getValue( "ReportDate" ).isNull() ) {
      return;
    }

    if( stateDoc.getValue( "Project" ).isNull() ) {
      return;
    }

    // Nothing to derive if both the completion and the remaining time are empty.
    if( stateDoc.getValue( "State" ).isNull() &&
        stateDoc.getValue( "TimeToCompletion" ).isNull() ) {
      return;
    }

    final Application application = stateDoc.getApplication();

    try {

      final Document project = stateDoc.followLink( "Project", false );

      if( project == null ) {
        return;
      } else {
        final DateTime date = stateDoc.dateValue( "ReportDate" );
        final Projectile projectile = (Projectile)application.getComponentOfType(
            Projectile.class );

        boolean restChanged = false;
        boolean stateChanged = false;

        // For stored documents the saved copy is reloaded to learn which of the two fields the
        // user changed; new documents treat both as changed.
        if( stateDoc.getState() != 0 ) {
          Document olddocument = new Document( stateDoc );
          olddocument.cloneFrom( stateDoc, true, false, false );
          olddocument.reload();
          restChanged = olddocument.getValue( "TimeToCompletion" )
              .compareTo( (byte)1,
                  stateDoc.getValue( "TimeToCompletion" ) );
          stateChanged = olddocument.getValue( "State" )
              .compareTo( (byte)1, stateDoc.getValue( "State" ) );
        } else {
          restChanged = true;
          stateChanged = true;
        }

        if( restChanged || stateChanged ) {
          double sumTracked = 0;
          final Project projectUtil = new Project( project );
          final CollectionDocument jobs = projectUtil.getJobs( true, false, false );

          final Vector<DocumentLink> jobLinks = new Vector<DocumentLink>();
          for( int i = 0; i < jobs.getDocumentCount(); i++ ) {
            jobLinks.add( jobs.getDocument( i ).createDocumentLink() );
          }

          final Query q = new Query();
          q.setAccessControl( false );
          q.setType( DocumentType.TIME_BIT );
          // Only time bookings strictly before the report date count as tracked effort.
          q.add( "Date", "<", new Value( date ) );
          q.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Job" ) );
          q.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Time" ) );

          final CollectionDocument tts = projectile.bulkLoad(
              q, projectile.getQueryPackages( "Job", "=", jobLinks ) );
          for( final Document tt : tts ) {
            sumTracked += tt.doubleValue( "Time" );
          }

          // A changed remaining time takes precedence: 30 tracked and 70 remaining give State 30 /
          // (30 + 70) * 100 = 30. A zero or negative rest leaves State untouched.
          if( restChanged && !stateDoc.getValue( "TimeToCompletion" ).isNull() ) {
            final double rest = stateDoc.doubleValue(
                "TimeToCompletion" );
            if( rest > 0 ) {
              final double state = ( sumTracked / ( sumTracked + rest ) ) * 100;
              stateDoc.setValue( "State", state );
            }
          } else if( !stateDoc.getValue( "State" ).isNull() ) {
            double state = stateDoc.doubleValue( "State" );

            if( state > 0 ) {

              // Completion above 100 is treated as 100, which makes the remaining time zero.
              if( state > 100 ) {
                state = 100.0;
              }

              // Projects total effort from tracked hours: 30 hours at 40% gives 75 total, so 45
              // remain after subtracting the tracked hours.
              double rest = sumTracked / state * 100.0;

              // auf sechs Nachkommastellen runden
              rest = Value.round( rest, 6 );

              rest -= sumTracked;
              stateDoc.setValue( "TimeToCompletion", rest );
            }
          }
        }
      }
    } catch( final Exception ex ) {
      application.log( ex );
    }

  }

  /**
   * Triggers a project recalculation through the shared computation cache; errors are logged,
   * never rethrown.
   */
  private void refreshProject( final Document stateDoc ) {

    if( !stateDoc.hasValue( "TimeToCompletion" ) ) {
      return;
    }

    final Application application = stateDoc.getApplication();

    try {

      final Document project = stateDoc.followLink( "Project", false );

      if( project == null ) {
        return;
      } else {
        final Projectile projectile = (Projectile)application.getComponentOfType(
            Projectile.class );

        final ComputationCache recalculateCache = projectile.getComputationCache();
        final Project projectUtil = new Project( project );
        projectUtil.hasChanged( false, false, recalculateCache, false, true );

      }
    } catch( final Exception ex ) {
      application.log( ex );
    }

  }

}
