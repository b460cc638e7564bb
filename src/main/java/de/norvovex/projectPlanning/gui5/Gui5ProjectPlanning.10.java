package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.SimpleRange;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTimeSpanCheck;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class Gui5ProjectPlanning extends TreeView {

  private enum CheckTimeMode {
    /**
     * Estimated time exceeds working time
     */
    ShowDialog,
    /**
     * Change end
     */
    ChangeEnd,
    /**
     * Change time
     */
    ChangeTime,
    /**
     * Ignore time mismatch
     */
    Ignore
  }

  private enum MenuOption {
    ShowWorkload("menu", "workload"),
    ShowAbstractEmployees("menu", "loadAbstract"),
    ShowSuitableEmployees("menu", "suitableemployees"),
    ExpandAll("menu", "expandAll"),
    MovePlanning("menu", "movePlanning"),
    ShowProtocol("menu", "showProtocol");

    String category;
    String name;

    MenuOption(String category, String name) {
      this.category = category;
      this.name = name;
    }

    /**
     * returns a config key
     */
    public String getOption() {
      return category + "." + name;
    }

    public static boolean isEmployeeOption(String option) {
      if (option == null) {
        return false;
      }
      return option.equals(ShowAbstractEmployees.getOption())
          || option.equals(ShowSuitableEmployees.getOption())
          || option.equals(ShowWorkload.getOption());
    }

  }

  /**
   * Decides how saving handles estimated times that exceed the working time. The dialog actions
   * set it for a single save.
   */
  private CheckTimeMode checkTimeMode = CheckTimeMode.ShowDialog;

  protected class JobTimeCalculation {

    public DateTime calculatedEnd;
    public double calculatedTime = 0;

    public JobTimeCalculation(Date end) {
      calculatedEnd = new DateTime(end);
    }

  }

}
