package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import java.awt.event.ActionEvent;

/**
 * Frontend listener for the chart "Multi-Matrix".
 */
public class FrontendListener_MultiMatrixChart
extends FrontendListener_ChartBase {

  /**
   * Process Event.
   * @param event Event
   */
  @Override
  public void actionPerformed( ActionEvent event )
    throws Exception {

    // The base class handles the shared chart commands first; the rest of this method handles only
    // the commands of this chart.
    super.actionPerformed( event );

    View view = (View)event.getSource();
    Application application = view.getApplication();
    Document document = view.getDocument();

    if (
      event.getActionCommand().equals(
        "Perform_Report_MultiMatrix"
      ) ||
      event.getActionCommand().equals(
        "Perform_Report_MultiMatrixUnitManager"
      ) ||
      event.getActionCommand().equals(
        "Perform_Report_MultiMatrixCostUnitResponsible"
      ) ) {

      // Unset axes stay null here, unlike the " " defaults below, so that a missing axis can be
      // told apart from a set one.
      String xAxis = null;
      String yAxis = null;
      if ( !document.getValue( "Axis_X" ).isNull() ) {
        xAxis = document.stringValue( "Axis_X" );
      }
      if ( !document.getValue( "Axis_Y" ).isNull() ) {
        yAxis = document.stringValue( "Axis_Y" );
      }
      if ( xAxis == null || yAxis == null ) {
        view.showDialog(
          new ViewDialog(
            (byte) 1,
            application.getCaption(
              "Warning",
              "Please configure the scopes of both x axis and y axis "
            ),
            null
          )
        );
        return;
      } else if ( xAxis.equals( yAxis ) ) {
        view.showDialog(
          new ViewDialog(
            (byte) 1,
            application.getCaption(
              "Warning",
              "Selecting the same for the X and the Y-axis is not allowed"
            ),
            null
          )
        );
        return;
      } else {
        String message = "";
        // A timeline axis needs both ends of a period, so Start and End must both be set.
        if ( xAxis.equals( "Timeline" ) || yAxis.equals( "Timeline" ) ) {
          message = application.getCaption(
            "Chart",
            "Start and End must be set"
          );
          if ( document.getValue( "End" ).isNull() ||
            document.getValue( "Start" ).isNull() ) {

            view.showDialog(
              new ViewDialog(
                (byte) 1,
                message,
                (String)null
              )
            );
            return;
          }
        }

        message = application.getCaption(
          "Chart",
          "At least one result type must be selected"
        );
        // "ResultMode" is a collection, so at least one result type must be chosen.
        if ( document.collectionValue( "ResultMode" ).size() < 1 ) {
          view.showDialog(
            new ViewDialog(
              (byte) 1,
              message,
              (String)null
            )
          );
          return;
        }

        doChart( "MultiMatrixChart", event );
      }
    }

    else if (
      event.getActionCommand().equals(
        "CheckAxis"
      ) ||
      event.getActionCommand().equals(
        "AfterViewCreation"
      ) ||
      event.getActionCommand().equals(
        "AfterReload"
      )
    ) {
      // A blank string stands for an unset axis, so the equals checks below need no null tests and
      // match no scope.
      String xAxis = " ";
      String yAxis = " ";
      if ( !document.getValue( "Axis_X" ).isNull() ) {
        xAxis = document.stringValue( "Axis_X" );
      }
      if ( !document.getValue( "Axis_Y" ).isNull() ) {
        yAxis = document.stringValue( "Axis_Y" );
      }

      // Each filter field is enabled only while one of the two axes uses its scope; some filters
      // cover two axis names.
      boolean axis_Project =
        xAxis.equals( "Projects" ) || yAxis.equals( "Projects" );

      boolean axis_Projecttype =
        xAxis.equals( "Projecttype" ) || yAxis.equals( "Projecttype" );

      boolean axis_Productcategory =
        xAxis.equals( "Productcategory" ) || yAxis.equals( "Productcategory" );

      boolean axis_Products =
        xAxis.equals( "Products" ) || yAxis.equals( "Products" );

      boolean axis_Employee =
        xAxis.equals( "Employee" ) || yAxis.equals( "Employee" );

      boolean axis_Occupation = (
        xAxis.equals( "Occupation" ) ||
        xAxis.equals( "OccupationTT" ) ||
        yAxis.equals( "Occupation" ) ||
        yAxis.equals( "OccupationTT" )
      );

      boolean axis_CostCenter = (
        xAxis.equals( "CostCenter" ) ||
        xAxis.equals( "CostCenterProject" ) ||
        yAxis.equals( "CostCenter" ) ||
        yAxis.equals( "CostCenterProject" )
      );

      boolean axis_Milestone =
        xAxis.equals( "Milestone" ) || yAxis.equals( "Milestone" );

      boolean axis_Unit = (
        xAxis.equals( "Unit" ) ||
        xAxis.equals( "UnitProject" ) ||
        yAxis.equals( "UnitProject" ) ||
        yAxis.equals( "Unit" )
      );

      boolean axis_Timeline =
        xAxis.equals( "Timeline" ) || yAxis.equals( "Timeline" );

      boolean axis_CostUnit =
        xAxis.equals( "CostUnit" ) || yAxis.equals( "CostUnit" );

      document.setProperty( "Axis_Projects", "Enabled", new Value( axis_Project ) );
      document.setProperty( "Axis_Projecttypes", "Enabled", new Value( axis_Projecttype ) );
      document.setProperty( "Axis_Productcategories", "Enabled", new Value( axis_Productcategory ) );
      document.setProperty( "Axis_Products", "Enabled", new Value( axis_Products ) );
      document.setProperty( "Axis_Employees", "Enabled", new Value( axis_Employee ) );
      document.setProperty( "Axis_Occupations", "Enabled", new Value( axis_Occupation ) );
      document.setProperty( "Axis_CostCenters", "Enabled", new Value( axis_CostCenter ) );
      document.setProperty( "Axis_Milestones", "Enabled", new Value( axis_Milestone ) );
      document.setProperty( "Axis_Units", "Enabled", new Value( axis_Unit ) );
      // Period, Start and End all depend on the timeline axis.
      document.setProperty( "Axis_Period", "Enabled", new Value( axis_Timeline ) );
      document.setProperty( "Axis_Start", "Enabled", new Value( axis_Timeline ) );
      document.setProperty( "Axis_End", "Enabled", new Value( axis_Timeline ) );

      // The cost unit filter is set only where the document has that field.
      if ( document.hasValue( "Axis_CostUnit" ) ) {
        document.setProperty( "Axis_CostUnits", "Enabled", new Value( axis_CostUnit ) );
      }
    }

    else if ( event.getActionCommand().equals( "BeforeSave" ) ) {
      // make values visible
      document.setProperty( "Axis_Projects", "Visible", new Value( true ) );
      document.setProperty( "Axis_Projecttypes", "Visible", new Value( true ) );
      document.setProperty( "Axis_Productcategories", "Visible", new Value( true ) );
      document.setProperty( "Axis_Products", "Visible", new Value( true ) );
      document.setProperty( "Axis_Employees", "Visible", new Value( true ) );
      document.setProperty( "Axis_Occupations", "Visible", new Value( true ) );
      document.setProperty( "Axis_CostCenters", "Visible", new Value( true ) );
      document.setProperty( "Axis_Milestones", "Visible", new Value( true ) );
      // This uses "Axis_Unit", while enabling above uses "Axis_Units".
      document.setProperty( "Axis_Unit", "Visible", new Value( true ) );
      document.setProperty( "Axis_Period", "Visible", new Value( true ) );
      document.setProperty( "Axis_Start", "Visible", new Value( true ) );
      document.setProperty( "Axis_End", "Visible", new Value( true ) );
    }

  }
}
