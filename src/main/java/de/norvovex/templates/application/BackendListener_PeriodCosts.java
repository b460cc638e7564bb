package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.PeriodicCost;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Period cost events: presets dates, status and tax on create and splits the amount across
 * positions by percentage.
 */
public class BackendListener_PeriodCosts implements ExtendedActionListener
{

	public void actionPerformed( ActionEvent e ) throws Exception
	{
		Document document = (Document)e.getSource();

		if( e.getActionCommand().equals( "AfterCreate" ) )
		{
			Application application = document.getApplication();

			DateTime today = new DateTime();

			document.setValue( "DateBegin", new Value( today, (byte)4 ) );
			if( document.hasValue( "ReceiptDate" ) )
			{
				document.setValue( "ReceiptDate", new Value( today, (byte)4 ) );
			}
			if( document.hasValue( "Status" ) )
			{
				document.setValue( "Status", new Value( "Not Included" ) );
			}

			boolean hasVAT = true;

			try
			{
				String property = null;
				// When the field has no Visible property the call throws NullPointerException,
				// which is caught and leaves hasVAT true.
				property = document.getProperty( "ValueAddedTax", "Visible" ).stringValue();

				if( property != null && property.equals( "0" ) )
				{
					hasVAT = false;
				}
			}
			catch( NullPointerException ex )
			{
			}

			if( hasVAT )
			{
				Projectile projectile =
					(Projectile)application.getComponentOfType( Projectile.class );

				ConfigDocument config = projectile.getConfig();

				String country = config.getCountry();
				DocumentLink tax = projectile.getTax( country, application.now(), document );

				if( tax != null )
				{
					document.setValue( "ValueAddedTax", tax );
				}
			} // end if hasVAT.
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
		else if( e.getActionCommand().equals( "BeforeUpdate" ) )
		{

		}
		else if( e.getActionCommand().equals( "BeforeDelete" ) )
		{

		}
		else if( e.getActionCommand().equals( "AfterUpdate" ) )
		{

		}
		else if( e.getActionCommand().equals( "OnChange_Amount" ) )
		{
			// Calculates the amount for each POSITION as part of overall amount.
			Application application = document.getApplication();
			if( document.hasValue( "PeriodCostPositions" ) )
			{
				// The document is saved first so the positions are handled against a stored
				// parent.
				document.save( false );
				double amount = 0.0;

				if( !document.getValue( "Amount" ).isNull() )
				{
					amount = document.doubleValue( "Amount" );
				}

				ValueList positionsColl = document.collectionValue( "PeriodCostPositions" );

				for( int i = 0; i < positionsColl.size(); i++ )
				{
					Value lineKey = new Value( positionsColl.get( i ).documentLinkValue() );
					DocumentLink link = lineKey.documentLinkValue();

					Document positionDoc = null;

					try
					{
						positionDoc = application.getDocument( link );
					}
					catch( DatastoreException ex )
					{
						application.handleException( ex );
					}
					catch( AccessException ex )
					{
						application.handleException( ex );
					}

					if( positionDoc != null )
					{
						double positionAmount = 0.0;
						double positionPercentage = 0.0;
						if( !positionDoc.getValue( "PercentPart" ).isNull() )
						{
							positionPercentage = positionDoc.doubleValue( "PercentPart" );
							// Each position gets its percent share: amount 1200 with 25 percent
							// gives 300; positions without a percentage keep their amount.
							positionAmount = amount * positionPercentage / 100.0;

							// set the amount to the position amount value.
							positionDoc.setValue( "AmountPart", new Value( positionAmount ) );

							positionDoc.save( true );
						}
					} // end if document exists.

				} // end for all positions.

				// set the amount again without notifying listeners
				document.setNotifyOn( false );
				document.setValue( "Amount", new Value( amount ) );
				document.setNotifyOn( true );

			} // end if there is a PeriodiccostPosition.

		} // end if action.equals OnChange_Amount

	}

	protected boolean valid( Document document )
	{
		// Validation and change acceptance are delegated to PeriodicCost.
		PeriodicCost periodCostUtil = new PeriodicCost( document );

		return periodCostUtil.valid();
	}   // end valid

	protected boolean acceptChange( Document document )
	{
		PeriodicCost periodCostUtil = new PeriodicCost( document );

		return periodCostUtil.acceptChange();
	}

}
