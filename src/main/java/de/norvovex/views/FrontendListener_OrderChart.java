package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.BaseException;

import java.awt.event.ActionEvent;

/**
 * Every report action here builds its chart from the same "OrderChart" definition.
 */
public class FrontendListener_OrderChart extends FrontendListener_ChartBase
{

    public FrontendListener_OrderChart()
    {
    }

    public void openOffersChart(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    public void customerRevenueChart(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    public void categoryChart(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    public void report_CustomerOverview_Projects(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    public void report_TeamCustomers(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    /**
     * Charts over a period need both dates; if either is missing, a message is shown and no chart
     * is built.
     */
    public void report_EmployeeMonthlyChart(ActionEvent e, View view)
        throws BaseException
    {
        Application application = view.getApplication();
        Document doc = view.getDocument();
        if(doc.getValue("End").isNull() || doc.getValue("Start").isNull())
        {
            String text = application.getCaption("Chart", "Start and End must be set");
            view.showDialog(new ViewDialog((byte)1, text, (String)null));
        } else
        {
            doChart("OrderChart", e);
        }
    }

    public void report_EffortJobs(ActionEvent e, View view)
        throws BaseException
    {
        Application application = view.getApplication();
        Document doc = view.getDocument();
        if(doc.getValue("End").isNull() || doc.getValue("Start").isNull())
        {
            String text = application.getCaption("Chart", "Start and End must be set");
            view.showDialog(new ViewDialog((byte)1, text, (String)null));
        } else
        {
            doChart("OrderChart", e);
        }
    }

    public void report_EffortEmployees(ActionEvent e, View view)
        throws BaseException
    {
        Application application = view.getApplication();
        Document doc = view.getDocument();
        if(doc.getValue("End").isNull() || doc.getValue("Start").isNull())
        {
            String text = application.getCaption("Chart", "Start and End must be set");
            view.showDialog(new ViewDialog((byte)1, text, (String)null));
        } else
        {
            doChart("OrderChart", e);
        }
    }

    public void performAssumedOffers_Overview(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    public void performAssumedOffers_Reduced(ActionEvent e, View view)
        throws BaseException
    {
        doChart("OrderChart", e);
    }

    /**
     * Unlike the other actions, errors are shown to the user here instead of being thrown.
     */
    public void performReport_BilledEfforts(ActionEvent event, View view)
    {
        Document offerChart = view.getDocument();
        Application application = offerChart.getApplication();
        try
        {
            doChart("OrderChart", event);
        }
        catch(BaseException ex)
        {
            application.show(ex);
        }
    }
}
