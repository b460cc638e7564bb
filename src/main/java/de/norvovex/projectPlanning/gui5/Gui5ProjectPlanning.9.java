package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.views.VirtualProcesses;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.buffer.CommitBuffer;
import com.infodesire.v20.gui.gui5.buffer.CommitBufferEntry;
import com.infodesire.v20.gui.gui5.protocol.Problem;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.range.SimpleRange;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning
    extends TreeView
{

    private Map<String,Entry> preIndexMap = new HashMap<>();

    private Map<Gui5Ref,SimpleRange<Value>> timeSpanCache = new HashMap<>();

    protected class JobTimeCalculation
    {
        public DateTime calculatedEnd;
        public double calculatedTime = 0;

        public JobTimeCalculation( Date end )
        {
            calculatedEnd = new DateTime( end );
        }
    }
    
}
