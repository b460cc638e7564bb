package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.LocalizeableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Employee;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.gui5.DayList;
import de.norvovex.tracking_2.util.TTUtils;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {

	static class ParsedDuration {

		private String userInput;

		private double duration;

		public void setUserInput( String userInput ) {
			this.userInput = userInput;
		}

		public void setMinutes( int minutes ) {
			this.duration = (double) minutes / 60.0;
		}

		public int getMinutes() {
			return (int) Value.round( duration * 60, 0 );
		}

		public double getDuration() {
			return this.duration;
		}

		public void setDuration( double duration ) {
			this.duration = duration;
		}

		public String getUserInput() {
			return this.userInput;
		}

	}

	/**
	 * Veraenderbarer Wahrheitswert, der eine lokale Aenderung anzeigt.
	 */
	private static class LocalChange {

		boolean changed = false;

		public void setValue( boolean changed ) {
			this.changed = changed;
		}

		public boolean booleanValue() {
			return this.changed;
		}

	}

	/**
	 * @return Anzahl, um die sich die Eintragsindizes verschieben; 0, wenn nicht geloescht wurde.
	 */
	private static int deleteEntry(
			TimeTrackerBase model,
			int dayIndex,
			int entryIndex,
			int e_minus_deleted ) {
		// Deletes only when isDeleteAble returns 0. The return value is 2 unless the period at
		// e_minus_deleted is in time mode 0, in which case it is 1; the caller subtracts this from
		// the following indices.
		if( model.isDeleteAble(
				model.getPeriod( dayIndex, entryIndex, -2, true, true ) ) == 0 ) {
			int deleteAmount = 2;
			if( model.getPeriod( dayIndex, e_minus_deleted, 0, true, true )
					.getTimeMode() == 0 ) {
				deleteAmount = 1;
			}
			model.removePeriod( dayIndex, entryIndex, true );
			return deleteAmount;
		}
		return 0;
	}

	public static void deleteEntries( TimeTrackerBase model, ValueList entries ) {
		for( int d = 0; d < model.getDayCount(); d++ ) {
			int deleted = 0;
			// Entries are processed day by day; within one day, each successful deletion shifts
			// later entry indices down, so the running count is subtracted from every following
			// index. This assumes the entries of a day arrive in ascending index order.
			for( Iterator<Value> it = entries.iterator(); it.hasNext(); ) {
				Document row = it.next().documentLinkValue().checkDocument();
				int dayIndex = row.intValue( "DayIndex" );
				if( dayIndex == d ) {
					int entryIndex = row.intValue( "EntryIndex" );
					// bereits geloeschte Eintraege verschieben die Indizes
					deleted = deleted
							+ deleteEntry(
									model,
									dayIndex,
									entryIndex - deleted,
									entryIndex - deleted );
				}
			}
		}
	}

	/**
	 * Reads the time field of one row and turns it into hours. It sets localChange and timeChange
	 * whenever the value differs from the old period. Without a time field, rows in mode 1 or 2
	 * keep their old hours.
	 */
	private static ParsedDuration parseDuration(
			String suffix,
			boolean useIndustrialMinutes,
			DependentTimePeriod oldPeriod,
			LocalChange localChange,
			Value timeChange,
			int d,
			int e,
			TimeTrackerBase model,
			TimeTrackerDayListViewAdapter ttViewAdapter
			) throws ParseException {

		ParsedDuration parsedDuration = new ParsedDuration();

		if( ttViewAdapter.hasValue( "Field_Time_" + suffix, d, e ) ) {
			String userInput = ttViewAdapter.getValue( "Field_Time_" + suffix, d, e )
					.stringValue();

			// With an empty time field, a plan percentage is converted into hours. It is capped at
			// 100, and values of 0 or below are ignored. Example: an estimated working time of 8 h
			// at 50% gives 4 h.
			if( userInput == null && ttViewAdapter.hasValue( "Field_PercentagePlan_" + suffix, d, e ) ) {
				String planPercent = ttViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e )
						.stringValue();
				if( planPercent != null ) {
					double percent = new Value( planPercent ).doubleValue();
					if( percent > 100 ) {
						percent = 100;
					}
					if( percent > 0 ) {
						try {
							DateTime date = model.getDate( d );
							Employee employee = new Employee( model.getEmployee() );
							double estimatedTime = employee.getEstimatedWorkingTime( date );
							double t = ( estimatedTime * percent ) / 100;
							parsedDuration.setDuration( new Duration( 24.0, t ).getHours() );
							userInput = new Duration( 24.0, t ).hoursString();
							// A day with no planned time clears the percentage field and shows an
							// error. The duration computed above is kept anyway. Any exception in
							// this block is swallowed, so the input simply stays empty.
							if( estimatedTime <= 0 ) {
								ttViewAdapter.setValue( "Field_PercentagePlan_" + suffix, d, e, new Value( "" ) );
								String message = new LocalizedString(
										"Error",
										"No planned time on given day: $0",
										date.getDateString() )
												.toString( model.getApplication() );
								ttViewAdapter.showError( message );
							}
						} catch( Exception e1 ) {
						}
					}
				}
			}

			NumberFormat userNumberFormat = ttViewAdapter.getUserNumberFormat();
			// Decimal input without ':' is normalized from the user's locale format into the Value
			// format. In the improved view this only happens when the text equals the formatted
			// old industrial hours.
			if( userNumberFormat != null
					&& J.notEmpty( userInput )
					&& userInput.indexOf( ':' ) == -1
					&& (
							! ttViewAdapter.getImprovedView()
							||
							(
									useIndustrialMinutes
									&& userInput.equals( userNumberFormat.format( oldPeriod.getIndustrialHours() ) )
							)
						)
				)
			{
				Number n = userNumberFormat.parse( userInput );
				userInput = new Value( n.doubleValue() ).stringValue();
			}

			parsedDuration.setUserInput( userInput );

			// In clock mode the comparison is against the old duration's hour string, and open
			// periods are never marked as changed.
			if( ! useIndustrialMinutes ) {
				if( ! oldPeriod.getDuration( false ).hoursString().equals( userInput )
						&&
						! oldPeriod.isOpen() )
				{
					localChange.setValue( true );
					timeChange.setValue( true );
				}
				parsedDuration.setDuration( new Duration( 24.0, userInput ).getHours() );
			} else {
				// In industrial mode both sides are rounded to 2 decimals before the comparison,
				// so rounding noise does not count as a change. The old value prefers the stored
				// industrial hours.
				Double industrialTimeOld = oldPeriod.getIndustrialHours();

				double oldTime = oldPeriod.getHours( false );
				if( industrialTimeOld != null ) {
					oldTime = industrialTimeOld.doubleValue();
				}

				oldTime = Value.round( oldTime, 2 );
				oldTime = new Double( oldTime );

				// Input containing ':' is read as a clock duration, and anything else as decimal
				// hours. Empty input leaves the duration at 0 or at the value from the percentage.
				if( J.notEmpty( userInput ) ) {
					if( userInput.indexOf( ':' ) != -1 ) {
						parsedDuration.setDuration( new Duration( 24.0, userInput ).getHours() );
					} else {
						parsedDuration.setDuration( new Value( userInput, (byte) 2 ).doubleValue() );
					}
				}
				parsedDuration.setDuration( Value.round( parsedDuration.getDuration(), 2 ) );
				if( oldTime != parsedDuration.getDuration() ) {
					localChange.setValue( true );
					timeChange.setValue( true );
				}
			}

		} else if( oldPeriod.getMode() == 1
				|| oldPeriod.getMode() == 2 ) {
			parsedDuration.setDuration(
					new Duration( 24.0, oldPeriod.getHours() ).getHours() );
			String userInput = new Duration( 24.0, oldPeriod.getHours() ).hoursString();
			parsedDuration.setUserInput( userInput );
		}

		return parsedDuration;

	}

	private static String getString(
			TimeTrackerDayListViewAdapter ttViewAdapter,
			String fieldName,
			int d,
			int e ) {
		return ttViewAdapter.hasValue( fieldName, d, e )
			? J.trim( ttViewAdapter.getValue( fieldName, d, e ).stringValue() )
			: null;
	}

	/**
	 * Legt fuer einen Tag automatisch Perioden mit der angegebenen Dauer an. Bei Jobs werden
	 * zuerst die freien Anwesenheitszeiten belegt.
	 *
	 * @param presetOccupation Wenn gesetzt und keine Taetigkeit uebergeben wurde, wird die Taetigkeit des Jobs uebernommen.
	 * @param presetLocation Wenn gesetzt, wird der Ort des Jobs uebernommen.
	 *
	 * @return Status von addPeriod
	 */
	public static byte autoCreatePeriod(
			TimeTrackerBase model,
			TTType type,
			int d,
			String name,
			int minutes,
			Double assessableTime,
			String note,
			String internalNote,
			DocumentLink customer,
			DocumentLink occupation,
			String location,
			DocumentLink contract,
			DocumentLink costUnit,
			DocumentLink ticket,
			ProjectHierarchyCache cache,
			boolean useIndustrialMinutes,
			String jobId,
			boolean presetOccupation,
			boolean presetLocation,
			AutoPeriod autoPeriod,
			String networkSection,
			String travelType,
			String travelResource,
			String clearance,
			Integer kilometers,
			Double partPercent,
			Double planPercent,
			String diamantExportState
			)
	{

		// The status stays 0 unless a JOB period is added at the end. Non-job types only compute
		// autoPeriod and never call addPeriod.
		byte status = 0;

		if( type == TTType.JOB ) {

			// Free presence time is presence minus the periods already in all tables that belong
			// to this job. Jobs fill these gaps first.
			TimePeriods presenceTime =
					model.getPeriods( d, TTType.PRESENCE, WorkingTimeType.PRESENT.toString() );
			List<String> affectedTables = model.getModel().findTables( type, name );
			for( int t = 0; t < affectedTables.size(); t++ ) {
				presenceTime = presenceTime.cutOut(
						model.getDay( d ).getPeriodsOfTable( affectedTables.get( t ) ) );
			}

			for( int p = 0; p < presenceTime.periodCount(); p++ ) {

				TimePeriod currentPeriod = new TimePeriod( presenceTime.getPeriod( p ) );
				// A gap is converted to whole minutes. Example: 1.5 h becomes 90. If the gap is
				// longer than the remaining minutes, it is shortened from its end and the
				// remainder drops to 0.
				int periodTime = (int) Value.round( currentPeriod.getHours() * 60.0, 0 );

				if( periodTime > minutes ) {
					int exceededBy = periodTime - minutes;
					DateTime currentEnd = currentPeriod.getEnd();
					currentEnd.add( Calendar.MINUTE, exceededBy * -1 );
					currentPeriod.setEnd( currentEnd );
					minutes = 0;
				} else {
					minutes = minutes - periodTime;
				}

				model.addPeriod(
						d, type, name, note, internalNote,
						null,
						null,
						currentPeriod,
						null,
						customer, occupation, location, contract, costUnit, ticket,
						(byte) 0, true, null,
						networkSection,
						travelType,
						travelResource,
						clearance,
						kilometers,
						partPercent,
						planPercent,
						diamantExportState,
						false );

				if( minutes == 0 ) {
					break;
				}
			}

			// Minutes that do not fit into presence gaps become one extra period, starting at the
			// model's start time for this job.
			if( minutes > 0 ) {
				autoPeriod.startTime = model.getStartTime( d, type, name );
				autoPeriod.endTime = new DateTime( autoPeriod.startTime );
				// When the start time already falls on another calendar day, the extra period gets
				// zero length.
				if( model.getDate( d ).get( Calendar.DAY_OF_MONTH )
						!= autoPeriod.startTime.get( Calendar.DAY_OF_MONTH ) )
				{
					minutes = 0;
				}
				autoPeriod.endTime.add( Calendar.MINUTE, minutes );

				boolean periodCut = false;

				// A period that would cross midnight is cut at midnight and a warning is logged.
				// In industrial mode newTime then takes the shortened hours.
				if( autoPeriod.startTime.get( Calendar.DAY_OF_MONTH )
						!= autoPeriod.endTime.get( Calendar.DAY_OF_MONTH ) )
				{
					autoPeriod.endTime.setMidnight( false );
					periodCut = true;
					DateTime date = autoPeriod.startTime;
					model.addMessage( date, LogLevel.WARNING,
							new LocalizedString(
									null,
									date.getDateString() + ", " + model.getApplication()
											.getCaption( "TimeTracker", "Time period has been shortened "
													+ "because it already reached the next day" ) ) );
				}

				TimePeriod timePeriod = new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );

				if( useIndustrialMinutes && periodCut ) {
					autoPeriod.newTime = new Value( Value.round( timePeriod.getHours(), 2 ) );
				}

				Value assessableTimeValue = null;
				// Assessable time is only set when it is enabled in the configuration and in the
				// mode. Depending on the mode, the external flag of the job or of the project
				// decides. Otherwise every project counts. A passed assessableTime takes priority
				// over the period's hours.
				if( ! TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true )
						&& model.getAssessableTimeMode() != AssessableTimeMode.NONE )
				{
					if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
						Document jobDoc =
								model.getJobInternal( model.getJobIndexInternal( jobId ) );
						if( jobDoc != null ) {
							if( jobDoc.booleanValue( "External" ) ) {
								if( ! useIndustrialMinutes ) {
									if( assessableTime != null ) {
										assessableTimeValue = new Value( assessableTime.doubleValue() );
									} else {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									}
								} else {
									// This branch reads autoPeriod.newTime, which must be non-null
									// whenever useIndustrialMinutes is set. A ',' in its text
									// selects newTime over the period's hours.
									String temp = autoPeriod.newTime.stringValue();
									if( assessableTime != null ) {
										assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
									} else if( temp.indexOf( "," ) < 0 ) {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									} else {
										assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
									}
								}
							}
						}
					} else {

						Document project = cache.getProjectOfJob( jobId );

						if( project != null ) {

							if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
								if( project.booleanValue( "External" ) ) {
									if( ! useIndustrialMinutes ) {
										if( assessableTime != null ) {
											assessableTimeValue = new Value( assessableTime.doubleValue() );
										} else {
											assessableTimeValue = new Value( timePeriod.getHours() );
										}
									} else {
										String temp = autoPeriod.newTime.stringValue();
										if( assessableTime != null ) {
											assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
										} else if( temp.indexOf( "," ) < 0 ) {
											assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
										} else {
											assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
										}
									}
								}
							} else {

								if( ! useIndustrialMinutes ) {
									if( assessableTime != null ) {
										assessableTimeValue = new Value( assessableTime.doubleValue() );
									} else {
										assessableTimeValue = new Value( timePeriod.getHours() );
									}
								} else {
									String temp = autoPeriod.newTime.stringValue();
									if( assessableTime != null ) {
										assessableTimeValue = new Value( Value.round( assessableTime.doubleValue(), 2 ) );
									} else if( temp.indexOf( "," ) < 0 ) {
										assessableTimeValue = new Value( Value.round( timePeriod.getHours(), 2 ) );
									} else {
										assessableTimeValue = new Value( Value.round( autoPeriod.newTime.doubleValue(), 2 ) );
									}
								}

							}
						}

					}

				}

				Value normalizedTime = null;
				if( model.getConfig().getNormalizeTimes() ) {
					normalizedTime = new Value( timePeriod.getHours() );
				}

				if( presetOccupation && model.getConfig().getOccupations() && occupation == null ) {
					Document projectAdditionals =
							model.getJobInternal( model.getJobIndexInternal( jobId ) );
					if( projectAdditionals != null ) {
						occupation = projectAdditionals.documentLinkValue( "Occupation" );
					}
				}

				if( presetLocation ) {
					Document pa = model.getJobInternal( model.getJobIndexInternal( jobId ) );
					if( pa != null && pa.hasValue( "JobLocation" )
							&& ! pa.getValue( "JobLocation" ).isNull() )
					{
						location = pa.stringValue( "JobLocation" );
					}
				}

				// Industrial hours are stored with 2 decimals, both on the period and as the
				// argument to addPeriod.
				Double thisIndustrialHours = null;
				if( useIndustrialMinutes ) {
					String temp = autoPeriod.newTime.stringValue();
					if( temp.indexOf( "," ) < 0 ) {
						thisIndustrialHours = new Double( Value.round( timePeriod.getHours(), 2 ) );
					} else {
						thisIndustrialHours = Value.round( autoPeriod.newTime.doubleValue(), 2 );
					}
					timePeriod.setIndustrialHours( thisIndustrialHours );
				}

				// The order matters: project rounding comes first, then the partPercent share,
				// then the configured maximum. Example: 2 h at 50% gives 1 h, which is then capped
				// at max.
				assessableTimeValue =
						BillingUtils.roundAssessableTime(
								assessableTimeValue, cache.getProjectOfJob(
										jobId ) );

				if( assessableTimeValue != null && partPercent != null ) {
					assessableTimeValue = new Value( assessableTimeValue.doubleValue() *
							(partPercent.doubleValue() / 100.0) );
				}

				if( assessableTimeValue != null
						&& ! model.getConfig().getNull_MaxAssessableTime() )
				{

					double max = model.getConfig().getMaxAssessableTime();

					if( max < assessableTimeValue.doubleValue() ) {
						assessableTimeValue = new Value( max );
					}

				}

				status = model.addPeriod(
						d, type, name, note, internalNote,
						assessableTimeValue,
						normalizedTime,
						timePeriod,
						null,
						customer, occupation, location, contract, costUnit, ticket,
						(byte) 0, true, thisIndustrialHours,
						networkSection,
						travelType,
						travelResource,
						clearance,
						kilometers,
						partPercent,
						planPercent,
						diamantExportState,
						false );

			}

		} else {
			autoPeriod.startTime = model.getStartTime( d, type, name );
			autoPeriod.endTime = new DateTime( autoPeriod.startTime );
			autoPeriod.endTime.add( Calendar.MINUTE, minutes );
			autoPeriod.period = new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );
		}

		// A period is built afterwards only if none exists yet and an end time was set. It also
		// requires start before end, so zero-length periods are dropped.
		if( autoPeriod.period == null && autoPeriod.endTime != null ) {
			if( autoPeriod.startTime == null ) {
				autoPeriod.startTime = model.getStartTime( d, type, name );
			}
			if( autoPeriod.startTime.compare( autoPeriod.endTime ) == -1 ) {
				autoPeriod.period =
						new TimePeriod( autoPeriod.startTime, autoPeriod.endTime );
			}
		}

		return status;

	}

	protected TimeTrackerBase model;

	/**
	 * Map <Guid, Jobcaption>.
	 */
	protected Map<String, String> jobNames = new HashMap<String, String>();

	/**
	 * Map <Jobcaption, Guid>.
	 */
	protected Map<String, String> jobIds = new HashMap<String, String>();

	/**
	 * These are the number of empty input rows. They change in steps of ADD_NEW_FIELD_COUNT and
	 * never go below 0.
	 */
	private int NEW_FIELD_COUNT = 6;

	private int ADD_NEW_FIELD_COUNT = 4;

	private boolean customerExpanded = false;

	private boolean locationExpanded = false;

	private boolean occupationExpanded = false;

	private boolean contractExpanded = false;

	private boolean costUnitExpanded = false;

	private boolean internalNoteExpanded = true;

	private ValueList allJobsDropdown = new ValueListImpl();

	private NumberFormat userNumberFormat;

	public void expandCustomer( boolean expand ) {
		this.customerExpanded = expand;
	}

	public void expandContract( boolean expand ) {
		this.contractExpanded = expand;
	}

	public void expandCostUnit( boolean expand ) {
		this.costUnitExpanded = expand;
	}

	public void expandOccupation( boolean expand ) {
		this.occupationExpanded = expand;
	}

	public void expandLocation( boolean expand ) {
		this.locationExpanded = expand;
	}

	public void expandInternalNote( boolean expand ) {
		this.internalNoteExpanded = expand;
	}

	public void reinstall() {
		install();
	}

	public void moreNewRows() {
		NEW_FIELD_COUNT = NEW_FIELD_COUNT + ADD_NEW_FIELD_COUNT;
		install();
	}

	public void fewerNewRows() {
		// The count is clamped to 0 so that install never gets a negative row count.
		NEW_FIELD_COUNT = NEW_FIELD_COUNT - ADD_NEW_FIELD_COUNT;
		if( NEW_FIELD_COUNT < 0 ) {
			NEW_FIELD_COUNT = 0;
		}
		install();
	}

	protected String getJobCaption( String jobId ) {
		return DayList.getJobCaption( jobId, this.jobNames, this.jobIds, this.model, this.application );
	}

	private ValueList getSelection( int day ) {
		return application.getCollectionManager().getCollection( getSelectionName( day ) );
	}

	private String getSelectionName( int day ) {
		return "JobsToDo_" + model.getDate( day ).getDateString();
	}

	/**
	 * The first pass fills jobNames and jobIds through getJobCaption for every job that can be
	 * added on any day. The second pass builds one selection per day from these captions, so the
	 * order of the passes matters.
	 */
	private void createSelections() {

		jobNames.clear();
		jobIds.clear();
		allJobsDropdown.clear();

		for( int day = 0; day < model.getDayCount(); day++ ) {
			for( int j = 0; j < model.jobCount(); j++ ) {
				Document job = model.getJob( j );
				String jobId = job.getValue( "Job" ).stringValue();
				if( model.getJobAccess( jobId ) == 9
						&& model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
				{
					getJobCaption( jobId );
				}
			}
		}

		for( int day = 0; day < model.getDayCount(); day++ ) {

			ValueList selection = getSelection( day );
			selection.clear();

			ValueList jobList = new ValueListImpl( application );

			for( int j = 0; j < model.jobCount(); j++ ) {
				Document job = model.getJob( j );
				String jobId = job.getValue( "Job" ).stringValue();
				if( model.getJobAccess( jobId ) == 9
						&& model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
				{

					jobList.add( new Value( jobNames.get( jobId ) ) );
				}
			}

			int count = model.periodCount( day, -2, true, true );

			// Jobs that already have periods on the day are added even if they are not in the
			// general job list. If they already have a caption, they are added with flag 1.
			for( int i = 0; i < count; i++ ) {
				DependentTimePeriod period = model.getPeriod( day, i, -2, true, true );
				if( period.getType() == TTType.JOB ) {

					if( jobNames.get( period.getName() ) == null ) {
						Document job = model.getJobInternal( model.getJobIndexInternal( period.getName() ) );
						String jobId = job.getValue( "Job" ).stringValue();

						if( model.isAddAble( new DependentTimePeriod(
								model.getDate( day ), model.getDate( day ), model.getDate( day ),
								null, TTType.JOB, jobId, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null,
								null, null, (byte) 0, null, null, false,
								null ) ) == 0 )
						{

							String description =
									TimeTrackerBase.createJobCaption( model.getConfig(), application, job,
											jobIds );
							jobNames.put( period.getName(), description );
							jobIds.put(
									StringUtils.trimAll( description, " " ),
									StringUtils.trimAll( period.getName(), " " ) );

							jobList.add( new Value( description ) );
						}
					} else {
						jobList.add( new Value( jobNames.get( period.getName() ) ), (byte) 1 );
					}
				}
			}

			jobList.sort( new Sorting().getComparator( application ) );
			selection.add( jobList, false );
			allJobsDropdown.add( jobList, false, (byte) 1 );

			// The Come, Leave and ComeAndLeave entries are offered only when worktime tracking and
			// presence tracking are allowed and presence access is 9.
			if( model.trackWorktime()
					&& model.checkAllowTrackingOfPresence( WorkingTimeType.PRESENT.toString() )
					&& model.getPresenceAccess() == 9 )
			{

				selection.add( new Value( captionTT( "Come", application ) ) );
				selection.add( new Value( captionTT( "Leave", application ) ) );
				selection.add( new Value( captionTT( "ComeAndLeave", application ) ) );

				allJobsDropdown.add( new Value( captionTT( "Come", application ) ), (byte) 1 );
				allJobsDropdown.add( new Value( captionTT( "Leave", application ) ), (byte) 1 );
				allJobsDropdown.add( new Value( captionTT( "ComeAndLeave", application ) ), (byte) 1 );
			}

			ValueList presences = model.getPresences( day, true );
			selection.addAll( presences );
			allJobsDropdown.add( presences, false, (byte) 1 );

		}
	}

	private void addLabel(
			int x,
			int y,
			int w,
			int h,
			String caption,
			String background,
			String foreground )
	{
		addLabel(
				x, y, w, h, caption,
				background == null ? null : new Value( background ),
						foreground == null ? null
								: new Value( foreground ) );
	}

	private void addLabel(
			int x,
			int y,
			int c,
			int r,
			String caption,
			Value background,
			Value foreground )
	{
		ViewComponent component =
				createViewComponent( (byte) 1, "Label_" + x + "_" + y, x, y, c, r );
		((LabelComponent) component).setCaption( caption );
		((LocalizeableComponent) component).setAutoTranslate( false );
		if( foreground != null ) {
			component.setForegroundColor( foreground );
		}
		if( background != null ) {
			component.setOpaque( true );
			component.setBackgroundColor( background );
		} else {
			component.setOpaque( false );
		}
	}

	/**
	 * The key is built from type and name. Hours-only periods add the index, while timed periods
	 * add start and end with ':' replaced by '_'.
	 */
	private static String createKey( DependentTimePeriod period, int index ) {
		if( period.isHoursOnly() ) {
			return period.getType() + "," + period.getName() + "," + index;
		}
		String startTime = period.getStart().getTimeString().replace( ':', '_' );
		String endTime = period.getEnd().getTimeString().replace( ':', '_' );
		return period.getType() + "," + period.getName() + "," + startTime + "," + endTime;
	}

}
