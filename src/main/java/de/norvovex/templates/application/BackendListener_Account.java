package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * ActionListener for 'Account' document type
 */
public class BackendListener_Account
    implements ExtendedActionListener
{
    
    public void actionPerformed( ActionEvent e )
    throws Exception
    {

        Document account = (Document) e.getSource();
        Application application = account.getApplication();
        
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        // Commands are matched by exact string; an unknown command falls through and does nothing.
        if( e.getActionCommand().equals( "AfterCreate" ) )
        {
            
            // Currency is copied only when both a config and a currency link exist; otherwise the
            // field keeps its default.
            ConfigDocument config = projectile.getConfig();
            if( config != null ) {
                DocumentLink link = config.getCurrency();
                if( link != null ) {
                    account.setValue( "Currency", link );
                }
            }
            
            DateTime today = application.now();
            account.setValue( "Created", new Value( today, (byte) 4 ) );
            
        }
        else if( e.getActionCommand().equals( "OnChange_ParentAccount" ) ) 
        {

            // This lookup runs even when the parent link is null or the account is not new, and
            // its result is replaced below.
            Document parentAccount = application.getDocument( account.getValue( "ParentAccount" ).documentLinkValue() );

            // Parent values are copied only while the account is in state 0 and has a parent, so
            // changing the parent of an existing account keeps its own bank, project, currency and
            // category.
            if( account.getState() == 0
                    && account.getValue( "ParentAccount" ).documentLinkValue() != null )
            {

                parentAccount = application.getDocument( account.getValue( "ParentAccount" ).documentLinkValue() );

                Value  bank            = parentAccount.getValue( "Bank" );
                Value  project         = parentAccount.getValue( "Project" );
                Value  currency        = parentAccount.getValue( "Currency" );
                Value  accountCategory = parentAccount.getValue( "AccountCategory" );

                account.setValue( "Bank", bank );
                account.setValue( "Project", project );
                account.setValue( "Currency", currency );
                account.setValue( "AccountCategory", accountCategory );

            }

        }
        else if( e.getActionCommand().equals( "ValidityChecking" ) )
        {

            valid( account );

        }
        else if( e.getActionCommand().equals( "AcceptChange" ) )
        {

            acceptChange( account );

        }
        else if( e.getActionCommand().equals( "BeforeInsert" ) )
        {

            
        }
        else if( e.getActionCommand().equals( "AfterInsert" ) )
        {

            // hasValue is checked first so accounts without a ParentAccount field skip the link
            // lookup.
            if( account.hasValue( "ParentAccount" ) && account.getValue( "ParentAccount" ).documentLinkValue() != null )
            {
                try {

                    // The second argument to getDocument is passed as true here, unlike the lookup
                    // in OnChange_ParentAccount.
                    Document parentAccount = application.getDocument(
                            account.getValue( "ParentAccount" ).documentLinkValue(), true );

                    
                    // TODO: This method re-writes the whole parentAccount and is not suitable for (too) large subaccount lists!
                    parentAccount.getValue( "SubAccount" ).collectionValue().add(
                            new Value( new DocumentLink( account ) ), (byte) 1 );

                    
                    // The parent is saved only after this account has been inserted, so the new
                    // link points to a stored document; datastore and access failures are
                    // reported, not rethrown.
                    parentAccount.save( true );
                } catch( DatastoreException ex ) {
                    application.handleException( ex );
                } catch( AccessException ex ){
                    application.handleException( ex );
                }
            }

        }
        else if( e.getActionCommand().equals( "BeforeDelete" ) )
        {

            
        }

    }


    /**
     * Returns false and stores the collected validity on the account when any check fails; true
     * only if no check produced a validity.
     */
    protected boolean valid( Document account )
    {

        Application application = account.getApplication();

        DocumentValidator validator = new DocumentValidator();

        DocumentValidity validity = validator.validate( account );
        // Return value ignored; acceptChange always returns true without touching the account.
        acceptChange( account );

        if( validity == null ) {
            validity = account.getValidity();
        } else {
            validity.add( account.getValidity() );
        }

        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        Document config = projectile.getCustomization( "Projectile" );
        
        // The extra edit restrictions apply only to stored accounts (state not 0) and only when
        // the CommerzbankRelease customization flag is set.
        if( config != null && config.hasValue( "CommerzbankRelease" ) && config.booleanValue( "CommerzbankRelease" ) 
                && account.getState() != 0 )
        {

            // This release restricts the fields which may be edited if the account is an existing one

            // we need a secondary document object containing all values as they exist in the data store,
            // not the ones that have been edited and may be different from the original document
            Document original = new DocumentImpl( account, true, false );
            try
            {
                original.cloneFrom( account, true, false );
                // If reload fails the error is reported and the comparisons below run against the
                // cloned, possibly edited values.
                original.reload();
            }
            catch(DatastoreException ex)
            {
                application.handleException( ex );
            }

            // make sure the account currency hasn't been altered

            if( !account.getValue( "Currency" ).compareTo( (byte) 0,
                    original.getValue( "Currency" ) ) )
            {

                // The first failing check creates the validity; later ones merge the account's
                // existing validity before adding their own field error.
                if( validity == null ) {
                    validity = new DocumentValidity( account, (byte) 2, null );
                } else {
                    validity.add( account.getValidity() );
                }

                validity.invalidateField( "Currency", (byte) 2,
                        "The currency of existing accounts cannot be altered" );

            }

            // check if the parent account isn't the same as this account
            if( account.getValue( "ParentAccount" ) != null
                    && !account.getValue( "ParentAccount" ).isNull() && account.getValue( "Account" ) != null &&
                    !account.getValue( "Account" ).isNull() )
            {

                if( account.getValue( "ParentAccount" ).compareTo( (byte) 0,
                        new Value( new DocumentLink( account ) ) ) )
                {

                    if( validity == null ) {
                        validity = new DocumentValidity( account, (byte) 2, null );
                    } else {
                        validity.add( account.getValidity() );
                    }

                    validity.invalidateField( "ParentAccount", (byte) 2,
                            "The parent account cannot be identical to the current account" );

                }

            }

            // if this account has a project assigned, make sure there are not multiple
            // accounts refering to this project

            if( account.getValue( "AccountCategory" ) != null &&
                    !account.getValue( "AccountCategory" ).isNull() &&
                    account.getValue( "Project" ) != null &&
                    !account.getValue( "Project" ).isNull() &&
                    (account.stringValue( "AccountCategory" ).equals( "Cashbox" ) ||
                        account.stringValue( "AccountCategory" ).equals( "Projektkonto" ) ) )
            {

                // Any other account with the same project counts as a conflict, including accounts
                // of other categories.
                Query query = new Query();
                query.setDocumentType( "Account" );

                query.addQueryExpression( new QueryExpression( "Account",
                        (byte) 1,
                        account.getValue( "Account" ) ) );
                query.addQueryExpression( new QueryExpression( "Project",
                        (byte) 0,
                        account.getValue( "Project" ) ) );

                CollectionDocument result = application.performQuery( query );

                if( result.getDocumentCount() > 0 )
                {
                    
                    if( validity == null ) {
                        validity = new DocumentValidity( account, (byte) 2, null );
                    } else {
                        validity.add( account.getValidity() );
                    }

                    validity.invalidateField( "Project", (byte) 2,
                            "There is already one account which references this project" );

                }

            }

            // check the account category of the parent account

            if( account.getValue( "ParentAccount" ) != null &&
                    !account.getValue( "ParentAccount" ).isNull() )
            {

                Document parentAccount = null;
                try
                {
                    DocumentLink link = account.documentLinkValue( "ParentAccount" );
                    // Access control is switched off so the parent's category can be checked even
                    // when the user may not read the parent.
                    link.setAccessControl( false );
                    parentAccount = application.getDocument( link );
                }
                catch(DatastoreException ex)
                {
                    application.handleException( ex );
                }
                catch(AccessException ex)
                {
                    application.handleException( ex );
                }

                // A failed parent lookup leaves parentAccount null and silently skips this check.
                if( parentAccount != null && parentAccount.getValue( "AccountCategory" ) != null
                        && !parentAccount.getValue( "AccountCategory" ).isNull() &&
                        parentAccount.stringValue( "AccountCategory" ).equals( "Projektkonto" ) )
                {

                    if( validity == null ) {
                        validity = new DocumentValidity( account, (byte) 2, null );
                    } else {
                        validity.add( account.getValidity() );
                    }

                    validity.invalidateField( "AccountCategory", (byte) 2,
                            "The parent account may not be one of the category project account" );

                }

            }

            // Collection accounts may not contain references to projects

            if( account.getValue( "AccountCategory" ) != null
                    && !account.getValue( "AccountCategory" ).isNull() &&
                    account.stringValue( "AccountCategory" ).equals( "Sammelkonto" )
                    && account.getValue( "Project" ) != null &&
                    !account.getValue( "Project" ).isNull() )
            {

                if( validity == null ) {
                    validity = new DocumentValidity( account, (byte) 2, null );
                } else {
                    validity.add( account.getValidity() );
                }

                validity.invalidateField( "Project", (byte) 2,
                        "A collection account may not contain a reference to a project" );

            }

        }
        
        // account number must not contain letters
        if( !account.getValue( "Account" ).isNull() ) {
                    
            String numberField = account.stringValue( "Account" );
            for( int i=0; i<numberField.length(); i++ ) {
    
                char x = numberField.charAt( i );
                
                // Stops at the first letter so only one field error is added; digits, punctuation
                // and spaces are accepted.
                if( Character.isLetter( x ) ) {
                     
                    if( validity == null ) {
                        validity = new DocumentValidity( account, (byte) 2, null );
                    } else {
                        validity.add( account.getValidity() );
                    }

                    validity.invalidateField( "Account", (byte) 2,
                            application.getCaption( "Validity",  "Contents of field must be a number" ) );
                    break;
                }                
            }
        }

        // make sure no other account can be marked as 'system account'
        if( validity == null
                && account.getValue( "SystemAccount" ) != null
                && !account.getValue( "SystemAccount" ).isNull()
                && account.booleanValue( "SystemAccount" ) )
        {

            // Finds every other account flagged as system account, excluding this one by its
            // Account value, and clears their flag so at most one stays set.
            Query query = new Query();
            query.setDocumentType( "Account" );
            query.addQueryExpression( new QueryExpression( "SystemAccount",
                    (byte) 0,
                    new Value( true ) ) );
            query.addQueryExpression( new QueryExpression( "Account",
                    (byte) 1,
                    account.getValue( "Account" ) ) );

            CollectionDocument result = application.performQuery( query );
            for( int i=0; i<result.getDocumentCount(); i++ )
            {

                Document oldSystemAccount = result.getDocument( i );
                oldSystemAccount.setValue( "SystemAccount", new Value( false ) );

                try {

                    // Each cleared account is saved on its own; a failed save is reported and the
                    // loop continues with the rest.
                    oldSystemAccount.save( true );

                } catch( DatastoreException ex ){
                    application.handleException( ex );
                } catch( ApplicationException ex ) {
                    application.handleException( ex );
                }

            }

        }

        if( validity != null ) {
            account.setValidity( validity );
            return false;
        }

        return true;

    }


    /**
     * Placeholder check: validity is always null, so this always returns true and never changes
     * the document.
     */
    protected boolean acceptChange( Document state )
    {

        DocumentValidity validity = null;

        if( validity != null )
        {

            state.setValidity( validity );
            return false;

        }

        return true;

    }

}
