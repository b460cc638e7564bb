package de.norvovex.tracking_2;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.dayEmployeeCheck.DayCheckUtils;
import de.norvovex.pmkernel.DayEmployeeCheckedStatus;
import de.norvovex.pmkernel.WorkingTimeType;

import java.awt.event.ActionEvent;

/**
 * The actions of the time tracker's day list: Save takes over the values typed into the list, which
 * the tracker then checks and saves; Come and Leave start and stop the presence now, ComeAndGo
 * records the presences the day's jobs cover; rows are removed, columns expanded or collapsed, new
 * rows added or taken away and the active day chosen; a day's entries are copied to the active day,
 * a day is checked, a changed job's occupation is shown.
 */
public class DayListActions implements ExtendedActionListener {

	private final DayListView view;

	public DayListActions( TimeTrackerBase model, DayListView view ) {
		// The model is not kept; each event reads the view's current one.
		this.view = view;
	}

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		String command = e.getActionCommand();
		// A command may come with the prefix "actionEvent:", and the rest is treated the same.
		if( command.startsWith( "actionEvent:" ) ) {
			command = command.substring( "actionEvent:".length() );
		}
		// the view's model: a change of day gives the view the new day's
		TimeTrackerBase model = view.model;
		String present = WorkingTimeType.PRESENT.toString();
		if( command.equals( "Save" ) ) {
			// the tracker checks, asks before overwriting and saves after the event
			DayListView.storeFieldValues( model, view, -1, -1, false );
		} else if( command.equals( "ComeAndGo" ) ) {
			// stored by the tracker's save after the event, as the other entries
			model.comeAndGo();
		} else if( command.equals( "Come" ) ) {
			// Come and Leave save at once, unlike Save and ComeAndGo, which are saved after the
			// event.
			model.start( TTType.PRESENCE, present, new DateTime(), null, null );
			model.save( false );
		} else if( command.equals( "Leave" ) ) {
			model.stop( TTType.PRESENCE, present, new DateTime() );
			model.save( false );
		} else if( command.startsWith( "RequestDelete_" ) ) {
			// the typed values are taken over, then the row's entry is removed; Save stores them
			String[] row = command.split( "_" );
			// For RequestDelete_<day>_<row>, the entry is found by the row as displayed, before
			// the typed values are taken over.
			int day = Integer.parseInt( row[1] );
			DependentTimePeriod entry = model.getWholePeriod( day, model.getPeriod( day, Integer.parseInt( row[2] ), 0, true, true ) );
			DayListView.storeFieldValues( model, view, -1, -1, false );
			model.getDay( day ).remove( entry );
			view.reinstall();
		} else if( command.startsWith( "OnConfirm_" ) ) {
			// takes over the changed job, with UpdateOccupation its occupation too, and shows it
			DayListView.storeFieldValues( model, view, -1, -1, true );
			view.reinstall();
		} else if( command.startsWith( "CopyDay_" ) ) {
			// CopyDay_<day>, where 8 is the length of "CopyDay_". Hours-only entries copy their
			// hours and the others their times, onto the active day.
			for( DependentTimePeriod entry : model.getDay( Integer.parseInt( command.substring( 8 ) ) ).getPeriods( true, true, true ) ) {
				boolean hoursOnly = entry.isHoursOnly();
				model.addPeriod( model.getCurrentDay(), entry.getType(), entry.getName(), entry.getNote(), entry.getInternalNote(), entry.getAssessableTime(),
						entry.getNormalizedTime(), hoursOnly ? null : entry, hoursOnly ? entry.getHours() : null, entry.getCustomer(), entry.getOccupation(),
						entry.getLocation(), entry.getContract(), entry.getCostUnit(), entry.getTicket(), entry.getMode(), true, entry.getIndustrialHours(),
						entry.getNetworkSection(), entry.getTravelType(), entry.getTravelResource(), entry.getClearance(), entry.getKilometers(), null,
						entry.getPercentagePlan(), null, false );
			}
			view.reinstall();
		} else if( command.startsWith( "CheckDay_" ) ) {
			// 9 is the length of "CheckDay_". The single day is approved from and to itself.
			DateTime day = model.getDate( Integer.parseInt( command.substring( 9 ) ) );
			DayCheckUtils.checkDays( day, day, model.getEmployee(), DayEmployeeCheckedStatus.APPROVED );
			view.reinstall();
		} else if( command.equals( "RemoveEntries" ) || command.equals( "DayListView_DeleteRow" ) ) {
			view.removeEntries( view.getSelectedEntries() );
		} else if( command.equals( "MoreNewRows" ) ) {
			view.moreNewRows();
		} else if( command.equals( "FewerNewRows" ) ) {
			view.fewerNewRows();
		} else if( command.startsWith( "CurrentDay_" ) || command.startsWith( "GroupSetActiveDay_" ) ) {
			// For both prefixes, the day number is what follows the last '_'.
			model.setCurrentDay( Integer.parseInt( command.substring( command.lastIndexOf( '_' ) + 1 ) ) );
			view.reinstall();
		} else if( command.endsWith( "Expand" ) || command.endsWith( "Collapse" ) ) {
			boolean expand = command.endsWith( "Expand" );
			// 6 and 8 are the lengths of "Expand" and "Collapse". For example, "CostUnitCollapse"
			// gives CostUnit.
			String column = command.substring( 0, command.length() - ( expand ? 6 : 8 ) );
			switch( column ) {
				case "Contract": view.expandContract( expand ); break;
				case "CostUnit": view.expandCostUnit( expand ); break;
				case "Customer": view.expandCustomer( expand ); break;
				case "InternalNote": view.expandInternalNote( expand ); break;
				case "Location": view.expandLocation( expand ); break;
				case "Occupation": view.expandOccupation( expand ); break;
				// For an unknown column, the view is not redrawn.
				default: return;
			}
			view.reinstall();
		}
	}
}
