package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.project.LinkProjectDependant;
import de.norvovex.project.PaymentPlan;

import java.awt.event.ActionEvent;

/**
 * Payment plan lifecycle hooks that keep the invoice on closing, the contract sum and contract
 * dependent rights in step.
 */
public class BackendListener_PaymentPlan extends DefaultTemplateActionListener
{
	/**
	 * Runs after insert, defaults.
	 */
	public void afterInsert( ActionEvent e, Document document ) throws Exception
	{
		// The flag is true after insert and false before update.
		PaymentPlan.createInvoiceOnClosing( document, true );
		PaymentPlan.refreshContractSum( document );
	}

	/**
	 * Creates the invoice on closing, refreshes the contract sum and
	 * creates the rights depending on the contract.
	 */
	public void beforeUpdate( ActionEvent e, Document document ) throws Exception
	{
		PaymentPlan.createInvoiceOnClosing( document, false );

		PaymentPlan.refreshContractSum( document );

		LinkProjectDependant link =
			new LinkProjectDependant( document, "Contract" );

		link.createRights( true );
	}

	/**
	 * Creates the rights depending on the contract.
	 */
	public void beforeInsert( ActionEvent e, Document document ) throws Exception
	{

		LinkProjectDependant link =
			new LinkProjectDependant( document, "Contract" );

		link.createRights( true );
	}

	/**
	 * Validity is always null here, so this always returns true.
	 */
	public boolean acceptChange( ActionEvent e, Document document )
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

	/**
	 * Returns false and stores the validity when the framework or the document reports any
	 * problem.
	 */
	@Override
	public boolean validityChecking( ActionEvent e, Document document )
	{
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );

		acceptChange( e, document );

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
}
