package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.access.BsmAccessLogic;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.action.ActionString;
import com.infodesire.v20.gui.gui5.protocol.Action;
import com.infodesire.v20.gui.gui5.protocol.Menu;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;
import com.infodesire.v20.gui.gui5.protocol.Xtype;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTemplate;
import java.util.HashMap;
import java.util.Map;

/**
 * Tree view for project planning. Its toolbar and misc menu are rebuilt from the view document.
 * Each menu checkbox is backed by a document field named after treeFieldName, and that field is
 * created only when it is absent.
 */
public class Gui5ProjectPlanning extends TreeView {
	/**
	 * Menu checkboxes whose document field is named treeFieldName + "_config_" + getOption().
	 */
	private enum MenuOption {

		ShowWorkload("menu", "workload"),

		ShowAbstractEmployees("menu", "loadAbstract"),

		ShowSuitableEmployees("menu", "suitableemployees"),

		ExpandAll("menu", "expandAll"),

		MovePlanning("menu", "movePlanning"),

		ShowProtocol("menu", "showProtocol"); 

		String category, name;

		private MenuOption(String category, String name) {
			this.category = category;
			this.name = name;
		}

		/**
		 * Returns the key as "category.name", for example "menu.workload". The field name
		 * treeFieldName + "_config_menu.workload" is built from this key.
		 */
		public String getOption() {
			return category + "." + name;
		}

		/**
		 * Returns false for null. Otherwise returns true only for the workload, abstract-employees
		 * and suitable-employees options.
		 */
		public static boolean isEmployeeOption(String option) {
			return option != null && (option.equals(ShowAbstractEmployees.getOption()) || 
					option.equals(ShowSuitableEmployees.getOption()) || 
					option.equals(ShowWorkload.getOption()));
		}

	}

	/**
	 * Period choices for the periodic view. name is compared with the stored period string.
	 * caption is looked up as a caption in the "DateIntervals" category.
	 */
	private enum PeriodMode {
		Day("day", "1"),
		Week("week", "2"),
		Month("month", "3"),
		Quarter("quarter", "4"),
		Year("year", "5");

		String name, caption;

		private PeriodMode(String name, String caption) {
			this.name = name;
			this.caption = caption;
		}
	}

	/** forward / backward calculation is disabled while saveMode is 1 */
	private byte saveMode = 0;
}
