package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.lang.Nullable;
import de.norvovex.pmkernel.EntityFinder;
import de.norvovex.project.Employee;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {
    protected Map<String,String> jobIds=new HashMap<String, String>();
    protected Set<SimpleCompoundKey> billedTimeTrackings=new HashSet<SimpleCompoundKey>();

    private int NEW_FIELD_COUNT=6;
    private int ADD_NEW_JOBS_COUNT=0;

    private boolean presetOccupation=false;
    private boolean presetLocation=false;
    private boolean updateOccupation=false;
    private boolean presetDuration=true;
    private boolean remainingTimeInput=true;

    /**
     * Holds a duration in hours along with the raw text the user typed; minutes are converted on
     * the fly, so setMinutes(90) stores 1.5.
     */
    static class ParsedDuration {
        private String userInput;
        private double duration;

        public void setUserInput( String userInput ){
            this.userInput=userInput;
        }

        public void setMinutes( int minutes ){
            duration=minutes / 60.0;
        }

        public int getMinutes(){
            return (int)Value.round( duration * 60.0, 0 );
        }

        public double getDuration(){
            return duration;
        }

        public void setDuration( double duration ){
            this.duration=duration;
        }

        public String getUserInput(){
            return userInput;
        }
    }

    /**
     * A zero-hour job period used as a placeholder for a day without real entries.
     */
    private class EmptyPeriod extends DependentTimePeriod {
        public EmptyPeriod( DateTime date ){
            super( date, null, null, Double.valueOf( 0.0 ), TTType.JOB, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, Integer.valueOf( 0 ), null, null, (byte)0, null,
                    Double.valueOf( 0.0 ), false, null );
        }
    }

    private static class LocalChange {
        boolean changed=false;

        public void setValue( boolean changed ){
            this.changed=changed;
        }

        public boolean booleanValue(){
            return changed;
        }
    }

    private class CurrentRowContext implements LoadContext {

        /**
         * Returns the job document behind a grid row whose text names a job; returns null for
         * out-of-range rows and for non-job rows.
         */
        public Document getContextDocument( int gridRow ){
            if( gridRow >= 0 ){
                ValueList dayListGrid=getDocument().collectionValue( "DayListGrid" );
                if( gridRow < dayListGrid.size() ){
                    Value rowValue=dayListGrid.get( gridRow );
                    Document rowDocument=rowValue.documentLinkValue().checkDocument();
                    String what=rowDocument.stringValue( "What" );
                    if( isJob( what ) ){
                        // Job names are looked up with all spaces removed, the same key form that
                        // getJobId uses.
                        String jobId=jobIds.get( StringUtils.trimAll( what, " " ) );
                        int internalJobIndex=model.getJobIndex( jobId );
                        Document jobDocument=model.getJob( internalJobIndex );
                        return jobDocument;
                    }
                }
            }
            return null;
        }

        public boolean isNull(){
            return false;
        }
    }

}
