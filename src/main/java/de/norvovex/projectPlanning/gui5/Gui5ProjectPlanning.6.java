package de.norvovex.projectPlanning.gui5;
import com.infodesire.v20.J;
import com.infodesire.v20.action.SimpleCallback;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectCreation.ProjectCreationView;
import de.norvovex.projectCreation.ProjectTemplatesCreator;
import de.norvovex.projectile.Projectile;
import de.norvovex.util.ProjectTemplate;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning extends TreeView {

    private class ReloadCallback implements SimpleCallback {

        private Gui5EnabledView parent;

        public ReloadCallback(Gui5EnabledView parent) {

            this.parent = parent;

        }

        @Override
        public void callback(String value) {

            load(parent.getDocument());
            afterEntryReload(parent);
            setExpanded(parent.getRef(), true, true);

        }

    }

    private class RemoveCallback implements SimpleCallback {

        private ValueList selection;

        public RemoveCallback(ValueList selection) {

            this.selection = selection;

        }

        @Override
        public void callback(String value) {

            removeSelection(selection);

        }

    }

    private List<String> ignoreFields = new ArrayList<String>();

}
