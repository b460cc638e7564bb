package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.password.PasswordManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.util.DateTime;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.entity.entities.Employees;
import de.norvovex.modules.teamAssignment.TeamAssignmentUtils;
import de.norvovex.project.Employee;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * <p>
 * Backend listener of the Employee class. The class only serves to give some more structure to getting actions from the
 * template.
 * </p>
 */
public class BackendListener_Employee
  implements
    ExtendedActionListener
{


  /**
   * Set on each call to valid() and used by later callers of this listener; it is never cleared,
   * so it keeps the application of the last validated document.
   */
  Application application;


  /* (non-Javadoc)
   * @see com.infodesire.v20.application.ExtendedActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed( ActionEvent e )
    throws
      Exception
  {
    Document document = (Document) e.getSource();

    // All commands are handled through one event; the source is always expected to be the employee
    // document.
    if ( e.getActionCommand().equals( "AfterCreate" ) ) {
      Application application = document.getApplication();

      // A copy made to be duplicated keeps its status; only a truly new employee starts as
      // "Fixed", which the default role's preset may change below.
      if ( !document.getProperty( "Status", "CopyToDuplicate", new Value( "0" ) ).booleanValue() ) {
        document.setValue( "Status", new Value( "Fixed", (byte) 0 ) );
      }
      document.setValue( "DateEntry", new Value( application.now() ) );

      Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

      ConfigDocument config = projectile.getConfig();
      String country = config.getCountry();
      String branch = config.getFiliale();
      String language = config.getLanguage();
      String locale = config.getLocale();

      if ( branch != null ) {
        document.setValue( "Filiale", branch );
      }

      if ( country != null ) {
        document.setValue( "Country", country );
      }

      if ( language != null ) {
        document.setValue( "Language", language );
      }

      // When the configuration sets no locale, German is used, so Locale is never left empty.
      if ( locale != null ) {
        document.setValue( "Locale", locale );
      }
      else {
        document.setValue( "Locale", Locale.GERMAN.toString() );
      }

      document.setValue( "DefaultRole", projectile.getSettings().getDefaultRole() );

      /*
       * set status preset by the default role of the current user
       */
      Document user = projectile.getUser();
      if ( user != null && !user.getValue( "DefaultRole" ).isNull() ) {
        DocumentLink groupLink = user.documentLinkValue( "DefaultRole" );
        // The default role is loaded without access control, so the preset still applies when the
        // current user cannot read the role; access errors are ignored on purpose.
        groupLink.setAccessControl( false );
        try {
          Document group = application.getDocument( groupLink );
          if ( group != null ) {
            if ( group.hasValue( "PresetStatus" ) && !group.getValue( "PresetStatus" ).isNull() ) {
              document.setValue( "Status", group.getValue( "PresetStatus" ) );
            }
          }
        }
        catch ( DatastoreException ex ) {
          application.log( ex );
        }
        catch ( AccessException ex ) {
          // ignore
        }
      }
    }


    else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
      // The login is made lowercase first, so the duplicate-login queries in valid() compare the
      // stored form.
      checkLoginCaseSensitivity( document );
      valid( document );
    }


    else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
      acceptChange( document );
    }


    else if ( e.getActionCommand().equals( "AfterInsert" ) ) {
      boolean force = true;
      // The force flag means the rights user is created even though the employee was only just
      // inserted.
      if ( !Employee.DISABLE_EMPLOYEE_RIGHTS ) {
        Employee.updateRightsUser( document, force );
      }
      Employee.removeUserPrefs( document );
    }


    else if ( e.getActionCommand().equals( "BeforeUpdate" ) || e.getActionCommand().equals( "BeforeInsert" ) ) {
      checkLoginCaseSensitivity( document );

      Application application = document.getApplication();
      Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

      // If this variable is set to true, it is allowed to set an
      // employee active and set the extra-date for this employee,
      // too.
      boolean allowActiveUserWithExtraDate = false;
      Document config = projectile.getCustomization( "Projectile" );
      if ( config != null ) {
        if ( config.hasValue( "AllowActiveUserWithExtraDate" ) ) {
          allowActiveUserWithExtraDate = config.booleanValue( "AllowActiveUserWithExtraDate" );
        }
      }

      // Update groups
      if ( document.hasValue( "Unit" ) ) {
        Employee.updateGroups( application, document.collectionValue( "Unit" ), document );
      }

      // Save old Employee
      Document oldEmployee = new Document( document, true, false );
      oldEmployee.setNotifyOn( false );

      // Creates a copy of a persistent Employee (new situation)
      if ( document.getChangeState().isPersistent() ) {
        oldEmployee.setNotifyOn( false );
        try {
          oldEmployee.reload();
          // The old state is kept with the application for AfterInsert/AfterUpdate to compare
          // units, capacity and creditor, and it is removed again there. If reloading fails, the
          // save handling stops here.
          application.putData( document, oldEmployee );
        }
        catch ( DatastoreException ex ) {
          application.handleException( ex );
          return;
        }
      }

      // If the option is deactivated, it is not allowed to set a user
      // active and set an Extra-Date.
      // So, if this happens, deactivate the user.
      if ( !allowActiveUserWithExtraDate && document.hasValue( "Extradate" ) ) {
        if ( !document.getValue( "Extradate" ).isNull() ) {
          document.setValue( "Active", new Value( false ) );

          AccessManager accessManager = application.getAccessManager();
          String clientId = document.getClientId();
          String userName = document.stringValue( "Employee" );

          try {
            accessManager.setUserActive( clientId, userName, false );
          }
          catch ( DatastoreException ex ) {
            application.log( ex );
          }
        }
      }

      // Skills
      if ( document.getProperty( "Function", "Collection" ) == null ) {
        ValueList skills = new ValueListImpl( application );
        skills = document.collectionValue( "Skills" );
        if ( skills.size() > 0 ) {
          DocumentLink firstSkill = skills.get( 0 ).documentLinkValue();
          try {
            String skillName = Links.getFirstKey( application, firstSkill );
            if ( document.getValue( "Function" ).isNull() ) {
              document.setValue( "Function", skillName );
            }
            else if ( !document.stringValue( "Function" ).equals( skillName ) ) {
              document.setValue( "Function", skillName );
            }
          }
          catch ( DataNotFoundException ex ) {
            application.log( ex );
          }
        }
      }

      // Restriction date was reseted
      if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
        DocumentTemplate supplement = application.getTemplate( "ProjectSupplement" );
        if ( supplement != null ) {
          // When a restriction date is cleared, a warning is shown if supplements still end on the
          // old date; the update is not stopped.
          if ( document.getValue( "TrackingRestriction" ).isNull() && oldEmployee != null
            && !oldEmployee.getValue( "TrackingRestriction" ).isNull() ) {

            Query query = Query.create( false, "ProjectSupplement" );
            query.add( "Employee", "=", new Value( document.createDocumentLink() ) );
            query.add( "End", "=", oldEmployee.getValue( "TrackingRestriction" ) );
            CollectionDocument supplements = application.performQuery( query );
            if ( supplements.getDocumentCount() > 0 ) {

              View view = application.getViewManager().getViewForDocument( document.createDocumentLink() );
              if ( view != null ) {
                view.showDialog( new ViewDialog( (byte) 1, application.getCaption(
                  "Application",
                  "Resetting the restriction date will overwrite existing project supplement for employee" ),
                  null ) );
              }
            }
          }
        }
      }

      // This runs last, so occupations added to Skills here do not reach the Function update above
      // in the same save.
      updateOccupationSkillLevels( document, application );
    }


    else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
      Application application = document.getApplication();
      Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
      // The user is removed before the clipboards are deleted, and a clipboard that fails to
      // delete does not stop the others.
      projectile.removeUser( document );

      // Delete the personal clipboards of the employee
      Datastore settingsDatastore = application.getDatastore( "Settings" );
      Query query = new Query();
      // Clipboards belonging to other users must be found as well, so access control is turned off
      // for this query.
      query.setAccessControl( false );
      query.setDocumentType( "PersonalClipboard" );
      query.addQueryExpression( new QueryExpression( "Employee", (byte) 0, document.getValue( "Employee" ) ) );
      CollectionDocument employeeClipboards = settingsDatastore.query( query );
      for ( int i = 0; i < employeeClipboards.getDocumentCount(); i++ ) {
        Document clipboardDoc = employeeClipboards.getDocument( i );
        try {
          clipboardDoc.delete( "Shredder" );
        }
        catch ( DatastoreException ex ) {
          application.handleException( ex );
        }
        catch ( AccessException ex ) {
          application.handleException( ex );
        }
      }
    }
    // This is an independent if and not an else-if, so AfterInsert runs both its rights block
    // above and this block.
    if ( e.getActionCommand().equals( "AfterInsert" ) || e.getActionCommand().equals( "AfterUpdate" ) ) {
      Application application = document.getApplication();
      // For inserts there is normally no old state here, so every unit counts as new and the
      // capacity and creditor steps are skipped.
      Document oldEmployee = (Document) application.getData( document );
      application.removeData( document );

      // If MainUnit was changed
      if ( !document.getValue( "MainUnit" ).isNull() ) {
        Value mainUnit = document.getValue( "MainUnit" );
        ValueList units = document.collectionValue( "Unit" );
        // The main unit is always added to the units, and that change is also seen by the member
        // sync below.
        if ( !units.contains( mainUnit ) ) {
          units.add( mainUnit );
          document.setValue( "Unit", units );

          View view = application.getViewManager().getViewForDocument( document.createDocumentLink() );
          if ( view != null ) {
            view.showDialog( new ViewDialog( (byte) 1,
              application.getCaption( "System", "Employee has been added to unit:" ) + " "
                + application.getCaption( mainUnit.documentLinkValue() ),
              null ) );
          }
        }
      }

      if ( document.hasValue( "Unit" ) ) {
        ValueList units = document.collectionValue( "Unit" );
        ValueList oldUnits = new ValueListImpl( application );
        if ( oldEmployee != null ) {
          oldUnits = oldEmployee.collectionValue( "Unit" );
        }

        // Add new user to newly selected units
        for ( int i = 0; i < units.size(); i++ ) {
          if ( !oldUnits.contains( units.get( i ) ) ) {
            DocumentLink unitLink = units.get( i ).documentLinkValue();
            unitLink.setAccessControl( false );
            try {
              Document unit = application.getDocument( unitLink, true );
              if ( unit.hasValue( "UnitMembers" ) && unit.hasValue( "UnitManagers" ) ) {
                // An employee who already manages the unit is not added again as a member.
                if ( !unit.collectionValue( "UnitMembers" ).contains( new Value( new DocumentLink( document ) ) )
                  && !unit.collectionValue( "UnitManagers" ).contains( new Value( new DocumentLink( document ) ) ) ) {

                  unit.collectionValue( "UnitMembers" ).add( new Value( new DocumentLink( document ) ) );
                  // save unit.
                  unit.save( true );
                }
              }
            }
            catch ( Exception ex ) {
              application.log( ex );
            }
          }
        }

        // Remove user from unselected units
        for ( int i = 0; i < oldUnits.size(); i++ ) {
          if ( !units.contains( oldUnits.get( i ) ) ) {
            DocumentLink unitLink = oldUnits.get( i ).documentLinkValue();
            unitLink.setAccessControl( false );
            try {
              Document unit = application.getDocument( unitLink, true );
              ValueList members = unit.collectionValue( "UnitMembers" );
              ValueList managers = unit.collectionValue( "UnitManagers" );
              boolean hasRemoved = false;
              // The employee is removed as both manager and member, and the unit is saved only if
              // something changed.
              if ( managers.getIndex( new Value( new DocumentLink( document ) ) ) != -1 ) {
                managers.remove( managers.getIndex( new Value( new DocumentLink( document ) ) ) );
                hasRemoved = true;
              }
              if ( members.getIndex( new Value( new DocumentLink( document ) ) ) != -1 ) {
                members.remove( members.getIndex( new Value( new DocumentLink( document ) ) ) );
                hasRemoved = true;
              }

              if ( hasRemoved ) {
                // save unit.
                unit.save( true );
              }
            }
            catch ( Exception ex ) {
              application.log( ex );
            }
          }
        }
      }

      // handle extended pooling
      if ( oldEmployee != null ) {
        // A change in MaxCapability causes capacities to be summed again, except for abstract
        // statuses.
        if ( oldEmployee.getValue( "MaxCapability" ).compareTo( (byte) 1,
          document.getValue( "MaxCapability" ) ) && !document.getValue( "Status" ).isNull() ) {
          if ( !Employees.isAbstract( document.stringValue( "Status" ) ) ) {
            TeamAssignmentUtils.sumCapacity( application, document, new HashSet<DocumentLink>() );
          }
        }

        if ( document.hasValue( "Creditor" ) ) {
          Value inheritToTravels = document.getProperty( "Creditor", "InheritToTravels" );
          if ( inheritToTravels != null ) {
            // The new creditor is copied onto travels only when it changed and the creditor
            // field's InheritToTravels property is true.
            if ( oldEmployee.getValue( "Creditor" ).compareTo( (byte) 1,
              document.getValue( "Creditor" ) ) ) {
              if ( !inheritToTravels.isNull() && inheritToTravels.booleanValue() ) {
                Query query = Query.create( false, "Travel" );
                query.add( "Employee", "=", new Value( document.createDocumentLink() ) );
                CollectionDocument travels = application.performQuery( query );
                for ( Document travel : travels ) {
                  try {
                    if ( travel.hasValue( "Creditor" ) ) {
                      travel.setValue( "Creditor", document.getValue( "Creditor" ) );
                      travel.save( true, false );
                    }
                  }
                  catch ( Exception ex ) {
                    application.log( ex );
                  }
                }
              }
            }
          }
        }
      }
    }


    else if ( e.getActionCommand().equals( "OnChange_Unit" ) ) {
      if ( document.hasValue( "Currency" ) ) {
        Application application = document.getApplication();
        ValueList units = document.collectionValue( "Unit" );
        if ( units.size() > 0 ) {
          try {
            // Only the first unit decides the currency; errors are logged and the value stays as
            // it was.
            DocumentLink ul = units.get( 0 ).documentLinkValue();
            ul.setAccessControl( false );
            Document unit = application.getDocument( ul );
            if ( unit != null ) {
              if ( unit.hasValue( "Currency" ) && !unit.getValue( "Currency" ).isNull() ) {
                document.setValue( "Currency", unit.getValue( "Currency" ) );
              }
            }
          }
          catch ( Exception ex ) {
            application.log( ex );
          }
        }

      }
    }


    else if ( e.getActionCommand().equals( "OnChange_TenureCorrection" ) ) {
      document.recalculateFigure( "TenureMonthsTrackedEmployee", new FigureAgeDefinition( 0D ), true, true, true );
    }


    else if ( e.getActionCommand().equals( "OnChange_Active" ) ) {
      // Activating turns time tracking on. Deactivating in the web client may show a list of the
      // projects, managed units, jobs and delegations still linked to the employee.
      if ( document.booleanValue( "Active" ) ) {
        document.setValue( "TrackesTime", true );
      }
      else {
        Application application = document.getApplication();
        if ( application instanceof ServletApplication ) {
          // we are not on the backend --> show dialog

          ProjectileDefault projectileDefault = ProjectileImpl.getInstance( application ).getDefault();
          if ( projectileDefault.showEmployeeDeactivationDialog() ) {

            DocumentLink employeeLink = document.createDocumentLink();

            // load collections of all processes of the emplyoee that will be
            // affected by the emplyoee deactivation:
            CollectionDocument projects = new CollectionDocument( application );
            CollectionDocument units = new CollectionDocument( application );
            CollectionDocument jobs = new CollectionDocument( application );
            CollectionDocument delegations = new CollectionDocument( application );

            // check if employee is linked to active projects:
            ProjectWorkflowConfig projectWorkflowConfig =
              (ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
            Collection<?> activeStates = projectWorkflowConfig.getActiveStates();
            // With no active workflow states, the project query is skipped and the project list
            // stays empty.
            if ( activeStates.size() > 0 ) {
              QueryExpression[] stateExp = new QueryExpression[activeStates.size()];
              int index = 0;
              for ( Object activeState : activeStates ) {
                stateExp[index++] = Query.exp( "Active", "=", (Value) activeState );
              }

              Query query = Query.create( false, "Project" );
              query.add( new QueryExpression( false, stateExp ) );
              query.add( Query.exp( "ProjectManagers", "CONTAINS", new Value( employeeLink ) ) );
              projects = application.perform( query );
            }

            // check if employee is linked to units as manager:
            Query query = Query.create( false, "Unit" );
            query.add( Query.exp( "UnitManagers", "CONTAINS", new Value( employeeLink ) ) );
            units = application.perform( query );

            // check if employee is associated with open jobs:
            query = Query.create( false, "Job" );
            query.add( Query.exp( "Employee", "=", new Value( employeeLink ) ) );
            query.add( Query.exp( "Closed", "=", new Value( (byte) 4 ) ) );
            jobs = application.perform( query );

            // check if employee is associated with open delegations
            query = Query.create( false, "Delegation" );
            query.add( Query.exp( "Delegates", "CONTAINS", new Value( employeeLink ) ) );
            delegations = application.perform( query );

            // show notification dialog
            // when at least one affected process is found:
            if ( projects.getDocumentCount() > 0 || units.getDocumentCount() > 0 || jobs.getDocumentCount() > 0
              || delegations.getDocumentCount() > 0 ) {

              Document dialog = new Document( application );
              dialog.setProperty( "ShowSave", "0" );
              dialog.setProperty( "ShowCopy", "0" );
              dialog.setProperty( "ShowValidate", "0" );
              dialog.setProperty( "ShowProperties", "0" );
              dialog.setProperty( "ShowExternalUrl", "0" );
              dialog.setProperty( "ShowNavigator", "0" );

              String fieldName = "Projects";
              dialog.addValue( fieldName, (byte) 7 );
              dialog.setProperty( fieldName, "Type", "COLLECTION" );
              dialog.setProperty( fieldName, "ShowListTag", "1" );
              dialog.setProperty( fieldName, "Enabled", "0" );
              dialog.setProperty( fieldName, "Caption", "Projectmanager" );
              dialog.setValue( fieldName, projects.getCollection() );

              fieldName = "Units";
              dialog.addValue( fieldName, (byte) 7 );
              dialog.setProperty( fieldName, "Type", "COLLECTION" );
              dialog.setProperty( fieldName, "ShowListTag", "1" );
              dialog.setProperty( fieldName, "Enabled", "0" );
              dialog.setProperty( fieldName, "Caption", "UnitManager" );
              dialog.setValue( fieldName, units.getCollection() );

              fieldName = "Jobs";
              dialog.addValue( fieldName, (byte) 7 );
              dialog.setProperty( fieldName, "Type", "COLLECTION" );
              dialog.setProperty( fieldName, "ShowListTag", "1" );
              dialog.setProperty( fieldName, "Enabled", "0" );
              dialog.setValue( fieldName, jobs.getCollection() );

              fieldName = "Delegations";
              dialog.addValue( fieldName, (byte) 7 );
              dialog.setProperty( fieldName, "Type", "COLLECTION" );
              dialog.setProperty( fieldName, "ShowListTag", "1" );
              dialog.setProperty( fieldName, "Enabled", "0" );
              dialog.setProperty( fieldName, "Caption", Loc.name( 2, "Delegation" ).toString( application ) );
              dialog.setValue( fieldName, delegations.getCollection() );

              application.show( dialog );

              application.getCurrentView().showInfo(
                Phrase.of( Loc.name( "Running processes" ), document.getDisplayName() ) );
            }
          }
        }
      }
    }
  }


  /**
   * Invalidates a given field in the given document
   *
   * @param document
   * @param fieldName
   * @param message
   */
  private void invalidateMailerField( Document document, String fieldName, String message )
  {
    // Only called from valid(), after validity has been set by the validator there; the null check
    // covers the case where the validator gave no messages.
    if ( validity == null ) {
      validity = new DocumentValidity( document, (byte) 2, null );
    }
    validity.invalidateField( fieldName, (byte) 2, message );
  }


  /**
   * Checks if a document is valid or not.
   *
   * @param document
   * @return
   */
  protected boolean valid( Document document )
  {
    application = document.getApplication();
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

    DocumentValidator validator = new DocumentValidator();

    // This overwrites any earlier result, so every later check must either create validity or add
    // to it, never assume it is empty.
    validity = validator.validate( document );

    boolean active = document.booleanValue( "Active" );

    int maxUser = projectile.getAmountLicenses();
    // Test if number of allowed users is exceeded
    // If 0, number of user aren't checked
    if ( maxUser > 0 && active ) {
      Query query = Query.create( false, "Employee" );
      // All clients are counted, because the licence limit covers the whole installation and not
      // only the current client.
      query.setClientAccess( AllClients.ALL_CLIENTS );
      query.add( Query.exp( "Active", "=", new Value( true ) ) );
      ValueList employees = application.perform( query ).getCollection();
      Value currentEmployee = new Value( new DocumentLink( document ) );
      // Example: with 10 active employees in all clients and this one already among them, the
      // count drops to 9, then rises back to 10 if the document is still active, so saving an
      // active employee is never counted twice.
      int numberUser = employees.size();
      if ( employees.contains( currentEmployee ) ) {
        // Employee is already registered, so don't count twice.
        numberUser--;
      }
      if ( document.booleanValue( "Active" ) ) {
        numberUser++;
      }

      if ( numberUser > maxUser ) {
        if ( validity == null ) {
          validity = new DocumentValidity( document, (byte) 2, null );
        }
        validity.invalidateField(
          "Employee",
          (byte) 2,
          "The number of active users exceeds the number of user lincenses to this program" );

        // An employee over the limit is switched back to inactive as well as marked invalid, so
        // the stored value never exceeds the licences.
        if ( document.booleanValue( "Active" ) ) {
          document.setValue( "Active", false );
        }

      }
    }

    if ( !document.getValue( "Pop3Username" ).isNull() ) {
      boolean isValid = true;

      // Test if eMAIL - server data entered
      if ( document.getValue( "ImportUseDefault" ).booleanValue() ) {
        Document config = BsmMailer.getInstance().getConfig().getDocument();
        if ( config.getValue( "ExternalMailImportDefaultPop3Server" ).isNull() ) {
          invalidateMailerField( document, "ImportUseDefault", "The default configuration is not set" );
          isValid = false;
        }
      }
      else {
        if ( document.getValue( "Pop3Server" ).isNull() ) {
          invalidateMailerField( document, "Pop3Server", "Server-name must be set" );
          isValid = false;
        }
        if ( document.getValue( "Pop3Port" ).isNull() ) {
          invalidateMailerField( document, "Pop3Port", "Server-Port must be set" );
          isValid = false;
        }
      }

      if ( isValid ) {
        if ( document.getValue( "OnReceiption" ).isNull() ) {
          document.setValue( "OnReceiption", 0 );
        }
      }
    }


    // Check if login is already in use:
    Value login = document.getValue( "Login" );
    Value employee = document.getValue( "Employee" );
    Query query = Query.create( false, "Employee" );
    query.add( Query.exp( "Login", "=", login ) );
    query.add( Query.exp( "Employee", "!=", employee ) );

    int loginCount = application.perform( query ).getDocumentCount();
    if ( loginCount > 0 ) {
      if ( validity == null ) {
        validity = new DocumentValidity( document, (byte) 2, null );
      }
      validity.invalidateField(
        "Login",
        (byte) 2,
        "The chosen login is already in use by another user" );
    }

    // Check if user combination is already in use.
    query = Query.create( false, "User" );
    // Login and name are both searched in the rights store, so a clash on either one counts.
    query.add( Query.or( Query.exp( "Login", "=", login ), Query.exp( "Name", "=", employee ) ) );
    query.setDatastore( "Rights" );
    int count = application.perform( query ).getDocumentCount();

    boolean persitent = document.getChangeState().isPersistent();
    // A saved employee already has its own User entry, so one match is expected; a new one must
    // have none. For example, a persistent employee with count 1 passes, while a new one with
    // count 1 fails.
    if ( ( persitent && count > 1 ) || ( !persitent && count > 0 ) ) {
      LocalizedString message =
        new LocalizedString( "Error", "User '$0' is already registered", employee + " / " + login );
      if ( validity == null ) {
        validity = new DocumentValidity( document, (byte) 2, null );
      }
      validity.invalidateDocument( (byte) 2, message );
    }

    // Check if personnel number is already in use:
    // First check if Personnel number is mandatory.
    boolean checkPersonalNumber = false;
    try {
      Value property = null;
      // Numbers are only checked for uniqueness when the field carries an AutoNumber property; a
      // missing property or field ends up leaving the check off.
      property = document.getProperty( "PersonalNumber", "AutoNumber" );
      if ( J.notNull( property ) ) {
        checkPersonalNumber = true;
      }
    }
    catch ( NullPointerException ex ) {
      // nop
    }

    if ( checkPersonalNumber ) {
      Value personalNumber = document.getValue( "PersonalNumber" );
      query = Query.create( false, "Employee" );
      query.add( Query.exp( "PersonalNumber", "=", personalNumber ) );
      query.add( Query.exp( "Employee", "!=", employee ) );

      int numberCount = application.perform( query ).getDocumentCount();
      if ( numberCount > 0 ) {
        if ( validity == null ) {
          validity = new DocumentValidity( document, (byte) 2, null );
        }
        validity.invalidateField(
          "PersonalNumber",
          (byte) 2,
          "The chosen personnel number is already in use by another user" );
      }
    }

    // Check if personnel number is mandatory for internal employees:
    Document config = projectile.getCustomization( "Projectile" );
    if ( config != null ) {
      if ( config.hasValue( "CheckPersonalNumber" ) ) {
        // When the flag is on, a missing number is an error only for status "Fixed"; a given
        // number is checked for uniqueness unless the status is abstract.
        if ( config.booleanValue( "CheckPersonalNumber" ) && !document.getValue( "Status" ).isNull() ) {
          if ( document.getValue( "PersonalNumber" ).isNull() ) {
            if ( document.stringValue( "Status" ).equals( "Fixed" ) ) {
              if ( validity == null ) {
                validity = new DocumentValidity( document, (byte) 2, null );
              }
              validity.invalidateField(
                "PersonalNumber",
                (byte) 2,
                "For internal employees the personnel number must be set" );
            }
          }

          else {
            if ( !Employees.isAbstract( document.stringValue( "Status" ) ) ) {
              Value personalNumber = document.getValue( "PersonalNumber" );
              query = Query.create( false, "Employee" );
              query.add( Query.exp( "PersonalNumber", "=", personalNumber ) );
              query.add( Query.exp( "Employee", "!=", employee ) );

              int numberCount = application.perform( query ).getDocumentCount();
              if ( numberCount > 0 ) {
                if ( validity == null ) {
                  validity = new DocumentValidity( document, (byte) 2, null );
                }
                validity.invalidateField(
                  "PersonalNumber",
                  (byte) 2,
                  "The chosen personnel number is already in use by another user" );
              }
            }
          }
        }
      }
    }

    // Number of vacation days is unconvincing
    int vacationDays = 0;
    if ( document.getValue( "Holiday" ) != null ) {
      if ( !document.getValue( "Holiday" ).isNull() ) {
        vacationDays = document.intValue( "Holiday" );
        if ( vacationDays > 100 ) {
          if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 2, null );
          }
          validity.invalidateField(
            "Holiday",
            (byte) 2,
            "The number of holidays per year is implausible" );
        }
      }
    }

    // Test if the entered Email address is valid.
    String email = "";
    if ( document.getValue( "Email" ) != null ) {
      if ( !document.getValue( "Email" ).isNull() ) {
        email = document.stringValue( "Email" );
        // Blank addresses pass. Otherwise the address must contain '@' somewhere after the first
        // character, so "@x" and "abc" fail while "a@" passes.
        if ( !email.trim().equals( "" ) && ( email.indexOf( "@" ) < 0 || email.indexOf( "@" ) == 0 ) ) {
          // E-Mail address without '@' isn't valid
          // or the email starts with a '@', also invalid
          if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 2, null );
          }
          validity.invalidateField(
            "Email",
            (byte) 2,
            "The email address entered is not valid" );
        }
      }
    }

    // Number of overtime hours is unrealistic
    double overtimeHours = 0;
    if ( document.getValue( "Overtime" ) != null ) {
      if ( !document.getValue( "Overtime" ).isNull() ) {
        // The value is read as an int, so fractional hours are cut off before being compared with
        // 1000.
        overtimeHours = document.intValue( "Overtime" );
        if ( overtimeHours > 1000 ) {
          if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 2, null );
          }
          validity.invalidateField(
            "Overtime",
            (byte) 2,
            "The number of hours of overtime is implausible" );
        }
      }
    }

    // Test if employee have no working time
    double workTime = 0;
    if ( document.getValue( "WorkTime" ) != null ) {
      if ( !document.getValue( "WorkTime" ).isNull() ) {
        // Null or missing work time passes; only an explicit value of 0 or less is rejected.
        workTime = document.intValue( "WorkTime" );
        if ( workTime <= 0 ) {
          if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 2, null );
          }
          validity.invalidateField(
            "WorkTime",
            (byte) 2,
            "Work time of employee must be larger than 0" );
        }
      }
    }

    // check for duplicated name
    Value allowDuplicateName = document.getProperty( "AllowDuplicateName" );
    // Duplicate names are refused unless the template property explicitly allows them; only the
    // first match is named in the message.
    if ( allowDuplicateName == null || allowDuplicateName.booleanValue() == false ) {
      Value firstName = document.getValue( "FirstName" );
      Value name = document.getValue( "Name" );
      Query nameQuery = Query.create( false, "Employee" );
      nameQuery.add( Query.exp( "Name", "=", name ) );
      nameQuery.add( Query.exp( "FirstName", "=", firstName ) );
      nameQuery.add( Query.exp( "Employee", "!=", document.getValue( "Employee" ) ) );

      CollectionDocument result = application.performQuery( nameQuery );
      int numberCount = 0;
      numberCount = result.getDocumentCount();
      if ( numberCount > 0 ) {
        if ( validity == null ) {
          validity = new DocumentValidity( document, (byte) 2, null );
        }
        Document otherEmployeeDoc = result.getDocument( 0 );
        validity.invalidateField(
          "Name",
          (byte) 2,
          new LocalizedString(
            "Validity",
            "There already exists an employee using that name: $0",
            otherEmployeeDoc.getDisplayName( false ) ) );
      }
    }

    // Check if employees have at least one unit
    // Only if needed.
    if ( document.getProperty( "Unit", "Null" ) != null ) {
      String property = document.getProperty( "Unit", "Null" ).stringValue();
      // A value of "0" for the Unit "Null" property means the field is mandatory, so at least one
      // unit is required.
      if ( property.equals( "0" ) ) {
        ValueList units = document.collectionValue( "Unit" );
        if ( units.size() < 1 ) {
          if ( validity == null ) {
            validity = new DocumentValidity( document, (byte) 2, null );
          }
          else {
            validity.add( document.getValidity() );
          }
          validity.invalidateField(
            "Unit",
            (byte) 2,
            new LocalizedString( "Validity", "Field has to be set:" ) );
        }
      }
    }


    // check for conflicting session units:
    if ( application.hasModule( "MultiCurrency2" ) ) {

      // Check if user is placed in units with differing currencies:
      ValueList units = document.collectionValue( "Unit" );
      Value currency = null;

      // The first unit that has a currency sets the reference and is copied to the employee; any
      // later unit with a different currency makes the document invalid. A unit with no currency
      // is reported but does not set the reference.
      for ( int u = 0; u < units.size(); u++ ) {
        try {
          DocumentLink ul = units.get( u ).documentLinkValue();
          ul.setAccessControl( false );
          Document unitDoc = application.getDocument( ul );
          if ( unitDoc != null ) {

            if ( unitDoc.hasValue( "Currency" ) ) {
              if ( unitDoc.getValue( "Currency" ).isNull() ) {
                if ( validity == null ) {
                  validity = new DocumentValidity( document, (byte) 2, null );
                }
                else {
                  validity.add( document.getValidity() );
                }
                validity.invalidateField(
                  "Unit",
                  (byte) 2,
                  new LocalizedString(
                    "Validity",
                    "Currency missing in unit document $0: ",
                    unitDoc.getDisplayName() ) );
              }

              else if ( currency == null ) {
                currency = unitDoc.getValue( "Currency" );
                if ( document.hasValue( "Currency" ) ) {
                  document.setValue( "Currency", currency );
                }
              }

              else {
                // found another currency. new in units array.
                Value unitCurrency = unitDoc.getValue( "Currency" );
                if ( unitCurrency.compareTo( (byte) 1, currency ) ) {
                  // Error case: Currencies differ:
                  if ( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 2, null );
                  }
                  else {
                    validity.add( document.getValidity() );
                  }
                  validity.invalidateField(
                    "Unit",
                    (byte) 2,
                    new LocalizedString(
                      "Validity",
                      "Employee must not be placed in units with differing currencies" ) );
                }

              }
            }
            else {
              application.log( "Error: currency field miccing in unit template" );
            }
          }
        }
        catch ( Exception ex ) {
          application.log( ex );
        }
      }
    }


    // Check for consistency of exported period end and restriction date.
    if ( document.hasValue( "ExportedPeriodEnd" ) && !document.getValue( "ExportedPeriodEnd" ).isNull() ) {

      DateTime exportedEnd = document.dateValue( "ExportedPeriodEnd" );
      // The restriction date may not be empty or earlier than the exported period end, because
      // times up to that end have already been exported. This is registered at a lower level (1)
      // than the other checks.
      if ( document.getValue( "TrackingRestriction" ).isNull()
        || document.dateValue( "TrackingRestriction" ).compareTo( exportedEnd ) < 0 ) {

        if ( validity == null ) {
          validity = new DocumentValidity( document, (byte) 1, null );
        }
        else {
          validity.add( document.getValidity() );
        }
        validity.invalidateField(
          "TrackingRestriction",
          (byte) 1,
          new LocalizedString(
            "Validity",
            "Restriction date must not be set before end of period end, times have already been exported" ) );
      }
    }

    // The result is ignored, since the method always returns true; subclasses may override it.
    acceptChange( document );

    // Sums the messages
    if ( validity == null ) {
      validity = document.getValidity();
    }
    else {
      validity.add( document.getValidity() );
    }

    // If validity is not empty (!= null), set message and return false.
    if ( validity != null ) {
      document.setValidity( validity );
      return false;
    }
    else {
      // The user rights are only updated on success, and only for saved employees, and without
      // force; new employees receive theirs in AfterInsert.
      if ( document.getChangeState().isPersistent() ) {
        boolean force = false;
        Employee.updateRightsUser( document, force );
      }
      return true;
    }
  }


  /**
   * Holds the messages built up by valid(); it is never reset, so a second call starts from the
   * previous result, and invalidateMailerField() depends on it being set first.
   */
  DocumentValidity validity;


  /**
   * @param document
   * @return
   */
  protected boolean acceptChange( Document document )
  {
    return true;
  }


  /**
   * Chacks if the login is case sensitive or not
   *
   * @param document
   */
  protected void checkLoginCaseSensitivity( Document document )
  {
    boolean loginCaseSensitive = PasswordManager.isLoginCaseSensitive();

    if ( !loginCaseSensitive ) {
      // Lowercasing only applies when logins are not case sensitive; a null login is left as it
      // is.
      if ( document.stringValue( "Login" ) != null ) {
        document.setValue( "Login", ( document.stringValue( "Login" ).toLowerCase() ) );
      }
    }
  }


  private void updateOccupationSkillLevels( Document employee, Application application )
  {
    // only if there is a this propert in that module.
    if ( employee != null ) {
      if ( employee.hasValue( "OccupationSkillLevels" ) ) {
        Value overwriteSkills = employee.getProperty( "OccupationSkillLevels", "OverwriteSkills" );
        if ( overwriteSkills != null ) {
          if ( !overwriteSkills.isNull() ) {
            // Each skill level's occupation is added to Skills; unreadable levels are logged and
            // skipped.
            if ( overwriteSkills.booleanValue() ) {
              // code to add occupations form the skillLevels to skills here.

              ValueList occupations = employee.collectionValue( "Skills" );
              ValueList skillLevels = employee.collectionValue( "OccupationSkillLevels" );
              for ( int s = 0; s < skillLevels.size(); s++ ) {
                try {
                  // Try to get the document
                  DocumentLink sl = skillLevels.get( s ).documentLinkValue();
                  sl.setAccessControl( false );
                  Document skl = application.getDocument( sl );

                  if ( skl != null ) {
                    if ( skl.hasValue( "Occupation" ) ) {
                      occupations.add( skl.getValue( "Occupation" ), (byte) 1 );
                    }
                  }
                }
                catch ( Exception ex ) {
                  application.log( ex );
                }
              }

              employee.setValue( "Skills", occupations );
            }
          }
        }
      }
    }
  }

}
