package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.LocalizeableComponent;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;

/**
 * Entry dialog where the user picks top-level projects; confirming opens StateCreationView for
 * them.
 */
public class StateCreationViewStarter extends View {

    public StateCreationViewStarter(Application application) {
        super(application);
        setRef(new Gui5Ref("StateCreationViewStarter", View.createUidRef().getEntity()));
        setActionListener(new ActionListenerHelper(this));
        install();
        redisplay();
    }

    private void install() {
        Document data = new Document(application);
        setDocument(data);
        clear();
        setName(application.getCaption("Menu", "StateCreation"));
        setCaption(application.getCaption("Menu", "StateCreation"));
        setComponentSpacing(5);

        // Active top level projects only
        Query projectQuery = Query.create(false, "Project");
        projectQuery.add(Query.exp("ParentProject", "=", new Value((byte) 8)));
        projectQuery.add(Query.exp("Active", "=", new Value("Active")));
        try {
            data.addValue("Projects", (byte) 7, false);
            data.setProperty(
                "Projects",
                "ShowListTag",
                new Value(true)
            );
            data.setProperty(
                "Projects",
                "IsSelectBox",
                new Value(true)
            );
            data.setProperty(
                "Projects",
                "DefaultType",
                new Value("DOCUMENT_LINK")
            );
            data.setProperty(
                "Projects",
                "AllowedDocumentType",
                new Value("Project")
            );
            // The select box offers only projects matching the query, so the picker is limited to
            // active top-level projects.
            data.setProperty(
                "Projects",
                "Query",
                new Value("idql: " + projectQuery.toIdql())
            );
            data.setProperty(
                "Projects",
                "ShowNew",
                new Value(false)
            );
            data.setProperty(
                "Projects",
                "ShowCopy",
                new Value(false)
            );
            data.setProperty(
                "Projects",
                "ShowCut",
                new Value(false)
            );
            data.setProperty(
                "Projects",
                "ShowPaste",
                new Value(false)
            );
            data.setProperty(
                "Projects",
                "ShowGoto",
                new Value(false)
            );
            data.setProperty(
                "Projects",
                "DefaultExpanded",
                new Value(true)
            );
            data.setProperty(
                "Projects",
                "ShowRemove",
                new Value(true)
            );
        } catch (DuplicateValueException ex) {
        }

        int row = 1;
        int width = application.gui5() ? 1 : 2;
        Color shadedColor = application.getSystemProperty("Shaded2")
            .colorValue();
        ViewComponent component = createViewComponent((byte) 1, "Label_Message", 0, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Application", "Please select"));
        ((LabelComponent) component).setFontSize(2);
        component.setBackgroundColor(shadedColor);
        ((LocalizeableComponent) component).setAutoTranslate(false);

        row++;
        component = createViewComponent((byte) 1, "Project_Label", 0, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Document", "Projects"));

        row++;
        component = createViewComponent((byte) 3, "Projects", 0, row, width, 1);

        row++;
        component = createViewComponent((byte) 2, "Button_Apply", 0, row, width, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Tooltip", "Confirm"));

        ((ButtonComponent) component).setOnAction("actionEvent:Confirm");

    }

    /**
     * Closes the starter first, then opens the state dialog only if at least one project was
     * selected. An empty selection simply closes the dialog.
     */
    public void confirm(ActionEvent actionEvent, View view) {
        Application application = view.getApplication();
        
        Document document = view.getDocument();
        view.close();

        if (J.notNull(document.getValue("Projects"))) {

            application.show(new StateCreationView(application, document.collectionValue("Projects")));

        }

    }
}
