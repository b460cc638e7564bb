package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * The base class runs first for every command; this class only adds date checks before drawing the
 * account chart.
 */
public class FrontendListener_AccountChart extends FrontendListener_ChartBase {
	
	@Override
	public void actionPerformed(ActionEvent e) throws Exception
	{
		super.actionPerformed(e);
		
		View view = (View)e.getSource();
		Application application = view.getApplication();
		
		if (   e.getActionCommand().equals("PerformChart")
			|| e.getActionCommand().equals("PerformChart2"))
		{
			Document document = view.getDocument();
			DateTime start = null;
			if (    document.getValue("Start") != null
					&& !document.getValue("Start").isNull() ) 
			{
				start = document.dateTimeValue("Start");
			}
			
			DateTime end = null;
			if (    document.getValue("End") != null
					&& !document.getValue("End").isNull() ) {
				end = document.dateTimeValue("End");
			}
			
			// Either date may be empty here; the order is checked only when both are set.
			if(start != null && end != null && start.compare(end) > 0) {
				view.showDialog(
						new ViewDialog(
								(byte) 1,
								application.getCaption("Input start and end date in wrong order"),
								null)
						);
				return;
			}
			
			if(e.getActionCommand().equals("PerformChart")){
				doChart("AccountChart", e);
			}
			if(e.getActionCommand().equals("PerformChart2")){
				// Unlike PerformChart, this command requires both dates. getValue is called
				// without a null check, so both fields must exist on the document.
				if (  document.getValue("Start").isNull()
					   || document.getValue("End").isNull() )
				{
					view.showDialog(
							new ViewDialog(
									(byte) 1,
									application.getCaption("Please enter the start and end date."),
									null)
							);
					return;
				}
				doChart("AccountChart", e);
			}
		}
		if(e.getActionCommand().equals("PerformTransactionPositionChart")){
			doChart("AccountChart", e);
		}
		
	}
}
