package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel2.constants.TravelStatus;

import java.awt.event.ActionEvent;

/**
 * Frontend actions for official travel requests.
 */
public class FrontendListener_OfficialTravelRequest extends DefaultViewActionListener
{

    public FrontendListener_OfficialTravelRequest()
    {
    }

    /**
     * Sets the check status back to unchecked and refreshes the rights, since these may depend on
     * the status.
     */
    public void resetCheckStatus(ActionEvent e, View view)
    {
        Application application = view.getApplication();
        Document officialTravel = view.getDocument();
        // Lines without the check field are left unchanged.
        if(officialTravel.hasValue("TravelChecked"))
        {
            officialTravel.setValue("TravelChecked", TravelStatus.UNCHECKED.getName());
            try
            {
                officialTravel.save(true);
                officialTravel.rightsChanged();
            }
            catch(ApplicationException ex)
            {
                application.log(ex);
            }
            catch(DatastoreException ex)
            {
                application.log(ex);
            }
        }
    }
}
