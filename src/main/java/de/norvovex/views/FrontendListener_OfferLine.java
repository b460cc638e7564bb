package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.dialog.InputListener;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;

import de.norvovex.project.InvoiceLine;

import java.awt.event.ActionEvent;

/**
 * Handles offer line actions on the original and external amount.
 */
public class FrontendListener_OfferLine implements ExtendedActionListener
{

    public FrontendListener_OfferLine()
    {
    }

    public void actionPerformed(ActionEvent e)
        throws Exception
    {
        View view = (View)e.getSource();
        Document orderLine = view.getDocument();
        Application application = view.getApplication();
        if(e.getActionCommand().equals("ChangeAmountExternalOriginal"))
            InvoiceLine.changeAmountExternalOriginal(orderLine);
        else
        if(e.getActionCommand().equals("UpdateAmountExternalOriginal"))
        {
            // The amount is copied only when the line has both fields and an external amount to
            // copy.
            boolean hasAmountExternalOriginal = orderLine.hasValue("AmountExternalOriginal");
            boolean hasTradeDiscount = orderLine.hasValue("TradeDiscount");
            Value ae = orderLine.getValue("AmountExternal");
            if(hasAmountExternalOriginal && hasTradeDiscount && ae != null)
            {
                orderLine.setValue("AmountExternalOriginal", ae);
                orderLine.setValue("TradeDiscount", new Value((byte)2));
            }
        } else
        if(e.getActionCommand().equals("SetAmountExternal"))
        {
            // The input dialog works on saved data, so an unsaved line is refused with a warning.
            if(orderLine.getChangeState() != ChangeState.Saved)
            {
                view.showWarning(Loc.system("Please save the Document before performing Actions with it"));
                return;
            }
            setAmountExternal(orderLine, application);
        }
    }

    /**
     * Asks for a new external amount, saves it, then puts the old unit price back.
     */
    private void setAmountExternal(final Document offerLine, final Application application)
    {
        BSM.input(application, Phrase.pleaseEnter(offerLine.getCaption("AmountExternal")), new InputListener() {

            public void afterInput(Value input)
            {
                View view = application.getCurrentView();
                if(J.isNull(input))
                    view.showError(Phrase.pleaseEnter(offerLine.getCaption("AmountExternal")));
                else
                {
                    // The unit price is read before the save, because the save may recalculate it
                    // from the new amount.
                    double unitPrice = offerLine.doubleValue("UnitPrice");
                    offerLine.setValue("AmountExternal", input);
                    if(offerLine.hasValue("UnitPriceFixed"))
                        offerLine.setValue("UnitPriceFixed", true);
                    try
                    {
                        offerLine.save(true);
                    }
                    catch(Exception e)
                    {
                        application.log(e);
                        view.showWarning(Loc.system("The Document could not be saved"));
                        return;
                    }
                    // restore the previous unit price without triggering datastore actions
                    boolean oldState = application.getDefaultDatastore().actionsActivated();
                    application.getDefaultDatastore().activateActions(false);
                    offerLine.setValue("UnitPrice", unitPrice);
                    offerLine.setValue("TradeDiscount", new Value((byte)2));
                    try
                    {
                        offerLine.save(true);
                    }
                    catch(Exception e)
                    {
                        application.log(e);
                    }
                    // If the second save throws, the exception is only logged, so this line still
                    // runs and actions are not left switched off.
                    application.getDefaultDatastore().activateActions(oldState);
                }
            }

        });
    }
}
