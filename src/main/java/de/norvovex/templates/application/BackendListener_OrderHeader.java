package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.pmkernel.util.OrderUtils;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Dispatches document lifecycle events for order headers by action command; unknown commands are
 * ignored.
 */
public class BackendListener_OrderHeader implements ExtendedActionListener
{

	public void actionPerformed( ActionEvent e ) throws Exception
	{
		Document document = (Document)e.getSource();

		// New orders default to the current user as employee, today as order date and status
		// "Open".
		if( e.getActionCommand().equals( "AfterCreate" ) )
		{
			Application application = document.getApplication();
			Projectile projectile =
				(Projectile)application.getComponentOfType( Projectile.class );
			Document user = projectile.getUser();
			if( user != null )
			{
				// Left unset when no user is logged in.
				document.setValue( "Employee", new DocumentLink( user ) );
			}

			DateTime today = new DateTime();

			document.setValue( "OrderDate", new Value( today, (byte)4 ) );
			document.setValue( "OrderStatus", new Value( "Open" ) );

		}
		else if( e.getActionCommand().equals( "BeforeInsert" ) ||
			e.getActionCommand().equals( "BeforeUpdate" ) )
		{
			// calculate order total and amount from order lines and update the fields
			Application application = document.getApplication();
			// Sums start at zero, so an order without lines ends with all four totals at zero.
			double orderLineIntSum = 0.0;
			double orderLineExtSum = 0.0;
			double costSum = 0.0;
			double budgetSum = 0.0;

			ValueList orderLines = document.collectionValue( "OrderLines" );
			for( int i = 0; i < orderLines.size(); i++ )
			{
				Value lineKey = orderLines.get( i );
				DocumentLink link = lineKey.documentLinkValue();
				// Access control is turned off on the link so lines the user may not read still
				// count toward the totals.
				link.setAccessControl( false );

				Document orderLineDoc = null;

				try
				{
					// A line that fails to load is reported and skipped, so the totals cover only
					// the lines that loaded.
					orderLineDoc = application.getDocument( link );
				}
				catch( DatastoreException ex )
				{
					application.handleException( ex );
				}
				catch( AccessException ex )
				{
					application.handleException( ex );
				}

				if( orderLineDoc != null )
				{
					// Null amounts are skipped; CostTracked and RemainingBudget below are added
					// without a null check.
					if( !orderLineDoc.getValue( "AmountInternal" ).isNull() )
					{
						double amountInt = orderLineDoc.doubleValue( "AmountInternal" );
						orderLineIntSum += amountInt;
					}

					if( !orderLineDoc.getValue( "AmountExternal" ).isNull() )
					{
						double amountExt = orderLineDoc.doubleValue( "AmountExternal" );
						orderLineExtSum += amountExt;
					}

					costSum += orderLineDoc.doubleValue( "CostTracked" );
					budgetSum += orderLineDoc.doubleValue( "RemainingBudget" );
				}
			}

			Value v = new Value( orderLineIntSum );
			// Rounding to six decimals trims binary float noise, e.g. 0.1 + 0.2 is stored as 0.3,
			// not 0.30000000000000004.
			v.round( 6 );
			document.getValue( "OrderAmount" ).setValue( v.doubleValue() );
			v = new Value( orderLineExtSum );
			v.round( 6 );
			document.getValue( "OrderTotal" ).setValue( v.doubleValue() );

			document.setValue( "CostTracked", costSum );
			document.setValue( "RemainingBudget", budgetSum );

			String orderStatus = OrderStatus.OPEN.toString();
			if( !document.getValue( "OrderStatus" ).isNull() )
			{
				orderStatus = document.stringValue( "OrderStatus" );
			}
		}
		else if( e.getActionCommand().equals( "BeforeDelete" ) )
		{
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
			OrderUtils.addRemoveFromProject( document, true );
		}
		else if( e.getActionCommand().equals( "AfterUpdate" ) ||
			e.getActionCommand().equals( "AfterDelete" ) )
		{
			// A missing status counts as open, so project data is recalculated only for non-open
			// orders.
			String orderStatus = OrderStatus.OPEN.toString();
			if( !document.getValue( "OrderStatus" ).isNull() )
			{
				orderStatus = document.stringValue( "OrderStatus" );
			}
			if( !orderStatus.equals( OrderStatus.OPEN.toString() ) )
			{
				updateProjects( document );
			}
			// The flag is true after an update and false after a delete.
			OrderUtils.addRemoveFromProject( document, e.getActionCommand().equals( "AfterUpdate" ) );
		}
		else if( e.getActionCommand().equals( "BeforeDelete" ) )
		{
		}

	}

