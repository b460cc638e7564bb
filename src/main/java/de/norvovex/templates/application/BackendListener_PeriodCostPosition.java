package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Keeps a period cost position's net and gross amounts consistent with its tax rate and makes the
 * parent period cost recalculate.
 */
public class BackendListener_PeriodCostPosition implements ExtendedActionListener
{

	public void actionPerformed( ActionEvent e ) throws Exception
	{
		Document document = (Document)e.getSource();
		if( e.getActionCommand().equals( "AfterCreate" ) )
		{
			// preset the value added tax of the configured country
			Application application = document.getApplication();
			Projectile projectile =
				(Projectile)application.getComponentOfType( Projectile.class );

			ConfigDocument config = projectile.getConfig();
			String country = config.getCountry();
			// Without a configured country no tax is preset and the field stays empty.
			if( country != null )
			{
				DocumentLink tax = projectile.getTax( country, application.now(), document );
				if( tax != null )
				{
					document.setValue( "ValueAddedTax", tax );
				}
			}

		}
		else if( e.getActionCommand().equals( "ValidityChecking" ) )
		{
			valid( document );
		}
		else if( e.getActionCommand().equals( "AcceptChange" ) )
		{
			acceptChange( document );
		}
		else if( e.getActionCommand().equals( "AfterInsert" ) )
		{

		}
		else if( e.getActionCommand().equals( "AfterUpdate" ) )
		{
			Application application = document.getApplication();
			if( document.getValue( "PeriodCost" ).documentLinkValue() != null )
			{
				try
				{
					//Saves the main object to force a recalculation
					Document periodCost = application.getDocument( document.getValue( "PeriodCost" ).documentLinkValue(),
						true );
					// Saving the parent here, and after delete below, makes it recompute over its
					// positions.
					periodCost.save( true );

				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
			}

		}
		else if( e.getActionCommand().equals( "AfterDelete" ) )
		{

			Application application = document.getApplication();
			if( document.getValue( "PeriodCost" ).documentLinkValue() != null )
			{
				try
				{
					//Saves the main object to force a recalculation
					Document periodCost = application.getDocument( document.getValue( "PeriodCost" ).documentLinkValue(),
						true );
					periodCost.save( true );

				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}
			}
		}

	}

	protected boolean valid( Document document )
	{
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();

		DocumentValidity validity = validator.validate( document );

		double net = document.doubleValue( "AmountPart" );
		double gros = document.doubleValue( "AmountPartTotal" );
		double vat = 0.0d;
		Value vatNow = document.getValue( "ValueAddedTax" );
		// Both start as the current tax; for stored documents vatOriginal is replaced by the
		// stored value, so a new document never counts as a tax change.
		Value vatOriginal = document.getValue( "ValueAddedTax" );
		try
		{
			Document vatDocument = application.getDocument( document.documentLinkValue( "ValueAddedTax" ) );

			if( vatDocument != null )
			{
				vat = vatDocument.doubleValue( "TaxAmount" );
			}
		}
		catch( Exception ex )
		{
			// If the tax cannot be loaded, vat stays 0 and net and gross are treated as equal.
			application.handleException( ex );
		}

		double netOld = net;
		double grosOld = gros;

		try
		{
			if( document.getState() != 0 )
			{
				// compare with the stored version of the document
				Document olddocument = new DocumentImpl( document );
				// The copy is reloaded from the store so the comparison uses the saved values, not
				// the edited ones.
				olddocument.cloneFrom( document, true, false, false );
				olddocument.reload();
				netOld = olddocument.doubleValue( "AmountPart" );
				grosOld = olddocument.doubleValue( "AmountPartTotal" );
				vatOriginal = olddocument.getValue( "ValueAddedTax" );
			}
			else
			{
				// A new document compares against zero, so any entered amount counts as changed.
				netOld = 0;
				grosOld = 0;
			}

		}
		catch( DatastoreException ex )
		{
			application.log( ex );
		}

		boolean netChanged = (net != netOld);
		boolean grosChanged = (gros != grosOld);
		boolean vatChanged = !vatOriginal.compareTo( (byte)0, vatNow );
		// Net takes precedence: net 100 with vat 19 gives gross 119; only when net is not positive
		// or unchanged is net derived from gross, e.g. 119 gives 100.
		if( (netChanged || vatChanged) && (net > 0) )
		{
			document.setValue( "AmountPartTotal", Value.round( (net * (100 + vat) / 100), 6 ) );
		}
		else if( grosChanged || vatChanged )
		{
			document.setValue( "AmountPart", Value.round( (gros * 100 / (100 + vat)), 6 ) );
		}

		acceptChange( document );

		if( validity == null )
		{
			validity = document.getValidity();
		}
		else
		{
			validity.add( document.getValidity() );
		}

		if( validity != null )
		{
			document.setValidity( validity );
			return false;
		}

		return true;
	}

	protected boolean acceptChange( Document document )
	{
		DocumentValidity validity = null;
		if( validity != null )
		{
			document.setValidity( validity );
			return false;
		}
		else
		{
			return true;
		}
	}
}
