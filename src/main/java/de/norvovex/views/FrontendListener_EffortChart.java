package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.BaseException;

import java.awt.event.ActionEvent;

/**
 * Listener for the effort chart views
 */
public class FrontendListener_EffortChart extends FrontendListener_ChartBase {

	/**
	 * Helper bound to this listener; this class never reads it.
	 */
	private ActionListenerHelper actionHelper = new ActionListenerHelper( this );

    /**
     * Constructor
     */
    public FrontendListener_EffortChart() {
    }

    /**
     * Auslastungsbericht auf Monatsebene
     */
    public void performMonthlyEffortReport( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht pro Kunde
     */
    public void performCustomerEffortReport( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        if ( !checkDatesSet( application, document, view, false ) ) {
            return;
        }

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht nach Projekten
     */
    public void performProjectEffortReport( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }
    
    /**
     * Kumulierte Auslastungsbericht nach Projekten
     */
    public void performProjectEffortAccumulated( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht nach Projekten
     */
    public void performMonthlyEffortDistribution( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        if ( !checkDatesSet( application, document, view, false ) ) {
            return;
        }

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht nach Projekten
     */
    public void performProjectEffortReportYearly( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht nach Projekten
     */
    public void performProjectEffortShortReportYearly( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Auslastungsbericht nach Projekten
     */
    public void performTopProjectEffortReportYearly( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

    /**
     * Kumulierter Auslastungsbericht pro Person
     */
    public void performAccumulatedEffortReport( ActionEvent ae, View view ) {
        Document document = view.getDocument();
        Application application = document.getApplication();

        try {
            doChart( "EffortChart", ae );
        } catch ( BaseException ex ) {
            application.show( ex );
            return;
        }
    }

}