	/**
	 * Merges framework validation with the document's own validity and the date pair check;
	 * returns false and stores the validity when any problem exists.
	 */
	protected boolean valid( Document document )
	{
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );

		// Runs before the document's validity is read, so anything acceptChange records is merged
		// below.
		acceptChange( document );

		Projectile projectile =
			(Projectile)application.getComponentOfType( Projectile.class );

		if( validity == null )
		{
			validity = document.getValidity();
		}
		else
		{
			validity.add( document.getValidity() );
		}

// DateBegin and DateEnd are either both non-null or both null.
		if( document.getValue( "DateBegin" ) != null && document.getValue( "DateEnd" ) != null )
		{
			DateTime beginDate = null;
			DateTime endDate = null;

			beginDate = document.dateValue( "DateBegin" );
			endDate = document.dateValue( "DateEnd" );

			// Flags the case where exactly one of the two dates is set; the error is attached to
			// DateBegin.
			if( (beginDate != null && endDate == null) || (beginDate == null && endDate != null) )
			{
				if( validity == null )
				{
					validity = new DocumentValidity( document, (byte)2, null );
				}

				validity.invalidateField( "DateBegin", (byte)2,
					application.getCaption( "Error",
						"If the begin of the foreign invoice is set, so has to be the end and vice versa" ) );

			}

		} // end if both DateBegin and DateEnd

		if( validity != null )
		{
			document.setValidity( validity );
			return false;
		}

		return true;
	}   // end valid

	/**
	 * Validity is always null here, so this always returns true and never changes the document.
	 */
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
	}   // end acceptChange

	/**
	 * Collects the projects referenced by the order lines and recalculates each one's assessment
	 * data.
	 */
	private void updateProjects( Document document )
	{
		Application application = document.getApplication();
		ValueList involvedProjects = new ValueListImpl( application );
		ValueList orderLines = document.collectionValue( "OrderLines" );
		for( int i = 0; i < orderLines.size(); i++ )
		{
			Value lineKey = new Value( orderLines.get( i ).documentLinkValue() );
			DocumentLink link = lineKey.documentLinkValue();
			link.setAccessControl( false );

			Document orderLineDoc = null;

			try
			{
				orderLineDoc = application.getDocument( link );
			}
			catch( DatastoreException ex )
			{
				application.handleException( ex );
			}
			catch( AccessException ex )
			{
				//No rights, doesn't mean you can't recalculate here
			}

			if( orderLineDoc != null )
			{
				if( !orderLineDoc.getValue( "Project" ).isNull() )
				{
					// Lines without a project add nothing; a line whose project is already
					// collected is passed with flag 1.
					involvedProjects.add( orderLineDoc.getValue( "Project" ), (byte)1 );
				}
			}
		}

		// recalculate the assessment data of every involved project
		for( int p = 0; p < involvedProjects.size(); p++ )
		{
			DocumentLink projectLink = involvedProjects.get( p ).documentLinkValue();

			try
			{
				Project.updateAssessmentData( projectLink, application );
			}
			catch( DatastoreException ex )
			{
				// A failure on one project is only logged, so the remaining projects are still
				// recalculated.
				application.log( ex );
			}
			catch( ApplicationException ex )
			{
				application.log( ex );
			}
		}
	}

}
