package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.BudgetLimit;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Reacts to document events on budget limits, dispatched by the action command string; commands
 * not listed here are ignored.
 */
public class BackendListener_BudgetLimit implements ExtendedActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
        Document document = (Document) e.getSource();
        Application application = document.getApplication();

        // When the project changes, the limit's date range is copied from the project's planned
        // begin and end dates.
        if( e.getActionCommand().equals( "OnChange_Project" ) ) {
            DocumentLink projectLink = null;
            if( document.getValue( "Project" ).documentLinkValue() != null ) {
                projectLink = document.documentLinkValue( "Project" );
            }

            if( projectLink != null ) {
                try {
                    // Access control is switched off on the link so the project's planning dates
                    // can be read even without the user's rights on that project.
                    projectLink.setAccessControl( false );
                    // A project that no longer exists raises DataNotFoundException, which is
                    // swallowed; the dates are then left unchanged.
                    Document project = application.getDocument( projectLink );
                    Value begin = project.getValue( "ProjectBeginDatePlanning" );
                    Value end = project.getValue( "ProjectEndDatePlanning" );

                    document.setValue( "DateBegin", begin );
                    document.setValue( "DateEnd", end );
                } catch( DataNotFoundException ex ) {
                } catch( AccessException ex ) {
                    application.handleException( ex );
                }

                // Rights are only rebuilt for a document that already has a stored state; a
                // document in state 0 gets them in BeforeInsert instead.
                if( document.getState() != 0 ) {
                    try {
                        new BudgetLimit( document ).createRights( false );
                    } catch( DataNotFoundException ex ) {
                    } catch( DatastoreException ex ) {
                        application.log( ex );
                    }
                }
            }
        } else if( e.getActionCommand().equals( "AfterCreate" ) ) {
            // A new limit starts with the current user as primary employee and the current time as
            // primary date; with no user, only the date is set.
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
            Document user = projectile.getUser();

            if( user != null ) {
                document.setValue( "EmployeePrimary", new DocumentLink( user ) );
            }

            document.setValue( "DatePrimary", new DateTime() );
        } else if( e.getActionCommand().equals( "BeforeInsert" ) ) {
            // Rights depend on the project, so they are only created when a project is linked;
            // missing data is ignored and datastore errors are only logged.
            if( document.getValue( "Project" ).documentLinkValue() != null ) {
                try {
                    new BudgetLimit( document ).createRights( false );
                } catch( DataNotFoundException ex ) {
                } catch( DatastoreException ex ) {
                    application.log( ex );
                }
            }
        } else if( e.getActionCommand().equals( "BeforeUpdate" ) ) {
            if( document.getValue( "Project" ).documentLinkValue() != null ) {
                try {
                    new BudgetLimit( document ).createRights( false );
                } catch( DataNotFoundException ex ) {
                } catch( DatastoreException ex ) {
                    application.log( ex );
                }
            }
        } else if( e.getActionCommand().equals( "ValidityChecking" ) ) {

            // The result of valid is not used here; the outcome reaches the caller only through
            // the validity set on the document.
            valid( document );

        } else if( e.getActionCommand().equals( "AcceptChange" ) ) {

            acceptChange( document );

        }
    }

    /**
     * Checks if the entered values in this document are valid. If they are invalid, the
     * combined validity of the validator and the document is set on the document.
     * @param document
     * @return <code>true</code> if the document is valid
     */
    protected boolean valid( Document document ) {
        // The validator result may be null when the document has no errors; every later check
        // creates a validity on first use, so null means valid.
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( document );
        // acceptChange currently never sets a validity, so the document's own validity is merged
        // unchanged.
        acceptChange( document );

        if( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        //Validierung des Datums:
        //Start muss vor Ende liegen
        if( !document.getValue( "DateBegin" ).isNull() && !document.getValue( "DateEnd" ).isNull() ) {
            // Begin equal to end is accepted; only a begin strictly after end is flagged.
            if( document.dateTimeValue( "DateBegin" ).compare( document.dateTimeValue( "DateEnd" ) ) > 0 ) {
                if( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "DateBegin", (byte) 2, "Begin and End in wrong order" );
            }
        }

        // A period that overlaps another budget limit is reported on DateBegin, the same field as
        // the order check.
        boolean limitsOverlap = new BudgetLimit( document ).checkLimitOverlap();
        if( limitsOverlap ) {
            if( validity == null ) {
                validity = new DocumentValidity( document, (byte) 0, null );
            }
            validity.invalidateField( "DateBegin", (byte) 2, "There are overlapping budget limits in collection for budget limits" );
        }


        //Überprüfen, ob die primären oder sekundären Werte gesetzt sind und entsprechende Datumsfelder
        //gesetzt sind
        double workCostInternal = 0;
        double workCostExternal = 0;
        double miscCostInternal = 0;
        double miscCostExternal = 0;
        double targetTimeInternal = 0;
        double targetTimeExternal = 0;

        // Null amounts count as 0, so only positive values make the primary date and employee
        // mandatory; negative amounts do not.
        if( !document.getValue( "InternalJobCosts" ).isNull() ) {
            workCostInternal = document.doubleValue( "InternalJobCosts" );
        }

        if( !document.getValue( "ExternalJobCosts" ).isNull() ) {
            workCostExternal = document.doubleValue( "ExternalJobCosts" );
        }

        if( !document.getValue( "InternalMiscCosts" ).isNull() ) {
            miscCostInternal = document.doubleValue( "InternalMiscCosts" );
        }

        if( !document.getValue( "ExternalMiscCosts" ).isNull() ) {
            miscCostExternal = document.doubleValue( "ExternalMiscCosts" );
        }

        if( !document.getValue( "InternalTargetTime" ).isNull() ) {
            targetTimeInternal = document.doubleValue( "InternalTargetTime" );
        }

        if( !document.getValue( "ExternalTargetTime" ).isNull() ) {
            targetTimeExternal = document.doubleValue( "ExternalTargetTime" );
        }

        double workCostInternalSecondary = 0;
        double workCostExternalSecondary = 0;
        double miscCostInternalSecondary = 0;
        double miscCostExternalSecondary = 0;
        double targetTimeInternalSecondary = 0;
        double targetTimeExternalSecondary = 0;

        if( !document.getValue( "InternalJobCostsSecondary" ).isNull() ) {
            workCostInternalSecondary = document.doubleValue( "InternalJobCostsSecondary" );
        }

        if( !document.getValue( "ExternalJobCostsSecondary" ).isNull() ) {
            workCostExternalSecondary = document.doubleValue( "ExternalJobCostsSecondary" );
        }

        if( !document.getValue( "InternalMiscCostsSecondary" ).isNull() ) {
            miscCostInternalSecondary = document.doubleValue( "InternalMiscCostsSecondary" );
        }

        if( !document.getValue( "ExternalMiscCostsSecondary" ).isNull() ) {
            miscCostExternalSecondary = document.doubleValue( "ExternalMiscCostsSecondary" );
        }

        if( !document.getValue( "InternalTargetTimeSecondary" ).isNull() ) {
            targetTimeInternalSecondary = document.doubleValue( "InternalTargetTimeSecondary" );
        }

        if( !document.getValue( "ExternalTargetTimeSecondary" ).isNull() ) {
            targetTimeExternalSecondary = document.doubleValue( "ExternalTargetTimeSecondary" );
        }

        // Presence of date and employee is tested via isNull only; their contents are not checked.
        DateTime datePrimary = null;
        DocumentLink employeePrimary = null;

        if( !document.getValue( "DatePrimary" ).isNull() ) {
            datePrimary = document.dateValue( "DatePrimary" );
        }

        if( !document.getValue( "EmployeePrimary" ).isNull() ) {
            employeePrimary = document.documentLinkValue( "EmployeePrimary" );
        }

        // If any primary cost or target time is positive, both the primary date and the primary
        // employee must be set, e.g. InternalJobCosts 500 with no DatePrimary is invalid.
        if( (workCostInternal > 0 || workCostExternal > 0 || miscCostInternal > 0 || miscCostExternal > 0 || targetTimeInternal > 0 || targetTimeExternal > 0) ) {
            if( datePrimary == null ) {
                if( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "DatePrimary", (byte) 2, "When one of the primary values is set primary date must be set as well" );
            }
            if( employeePrimary == null ) {
                if( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "EmployeePrimary", (byte) 2, "When one of the primary values is set primary employee must be set as well" );
            }

        }

        DateTime dateSecondary = null;
        DocumentLink employeeSecondary = null;
        if( !document.getValue( "DateSecondary" ).isNull() ) {
            dateSecondary = document.dateValue( "DateSecondary" );
        }

        if( !document.getValue( "EmployeeSecondary" ).isNull() ) {
            employeeSecondary = document.documentLinkValue( "EmployeeSecondary" );
        }

        // The same rule as for the primary values applies to the secondary set with its own date
        // and employee fields.
        if( (workCostInternalSecondary > 0 || workCostExternalSecondary > 0 || miscCostInternalSecondary > 0 || miscCostExternalSecondary > 0 || targetTimeInternalSecondary > 0 || targetTimeExternalSecondary > 0) ) {
            if( dateSecondary == null ) {
                if( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "DateSecondary", (byte) 2, "When one of the secondary values is set secondary date must be set as well" );
            }
            if( employeeSecondary == null ) {
                if( validity == null ) {
                    validity = new DocumentValidity( document, (byte) 0, null );
                }
                validity.invalidateField( "EmployeeSecondary", (byte) 2, "When one of the secondary values is set secondary employee must be set as well" );
            }

        }

        // All errors are collected first and set at once, so the user sees every invalid field
        // together.
        if( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;
    }

    /**
     * Nimmt die Änderungen am Dokument an. Derzeit werden hier keine Fehler gesetzt.
     *
     * @param document
     * @return <code>true</code>, wenn die Änderungen angenommen wurden
     */
    protected boolean acceptChange( Document document ) {
        DocumentValidity validity = null;

        if( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;

    }
}
