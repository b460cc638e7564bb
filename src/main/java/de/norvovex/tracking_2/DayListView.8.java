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

    protected TimeTrackerBase model;
    protected Map<String,String> jobIds=new HashMap<String, String>();
    protected Set<SimpleCompoundKey> billedTimeTrackings=new HashSet<SimpleCompoundKey>();

    private int NEW_FIELD_COUNT=6;
    private int ADD_NEW_JOBS_COUNT=0;

    private boolean presetOccupation=false;
    private boolean presetLocation=false;
    private boolean updateOccupation=false;
    private boolean presetDuration=true;

    private Format internalNoteFormat;
    private String internalNoteFormatString;
    private Comparable<?> internalNoteMin;
    private Comparable<?> internalNoteMax;
    private EntityFinder entityFinder;
    private boolean remainingTimeInput=true;
    private NumberFormat userNumberFormat;
    private boolean improvedView;

    static class TimeInput implements Nullable {
        private DateTime startTime;
        private DateTime endTime;
        private TimePeriod period;
        private int minutes;

        /**
         * Reads start, end, duration and planned percentage of an entry and derives the missing parts
         */
        static TimeInput read( TimeTrackerDayListViewAdapter dayListView, TimeTrackerBase model, DateTime currentDate,
                boolean newEntry, String fieldPrefix, int d, int e, NumberFormat userNumberFormat, boolean improvedView ){
            int minutes=0;
            String from=DayListView.getString( dayListView, "Field_NewFrom" + fieldPrefix, d, e );
            String to=DayListView.getString( dayListView, "Field_NewTo" + fieldPrefix, d, e );
            String time=DayListView.getString( dayListView, "Field_NewTime" + fieldPrefix, d, e );
            String planPercent=DayListView.getString( dayListView, "Field_NewPercentagePlan" + fieldPrefix, d, e );
            if( planPercent != null ){
                double percent=new Value( planPercent ).doubleValue();
                // Percentages above 100 are capped so the derived duration never exceeds the
                // planned working time of the day.
                if( percent > 100.0 ){
                    percent=100.0;
                }
                if( percent > 0.0 ){
                    try {
                        Employee employee=new Employee( model.getEmployee() );
                        double estimatedTime=employee.getEstimatedWorkingTime( currentDate );
                        // Planned hours for the day times the percentage, in minutes; for example
                        // 8.0 hours at 50 percent gives 8.0 * 50 / 100 * 60 = 240 minutes.
                        double actTime=estimatedTime * percent / 100.0 * 60.0;
                        actTime=Value.round( actTime, 0 );
                        minutes=new Value( actTime ).intValue();
                        // With no planned time the percentage field is cleared and an error shown;
                        // minutes stays at 0 because the product is 0.
                        if( estimatedTime <= 0.0 ){
                            dayListView.setValue( "Field_PercentagePlan_" + fieldPrefix, d, e, new Value( "" ) );
                            String message=new LocalizedString( "Error", "No planned time on given day: $0",
                                    currentDate.getDateString() ).toString( model.getApplication() );
                            dayListView.showError( message );
                        }
                    } catch( Exception ex ){}
                }
            }
            // a duration without ':' is a decimal number in the user's number format
            if( userNumberFormat != null && J.notEmpty( time ) && time.indexOf( ':' ) == -1 && !improvedView ){
                try {
                    time=new Value( userNumberFormat.parse( time ).doubleValue() ).stringValue();
                } catch( ParseException ex ){}
            }
            int dayOfYear=currentDate.get( Calendar.DAY_OF_YEAR );
            int year=currentDate.get( Calendar.YEAR );
            DateTime startTime=null;
            if( from != null ){
                // Only the time of day is taken from the input; year and day of year are then
                // forced onto the current date so the entry lands on the day being edited.
                startTime=new Value( from, (byte)6 ).dateTimeValue();
                startTime.set( Calendar.YEAR, year );
                startTime.set( Calendar.DAY_OF_YEAR, dayOfYear );
            }
            DateTime endTime=null;
            if( to != null ){
                endTime=new Value( to, (byte)6 ).dateTimeValue();
                endTime.set( Calendar.YEAR, year );
                endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );
                // an end at midnight belongs to the following day
                if( to.startsWith( "24" ) || endTime.get( Calendar.HOUR_OF_DAY ) == 0 && endTime.get( Calendar.MINUTE ) == 0 && startTime != null
                        && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ){
                    endTime.add( Calendar.DAY_OF_YEAR, 1 );
                }
            }
            if( time != null ){
                // An explicit duration overrides the minutes derived from the planned percentage,
                // since it is read after it.
                double input=new Duration( 24.0, time ).getHours();
                minutes=(int)Value.round( input * 60.0, 0 );
            }
            TimePeriod period=null;
            if( startTime != null && endTime != null ){
                period=new TimePeriod( startTime, endTime );
            }
            // Start without end: the end is start plus the duration, so an empty duration gives a
            // zero-length period at the start time.
            if( period == null && startTime != null ){
                endTime=new DateTime( startTime );
                endTime.add( Calendar.MINUTE, minutes );
                if( startTime.get( Calendar.DAY_OF_MONTH ) != endTime.get( Calendar.DAY_OF_MONTH ) ){
                    // When the computed end crosses into the next day, it is clamped to the end of
                    // the start's day, so an entry never spans two calendar days.
                    endTime.setMidnight( false );
                }
                period=new TimePeriod( startTime, endTime );
            }
            // A start is derived backwards from the end only for a positive duration; an end alone
            // with no duration leaves the period null.
            if( period == null && endTime != null && time != null && minutes > 0.0 ){
                startTime=new DateTime( endTime );
                startTime.add( Calendar.MINUTE, minutes * -1 );
                if( startTime.get( Calendar.DAY_OF_MONTH ) != endTime.get( Calendar.DAY_OF_MONTH ) ){
                    // When subtracting the duration crosses back into the previous day, the start
                    // is clamped to the beginning of the end's day, keeping the entry on one
                    // calendar day.
                    startTime.setMidnight( true );
                }
                period=new TimePeriod( startTime, endTime );
            }
            return new TimeInput( startTime, endTime, period, minutes );
        }

        public TimeInput( DateTime startTime, DateTime endTime, TimePeriod period, int minutes ){
            this.startTime=startTime;
            this.endTime=endTime;
            this.period=period;
            this.minutes=minutes;
        }

        /**
         * Rounds start and end to the given minute step and recomputes minutes; returns true if
         * any value changed. With roundEndOnly the start stays fixed and only the length is
         * rounded.
         */
        public boolean round( int roundMinutes, boolean roundEndOnly ){
            boolean wasRounded=false;
            if( startTime != null && !roundEndOnly ){
                DateTime before=new DateTime( startTime );
                startTime.roundMinutes( roundMinutes );
                if( !before.equals( startTime ) ){
                    wasRounded=true;
                }
            }
            if( endTime != null ){
                DateTime before=new DateTime( endTime );
                if( roundEndOnly ){
                    if( startTime != null ){
                        endTime=DayListView.roundEnd( startTime, endTime, roundMinutes );
                    }
                } else {
                    endTime.roundMinutes( roundMinutes );
                }
                if( !before.equals( endTime ) ){
                    wasRounded=true;
                }
            }
            // With both ends present the minutes come from the rounded period; otherwise the
            // duration itself is rounded, so a 47-minute entry with a 15-minute step becomes 45.
            if( startTime != null && endTime != null ){
                period=new TimePeriod( startTime, endTime );
                minutes=(int)period.getMinutes();
            } else {
                if( period != null ){
                    minutes=(int)period.getMinutes();
                }
                int before=minutes;
                minutes=J.roundInt( minutes, roundMinutes );
                if( minutes != before ){
                    wasRounded=true;
                }
                if( period != null ){
                    period.setMinutes( minutes );
                }
            }
            return wasRounded;
        }

        public void setEndTime( DateTime endTime ){
            this.endTime=endTime;
        }

        public void setStartTime( DateTime startTime ){
            this.startTime=startTime;
        }

        public void setPeriod( TimePeriod period ){
            this.period=period;
        }

        public void setMinutes( int minutes ){
            this.minutes=minutes;
        }

        public DateTime getEndTime(){
            return endTime;
        }

        public DateTime getStartTime(){
            return startTime;
        }

        public int getMinutes(){
            return minutes;
        }

        public TimePeriod getPeriod(){
            return period;
        }

        /**
         * An entry counts as empty only when it has neither start, end nor a nonzero duration.
         */
        public boolean isNull(){
            return startTime == null && endTime == null && minutes == 0;
        }

        /**
         * False whenever either end is missing.
         */
        public boolean startAfterEnd(){
            return startTime != null && endTime != null && startTime.compare( endTime ) > 0;
        }
    }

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

    /**
     * In the improved view the values live in grid rows keyed by day and entry index; a
     * "Field_New" name matches only rows flagged as new entries, and an existing row never answers
     * for a new field.
     */
    @Override
    public boolean hasValue( String field, int dayIndex, int entryIndex ){
        if( improvedView ){
            Document row=findRow( dayIndex, entryIndex );
            if( row == null ){
                return false;
            }
            boolean needNew=field.startsWith( "Field_New" );
            boolean isNew=row.booleanValue( "IsNewEntry" );
            if( needNew != isNew ){
                return false;
            }
            String fieldName=getFieldName( field );
            return row.has( fieldName );
        } else {
            return getDocument().has( field );
        }
    }

    @Override
    public Value getValue( String field, int dayIndex, int entryIndex ){
        if( improvedView ){
            // Unlike hasValue, a missing row is not checked here, so callers should test hasValue
            // first.
            Document row=findRow( dayIndex, entryIndex );
            String fieldName=getFieldName( field );
            return row.get( fieldName );
        } else {
            return getDocument().get( field );
        }
    }

    private void setValue( String field, int dayIndex, int entryIndex, String value ){
        setValue( field, dayIndex, entryIndex, new Value( value ) );
    }

    @Override
    public void setValue( String field, int dayIndex, int entryIndex, Value value ){
        Document document=getDocument();
        if( improvedView ){
            Document row=findRow( dayIndex, entryIndex );
            String fieldName=getFieldName( field );
            row.setValue( fieldName, value );
        } else {
            document.setValue( field, value );
        }

    }

    /**
     * Linear search through the grid; returns null when no row has this day and entry index.
     */
    private Document findRow( int dayIndex, int entryIndex ){
        for( Value value : getDocument().collectionValue( "DayListGrid" ) ){
            Document row=value.documentLinkValue().checkDocument();
            if( dayIndex == row.intValue( "DayIndex" ) && entryIndex == row.intValue( "EntryIndex" ) ){
                return row;
            }
        }
        return null;
    }

    /**
     * Maps a form field name to a row column: the prefix and everything from the first underscore
     * after it are dropped, and From/To become Start/End, so "Field_NewFrom_3" gives "Start".
     */
    private String getFieldName( String field ){
        if( field.startsWith( "Field_New" ) ){
            field=J.after( field, "Field_New" );
        } else {
            field=J.after( field, "Field_" );
        }
        field=J.beforeFirst( field, "_" );
        if( field.equals( "From" ) ){
            field="Start";
        } else if( field.equals( "To" ) ){
            field="End";
        }
        return field;
    }

    public ValueList getSelectedEntries(){
        return getDocument().collectionValue( "DayListGrid" ).getSelected();
    }

    public void removeEntries( ValueList selected ){
        Document document=getDocument();
        deleteEntries( model, selected );
        try {
            // When the plausibility check fails, the deletion is still saved with the flag set to
            // true, and the warning log is shown instead of a redisplay.
            boolean savingIsOk=model.plausibilityCheck();
            MemoryLog messages=model.getMessages();
            if( savingIsOk ){
                if( messages != null ){
                    model.getTimeTrackerView().showLog( messages, false, true );
                }
                model.save( false );
                // Selection is cleared before the grid is reloaded so no stale rows stay selected.
                document.collectionValue( "DayListGrid" ).selectAll( false );
                reloadColumnConfiguration( "DayListGrid" );
                redisplay();
            } else {
                MemoryLog log=new MemoryLog( application );
                log.log( LogLevel.WARNING, new LocalizedString( "TimeTracker", "Data was not saved" ) );
                log.logAll( messages );
                showLog( log, false, true );
                model.save( true );
            }
        } catch( DatastoreException ex ){
            show( ex );
        } catch( ApplicationException ex ){
            show( ex );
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

    public int getDayForRow( int row ){
        ValueList rows=getDocument().collectionValue( "DayListGrid" );
        Document rowDocument=rows.get( row ).documentLinkValue().checkDocument();
        return rowDocument.intValue( "DayIndex" );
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

    @Override
    public void setRemainingTimeInput( boolean flag ){
        remainingTimeInput=flag;

    }

    @Override
    public NumberFormat getUserNumberFormat(){
        return userNumberFormat;
    }

    @Override
    public boolean getImprovedView(){
        return improvedView;
    }

    @Override
    public Format getInternalNoteFormat(){
        return internalNoteFormat;
    }

    @Override
    public String getInternalNoteFormatString(){
        return internalNoteFormatString;
    }

    @Override
    public Comparable<?> getInternalNoteMin(){
        return this.internalNoteMin;
    }

    @Override
    public Comparable<?> getInternalNoteMax(){
        return this.internalNoteMax;
    }

    @Override
    public String getJobId( String what ){
        return jobIds.get( StringUtils.trimAll( what, " " ) );
    }

    @Override
    public EntityFinder getEntityFinder(){
        return entityFinder;
    }

    @Override
    public boolean getRemainingTimeInput(){
        return remainingTimeInput;
    }

    @Override
    public int getNewFieldCount( int day ){
        return NEW_FIELD_COUNT;
    }

    @Override
    public int getAddNewJobsCount(){
        return ADD_NEW_JOBS_COUNT;
    }

    @Override
    public boolean getUpdateOccupation(){
        return updateOccupation;
    }

    @Override
    public Set<SimpleCompoundKey> getBilledTimeTrackings(){
        return billedTimeTrackings;
    }

    @Override
    public boolean getPresetDuration(){
        return presetDuration;
    }

    @Override
    public boolean getPresetLocation(){
        return presetLocation;
    }

    @Override
    public boolean getPresetOccupation(){
        return presetOccupation;
    }

    @Override
    public String getManualDateTimeString( DateTime dateTime ){
        return dateTime.getManualDateTimeString( false, true, false );
    }

    @Override
    public String getInternalName( String what ){
        return model.getApplication().getCaptionBack( "TimeTracker", what );
    }

    /**
     * Keeps the start and rounds the length: a start of 9:00 and an end of 10:07 with a 15-minute
     * step gives 10:00.
     */
    private static DateTime roundEnd( DateTime start, DateTime end, int roundMinutes ){
        long diff=end.getTimeMillis() - start.getTimeMillis();
        // The cast applies to diff before the division, so a difference above the int range in
        // milliseconds (about 24.8 days) would wrap.
        int minutes=(int)diff / 1000 / 60;
        minutes=J.roundInt( minutes, roundMinutes );
        end=new DateTime( start );
        end.add( Calendar.MINUTE, minutes );
        return end;
    }

}
