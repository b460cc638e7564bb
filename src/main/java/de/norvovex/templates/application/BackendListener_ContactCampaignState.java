package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import de.norvovex.modules.crm.CampaignUtils;

import java.awt.event.ActionEvent;

public class BackendListener_ContactCampaignState extends DefaultTemplateActionListener {

    /**
     * After a campaign state changes, the linked campaign's objective measurands are recalculated.
     */
    public void afterUpdate( ActionEvent actionEvent , Document document ) throws Exception {

        Document campaign = document.followLink( "Campaign" , false );
        CampaignUtils.calculateActualMeasurandofObjectives( campaign );
                
    }
}
