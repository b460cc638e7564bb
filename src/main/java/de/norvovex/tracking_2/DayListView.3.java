package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;
import de.norvovex.consolidator.LastEstimation;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.OldTimeBit;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.JobDocument;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Employee;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.gui5.DayList;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.tracking_2.util.TTUtils;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View behind the day list of the time tracker. Its static storeFieldValues reads every field of a
 * shown day list through a TimeTrackerDayListViewAdapter and writes the result into a
 * TimeTrackerBase model.
 */
public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {

	private Format internalNoteFormat;
	private Comparable<?> internalNoteMin;
	private Comparable<?> internalNoteMax;
	private NumberFormat userNumberFormat;
	private String internalNoteCollection;

	/**
	 * Holds one parsed duration: the raw text the user typed and the value in hours. A null user
	 * input means the field was left empty, and the duration is then taken from the start and end
	 * times.
	 */
	static class ParsedDuration {

		private String userInput;
		private double duration;

		public void setUserInput( String userInput ) {
			this.userInput = userInput;
		}

		/**
		 * Stores minutes as hours. For example, 90 minutes are kept as 1.5 hours.
		 */
		public void setMinutes( int minutes ) {
			this.duration = minutes / 60.0;
		}

		/**
		 * Converts hours back to whole minutes, rounded. For example, 1.25 hours give 75, and
		 * 0.3333 hours give 20.
		 */
		public int getMinutes() {
			return (int) Value.round( duration * 60.0, 0 );
		}

		public double getDuration() {
			return duration;
		}

		public void setDuration( double duration ) {
			this.duration = duration;
		}

		public String getUserInput() {
			return userInput;
		}
	}

	/**
	 * A mutable flag object rather than a plain boolean. It is handed to parseDuration, so the
	 * called method can also mark the entry as changed.
	 */
	private static class LocalChange {

		boolean changed= false;

		public void setValue( boolean changed ) {
			this.changed= changed;
		}

		public boolean booleanValue() {
			return changed;
		}
	}

	// //////////////////////////////////////
	// Write from GUI into document data
	// //////////////////////////////////////
	public static void storeFieldValues( TimeTrackerBase model, TimeTrackerDayListViewAdapter ttDayListViewAdapter, int deleteDay, int deleteEntry, boolean testOnly ) {

		// Validates and stores all days of the model. The work runs in two phases. The first loop
		// only checks the input and returns before anything is written. The second loop writes
		// existing entries, then new rows, then breaks, then normalization. deleteDay and
		// deleteEntry select at most one entry to delete, and -1 selects none. When testOnly is
		// true, periods are not shifted at the end.
		Application application= model.getApplication();
		Projectile projectile= model.getProjectile();

		// The log of an earlier save is cleared, so only the messages of this run are shown.
		ttDayListViewAdapter.removeLog();

		MemoryLog log= new MemoryLog( application );

		CustomerPlausiCheck customerPlausi= TTUtils.getCustomerPlausiCheck( model );

		ProjectHierarchyCache cache= ProjectHierarchyCache.getInstance( application );

		// Industrial minutes change how durations and assessable times are parsed, rounded and
		// formatted further down.
		boolean useIndustrialMinutes= projectile.getSettings().getUseIndustrialMinutes();

		// Rounding takes effect only when the value is greater than 1, and only for job entries.
		int roundMinutes= model.getConfig().getRoundToFullMinutes();
		boolean roundEndOnly= model.getConfig().getRoundEndOnly();

		Collection<Value> columns= DayList.getOrderOfColumns( application, model.getConfig() );
		// These flags only decide which "must not be empty" messages are raised for new rows.
		boolean useFromTo= columns.contains( new Value( "fromTo" ) );
		boolean useTime= columns.contains( new Value( "duration" ) );

		// Check fields. Abort if there is a problem.
		for( int d= 0; d < model.getDayCount(); d++ ) {

			// Collects the job names already used on this day. It is used only when just one job
			// time per day is allowed, and is reset for each day.
			Set<String> jobsCollisionSet= new HashSet<String>();

			int oldPeriods= 0;

			// Phase 1, which only validates. Any return in this loop leaves the model untouched.
			int periodCount= model.periodCount( d, 0, true, true );

			double planPercentSum= 0.0;

			for( int i= 0; i < periodCount; i++ ) {

				// Field names are made of the field type, the day index and the row index. For
				// example, day 2, row 5 gives "Field_What_2_5".
				String fieldPrefix= "_" + d + "_" + i;

				if( ttDayListViewAdapter.hasValue( "Field_PercentagePlan" + fieldPrefix, d, i ) ) {
					if( !ttDayListViewAdapter.getValue( "Field_PercentagePlan" + fieldPrefix, d, i ).isNull() ) {
						planPercentSum+= ttDayListViewAdapter.getValue( "Field_PercentagePlan" + fieldPrefix, d, i ).doubleValue();
					}
				}

				if( model.getConfig().getOnlyOneJobTimePerDay() ) {

					if( ttDayListViewAdapter.hasValue( "Field_What" + fieldPrefix, d, i ) ) {

						String what= ttDayListViewAdapter.getValue( "Field_What" + fieldPrefix, d, i ).stringValue();

						String jobId= ttDayListViewAdapter.getJobId( what );

						if( jobId != null ) {

							Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

							if( jobDoc != null ) {
								if( jobsCollisionSet.contains( what ) ) {
									String message= new LocalizedString( "Error", "Job has already been used: $0", what ).toString( application );
									ttDayListViewAdapter.showError( message );
									return;
								} else {
									jobsCollisionSet.add( what );
								}
							}
						}
					}
				}

				// Counts the existing rows, so new rows continue the entry index after them.
				oldPeriods++;
			}

			// New rows are numbered from 0 within their own prefix, but their entry index e
			// continues after the existing periods.
			int newFields= ttDayListViewAdapter.getNewFieldCount( d ) + ttDayListViewAdapter.getAddNewJobsCount();

			// At least one new row is always checked, because the list always offers one empty
			// input row.
			if( newFields < 1 ) {
				newFields= 1;
			}

			for( int n= 0; n < newFields; n++ ) {

				String fieldPrefix= "_" + d + "_" + n;

				int e= oldPeriods + n;

				if( ttDayListViewAdapter.hasValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ) ) {
					if( !ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).isNull() ) {
						planPercentSum+= ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).doubleValue();
					}
				}

				if( model.getConfig().getOnlyOneJobTimePerDay() ) {

					if( ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {

						String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

						String jobId= ttDayListViewAdapter.getJobId( what );

						if( jobId != null ) {

							Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

							if( jobDoc != null ) {
								if( jobsCollisionSet.contains( what ) ) {
									String message= new LocalizedString( "Error", "Job has already been used: $0", what ).toString( application );
									ttDayListViewAdapter.showError( message );
									return;
								} else {
									jobsCollisionSet.add( what );
								}
							}
						}
					}
				}
			}

			// Percentages of existing and new rows are added up per day. Only a positive sum is
			// checked.
			if( planPercentSum > 0.0 ) {
				if( model.getConfig().getTrackPercentDayPlan() ) {
					// A tolerance of 0.001 absorbs floating point rounding. For example, 33.3333 +
					// 33.3333 + 33.3334 is still accepted.
					if( MathUtils.greater( planPercentSum, 100.0, 0.001 ) ) {
						// the sum exceeds 100%
						ttDayListViewAdapter.showError( "Error", "Sum of daily percentages exceeds 100%" );
						return;
					}
				}
			}
		}

		// write values into model
		for( int d= 0; d < model.getDayCount(); d++ ) {

			// Counts the periods removed so far on this day. Removing a period shifts the
			// positions of the later ones, so the GUI row e is matched against the position e -
			// deleted.
			int deleted= 0;

			DateTime currentDate= model.getDate( d );
			// Typed times carry only a time of day. The year and day of year are copied onto them
			// so they fall on the current day.
			int dayOfYear= currentDate.get( Calendar.DAY_OF_YEAR );
			int year= currentDate.get( Calendar.YEAR );

			List<DependentTimePeriod> oldPeriods= new ArrayList<DependentTimePeriod>();
			int periodCount= model.periodCount( d, 0, true, true );

			// Maps each GUI row to the model index of the period it edits. Rows without an entry
			// here are skipped in the write loop.
			Map<Integer, Integer> indexesForPeriods= new HashMap<Integer, Integer>();

			for( int i= 0; i < periodCount; i++ ) {
				DependentTimePeriod period= model.getPeriod( d, i, 0, true, true );
				oldPeriods.add( period );

				int index= -1;

				// For a period with a non-zero time mode, the edit is applied to the whole period
				// it belongs to. Rows with time mode 1 get no index at all and are therefore not
				// processed.
				if( period.getTimeMode() != 0 ) {
					DependentTimePeriod period2= model.getWholePeriod( d, period );

					if( period.getTimeMode() == 1 ) {
						continue;
					}

					period= period2;

					if( period == null ) {
						continue;
					}

					index= model.getPeriodIndex( d, period );
				} else {
					index= model.getPeriodIndex( d, period );
				}

				indexesForPeriods.put( new Integer( i ), new Integer( index ) );
			}

			// read data from GUI and write into model
			DateTime latestEndJobs= null;
			for( int e= 0; e < oldPeriods.size(); e++ ) {

				DependentTimePeriod oldPeriod= oldPeriods.get( e );

				String key= createKey( oldPeriod, e );

				Integer storedIndex= indexesForPeriods.get( new Integer( e ) );
				// Skips rows whose whole period could not be resolved, or whose time mode is 1.
				if( storedIndex == null || storedIndex.intValue() == -1 ) {
					continue;
				}
				int index= storedIndex;

				// e - deleted is the row's current position after earlier removals on this day.
				if( deleteDay == d && deleteEntry == (e - deleted) ) {

					int deleteAmount= deleteEntry( model, d, index, (e - deleted) );
					deleted+= deleteAmount;

					// Both selectors are reset, so at most one entry is deleted per call.
					deleteDay= -1;
					deleteEntry= -1;

				} else {

					if( oldPeriod == null ) {
						ttDayListViewAdapter.showError( "Error", "Unable to get TimeTrackerEntry" );
						return;
					}

					// Only periods for which isModifyAble returns 0 are read back from the GUI.
					// All other rows are left as they are.
					if( model.isModifyAble( oldPeriod ) == 0 ) {

						// Planned presences on today or earlier are removed when the setting asks
						// for it. Processing of the row still continues after the removal.
						if( projectile.getSettings().getRemovePlannedPresencesPast() ) {
							if( ( oldPeriod.getType() == TTType.PRESENCE ) && ( oldPeriod.getName().equals( WorkingTimeType.PRESENT_PLANNED.toString() ) ) ) {
								DateTime today= application.getLocalTime().now();
								if( currentDate.compare( today ) <= 0 ) {
									model.removePeriod( d, index );
									deleted++;
								}
							}
						}

						// Every field compared below sets this flag when it differs from the
						// stored period. The period is written back only if the flag is set.
						LocalChange localChange= new LocalChange();

						boolean startChange= false;
						boolean endChange= false;
						Value timeChange= new Value( false );

						// Fields of existing rows are keyed by the period key from createKey, not
						// by a plain row number.
						String suffix= d + "_" + key;
						String what= null;

						if( ttDayListViewAdapter.hasValue( "Field_What_" + suffix, d, e ) ) {

							what= ttDayListViewAdapter.getValue( "Field_What_" + suffix, d, e ).stringValue();

							String whatEnglish= null;
							// An empty job selection only produces an error message. The row is
							// then left unchanged.
							if( what == null ) {

								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );

							} else {

								// whatEnglish stays null for jobs. For non-jobs it holds the
								// internal name of the selected entry.
								if( !ttDayListViewAdapter.isJob( what ) ) {
									whatEnglish= ttDayListViewAdapter.getInternalName( what );
								}

								Double partPercent= null;
								Double planPercent= null;

								TTType type= model.getModel().getType( whatEnglish );

								if( type == null ) {
									// Internal names listed in TrackPresence, or starting with
									// "AppliedFor", count as presences even when the model gives
									// them no type.
									if(
										( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( whatEnglish ) ) )
										||
											( ( whatEnglish != null ) && ( whatEnglish.startsWith( "AppliedFor" ) ) )
										) {

										type= TTType.PRESENCE;
									}
								}

								String name= whatEnglish;

								// A job is stored under its job id. A caption that is not a job
								// but is listed in one of the presence collections is stored as a
								// presence under its caption.
								if( whatEnglish == null ) {

									type= TTType.JOB;

									name= ttDayListViewAdapter.getJobId( what );

									if( name == null ) {
										if( ( application.getCollectionManager().getCollection( "Presence" ).contains( new Value( what ) ) ) ||
												( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( what ) ) ) ) {
											name= what;
											type= TTType.PRESENCE;
										} else {
											model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );
											continue;
										}
									}
								} else {

									// The Come, Leave and ComeAndLeave choices are all stored as
									// the PRESENT working time type.
									if( whatEnglish.equals( "ComeAndLeave" ) || whatEnglish.equals( "Come" ) || whatEnglish.equals( "Leave" ) ) {
										type= TTType.PRESENCE;
										name= WorkingTimeType.PRESENT.toString();
									}
								}

								if( ( type != null ) && ( name != null ) ) {
									// checkHalfDayModeName is used in the comparison, so a
									// half-day entry is not counted as a type change when its
									// stored name differs only by the half-day mode.
									if( ( type != oldPeriod.getType() ) ||
											( !name.equals( checkHalfDayModeName( oldPeriod ) ) ) ) {
										localChange.setValue( true );

										// When the job changes, the occupation is taken from the
										// new job. It goes into the field if the field is shown,
										// otherwise straight into the period.
										if( ttDayListViewAdapter.getUpdateOccupation() ) {
											if( ttDayListViewAdapter.hasValue( "Field_Occupation_" + suffix, d, e ) ) {

												// update occupation
												String jobId= ttDayListViewAdapter.getJobId( what );
												if( jobId != null ) {

													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

													if( jobDoc != null ) {
														ttDayListViewAdapter.setValue( "Field_Occupation_" + suffix, d, e, jobDoc.getValue( "Occupation" ) );
													}
												}

											} else {

												String jobId= ttDayListViewAdapter.getJobId( what );
												if( jobId != null ) {

													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

													if( jobDoc != null ) {
														oldPeriod.setOccupation( jobDoc.documentLinkValue( "Occupation" ) );
													}
												}
											}
										}

										// update part field:
										if( model.getConfig().getAddPartField() ) {
											String jobId= ttDayListViewAdapter.getJobId( what );
											if( jobId != null ) {
												Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
												if( jobDoc != null ) {
													if( jobDoc.hasValue( "OnCallDuty" ) ) {
														if( !jobDoc.getValue( "OnCallDuty" ).isNull() ) {
															partPercent= new Double( jobDoc.doubleValue( "OnCallDuty" ) );
														}
													}
												}
											}
										}

										// The assessable time of a job that is being replaced is
										// cleared, so it does not carry over to the new job.
										if( oldPeriod.getType() == TTType.JOB ) {
											oldPeriod.setAssessableTime( null );
										}
									}

									// ermitteln Startzeit
									byte oldTimeMode= oldPeriod.getTimeMode();
									Value value= null;
									// Time mode 1 shows no start field, and time mode 2 shows no
									// end field. The matching value is therefore not read.
									if( oldTimeMode != 1 ) {
										if( ttDayListViewAdapter.hasValue( "Field_Start_" + suffix, d, e ) ) {
											value= ttDayListViewAdapter.getValue( "Field_Start_" + suffix, d, e );
										}
									}

									String start= null;
									if( value != null ) {
										start= value.stringValue();
									}

									// Both sides are compared as type 6 values, so the stored time
									// and the typed text are compared as times and not as strings.
									if( ( ( start != null ) || ( oldPeriod.getStart() != null ) ) && ( !new Value( oldPeriod.getStart(), (byte) 6 ).equals( new Value( start, (byte) 6 ) ) ) ) {
										localChange.setValue( true );
										startChange= true;
									}

									String end= null;

									if( oldTimeMode != 2 ) {
										if( ttDayListViewAdapter.hasValue( "Field_End_" + suffix, d, e ) ) {
											end= ttDayListViewAdapter.getValue( "Field_End_" + suffix, d, e ).stringValue();

											if( ( ( end != null ) || ( oldPeriod.getEnd() != null ) ) && ( !new Value( oldPeriod.getEnd(), (byte) 6 ).equals( new Value( end, (byte) 6 ) ) ) ) {
												localChange.setValue( true );
												endChange= true;
											}
										}
									}

									ParsedDuration parsedDuration;

									try {
										// parseDuration may also set localChange and timeChange.
										// Both are read below.
										parsedDuration= parseDuration( suffix, useIndustrialMinutes, oldPeriod, localChange, timeChange, d, e, model, ttDayListViewAdapter );
									} catch( ParseException ex ) {

										// A duration that is not a number skips only this row.
										// Other rows are still saved, and their errors are still
										// collected.
										ttDayListViewAdapter.showError( application.error( "Time input not a number" ) );

										// give up on this one and keep all errors
										continue;

									}

									// A negative duration is rejected by its leading minus sign
									// before any time arithmetic takes place.
									if( ( parsedDuration.getUserInput() != null ) && ( parsedDuration.getUserInput().startsWith( "-" ) ) ) {
										// duration negative
										model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.notAllowed( captionApp( "Time", application ) + " < 0" ) );
										continue;
									}

									// read start time.
									if( ( start != null ) ^ ( oldPeriod.getStart() != null ) ) {
										// values differ
										localChange.setValue( true );
									} else if( ( oldPeriod.getStart() != null ) && ( !ttDayListViewAdapter.getManualDateTimeString( oldPeriod.getStart() ).equals( start ) ) ) {
										localChange.setValue( true );
									}

									DateTime startTime= null;
									if( ( start != null ) && ( !start.equals( "" ) ) ) {

										startTime= new Value( start, (byte) 6 ).dateTimeValue();
										startTime.set( Calendar.YEAR, year );
										startTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

										// evtl Startzeit nach Rundungsvorgaben runden:
										if( ( roundMinutes > 1 ) && ( !roundEndOnly ) ) {
											if( type == TTType.JOB ) {
												// round start

												DateTime before= new DateTime( startTime );
												startTime.roundMinutes( roundMinutes );

												if( !startTime.equals( before ) ) {
													localChange.setValue( true );

													if( oldTimeMode != 1 ) {
														if( ttDayListViewAdapter.hasValue( "Field_Start_" + suffix, d, e ) ) {
															// The field is updated so the user sees the rounded
															// start.
															ttDayListViewAdapter.setValue( "Field_Start_" + suffix, d, e, new Value( startTime.getTimeString() ) );
														}
													}

													log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
												}
											}
										}
									}

									DateTime endTime= null;
									if( ( end != null ) && ( !end.equals( "" ) ) ) {

										// read end time.
										endTime= new Value( end, (byte) 6 ).dateTimeValue();
										endTime.set( Calendar.YEAR, year );
										endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

										// An end of "24…", or an end of 00:00 after a start other
										// than midnight, means midnight of the next day. For
										// example, 22:00 to 00:00 becomes a 2 hour period and not
										// a negative one.
										if( ( ( end.startsWith( "24" ) ) || ( ( endTime.get( Calendar.HOUR_OF_DAY ) == 0 ) && ( endTime.get( Calendar.MINUTE ) == 0 ) && ( startTime != null ) && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ) ) ) {

											// add one day
											endTime.add( Calendar.DAY_OF_YEAR, 1 );
										}

										if( roundMinutes > 1 ) {
											if( type == TTType.JOB ) {
												// round end

												DateTime before= new DateTime( endTime );
												if( roundEndOnly ) {
													if( startTime != null ) {
														// roundEnd rounds relative to the start, so it needs
														// the start. Without a start the end is left
														// unrounded.
														endTime= roundEnd( startTime, endTime, roundMinutes );
													}
												} else {
													endTime.roundMinutes( roundMinutes );
												}

												if( !endTime.equals( before ) ) {
													localChange.setValue( true );

													if( oldTimeMode != 2 ) {
														if( ttDayListViewAdapter.hasValue( "Field_End_" + suffix, d, e ) ) {
															ttDayListViewAdapter.setValue( "Field_End_" + suffix, d, e, new Value( endTime.getTimeString() ) );
														}
													}

													log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
												}

											}
										}

										// Only job entries move latestEndJobs forward. Presences
										// do not.
										if( oldPeriod.getType() == TTType.JOB ) {
											if( latestEndJobs == null ) {
												latestEndJobs= new DateTime( endTime );
											} else {
												if( latestEndJobs.compare( endTime ) < 0 ) {
													latestEndJobs= new DateTime( endTime );
												}
											}
										}
									}

									// Rounding messages are shown right away. Processing
									// continues.
									if( !log.isEmpty() ) {
										ttDayListViewAdapter.showLog( log );
									}

									String note= null;

									if( ttDayListViewAdapter.hasValue( "Field_Note_" + suffix, d, e ) ) {

										note= ttDayListViewAdapter.getValue( "Field_Note_" + suffix, d, e ).stringValue();

										// check if value changed

										if( ( note != null ) || ( oldPeriod.getNote() != null ) ) {
											if( note == null ) {
												if( oldPeriod.getNote() != null ) {
													localChange.setValue( true );
												}
											} else if( !note.equals( oldPeriod.getNote() ) ) {
												localChange.setValue( true );
											}
										}
									}

									String internalNote= null;

									if( ttDayListViewAdapter.hasValue( "Field_InternalNote_" + suffix, d, e ) ) {

										internalNote= ttDayListViewAdapter.getValue( "Field_InternalNote_" + suffix, d, e ).stringValue();

										// check if value changed

										if( ( whatEnglish != null ) && ( whatEnglish.equals( "Break" ) ) ) {
											// internal note can be null
										} else if( type != TTType.PRESENCE ) {
											if( !ttDayListViewAdapter.getInternalNoteNull() ) {
												if( ( internalNote == null ) || ( internalNote.trim().length() == 0 ) ) {

													// The stored internal note is restored before the
													// row is skipped. Later code in this loop does not
													// run for this row.
													internalNote= oldPeriod.getInternalNote();

													ttDayListViewAdapter.showError( application.error( "Field may not be null:" ) + " " + application.name( "InternalNote" ) );

													// cannot store document for missing field
													continue;
												}
											}
										}

										// A first change check on the raw input. It is repeated
										// after formatting, because formatting can rewrite the
										// text.
										boolean changedInternalNote= !StringUtils.equal( internalNote, oldPeriod.getInternalNote(), true, false, false );

										if( changedInternalNote ) {
											localChange.setValue( true );
										}

										Format internalNoteFormat= ttDayListViewAdapter.getInternalNoteFormat();

										if( internalNoteFormat != null ) {
											Object parsed= null;

											if( internalNote != null ) {
												try {
													// Parsing and formatting again brings the note into
													// the form of the configured format. When the input
													// cannot be parsed, only a warning is shown and the
													// raw text is kept.
													parsed= internalNoteFormat.parseObject( internalNote );

													internalNote= internalNoteFormat.format( parsed );
												} catch( Exception ex ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal format: '$0'. Format syntax: '$1'.", internalNote, ttDayListViewAdapter.getInternalNoteFormatString() ).toString( application ) );
												}
											}

											Comparable<?> internalNoteMin= ttDayListViewAdapter.getInternalNoteMin();
											Comparable<?> internalNoteMax= ttDayListViewAdapter.getInternalNoteMax();

											try {
												// Minimum and maximum are only warnings. If parsed
												// and the limit are of types that cannot be
												// compared, the check is silently skipped.
												if( ( internalNoteMin != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMin ) < 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Minimum is: '$1'.",internalNote, internalNoteMin ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											try {
												if( ( internalNoteMax != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMax ) > 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Maximum is: '$1'.", internalNote, internalNoteMax ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											changedInternalNote= !StringUtils.equal( internalNote, oldPeriod.getInternalNote(), true, false, false );

											if( changedInternalNote ) {
												localChange.setValue( true );
											}
										}
									}

									// With the UseResource setting, an empty internal note becomes
									// "1" when the job has a resource item.
									if( internalNote == null ) {
										String internalNoteCollection= model.getConfig().getInternalNoteCollection();
										if( ( internalNoteCollection != null ) && ( internalNoteCollection.equals( "UseResource" ) ) ) {
											String jobId= ttDayListViewAdapter.getJobId( what );
											if( jobId != null ) {
												Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
												if( jobDoc != null ) {
													if( jobDoc.hasValue( "ResourceItem" ) ) {
														if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
															internalNote= "1";

														}
													}
												}
											}
										}
									}

									Value assessableTime= null;
									boolean calculatePercentageAssTime= true;

									NumberFormat userNumberFormat= ttDayListViewAdapter.getUserNumberFormat();

									if( ttDayListViewAdapter.hasValue( "Field_AssessableTime_" + suffix, d, e ) ) {

										String assessableTimeString= ttDayListViewAdapter.getValue( "Field_AssessableTime_" + suffix, d, e ).stringValue();
										if( assessableTimeString != null ) {
											// An empty text field leaves assessableTime null. That
											// counts as no input, and the value may then be preset
											// further down.
											double hours= 0.0;
											if( !useIndustrialMinutes ) {

												// The user's number format is used only for plain
												// decimal input. For example, "1,5" becomes 1.5.
												// Text containing a colon is left for Duration to
												// read as hours and minutes.
												if( ( userNumberFormat != null ) && ( J.notEmpty( assessableTimeString ) ) && ( assessableTimeString.indexOf( ':' ) == -1 ) ) {
													try {
														assessableTimeString= new Value( userNumberFormat.parse( assessableTimeString ).doubleValue() ).stringValue();
													} catch( ParseException ex ) {
													}
												}

												hours= new Duration( 24.0, assessableTimeString ).getHours();
											} else {

												hours= ttDayListViewAdapter.getValue( "Field_AssessableTime_" + suffix, d, e ).doubleValue();

												// In industrial mode the user's number format, if it
												// can parse the text, overrides the value read from
												// the field. The result is rounded to 2 decimals.
												if( ( userNumberFormat != null ) && ( J.notEmpty( assessableTimeString ) ) ) {
													try {
														hours= userNumberFormat.parse( assessableTimeString ).doubleValue();
													} catch( ParseException ex ) {
													}
												}
												hours= Value.round( hours, 2 );
											}

											// A negative assessable time is stored as its absolute
											// value. For example, -2 becomes 2.
											if( hours < 0 ) {
												hours= -1.0 * hours;
											}
											assessableTime= new Value( hours );

											// A value entered by the user is not scaled by the
											// part percentage later.
											calculatePercentageAssTime= false;
										}

										if( ( assessableTime != null ) && ( !assessableTime.isNull() ) ) {
											if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
												if( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) {

													String jobId= ttDayListViewAdapter.getJobId( what );

													// In EXTERNAL_JOB mode only external jobs may have
													// an assessable time. Otherwise the project of the
													// job must be external when the mode is
													// EXTERNAL_PROJECT.
													if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
														Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
														if( jobDoc != null ) {
															if( !jobDoc.booleanValue( "External" ) ) {
																// dropping AssessableTime, because
																// it may not be stored for this jobs
																assessableTime= null;

																LocalizedString reason= new LocalizedString( "TimeTracker", "Reason: No external job" );
																LocalizedString message= new LocalizedString( "TimeTracker", "Cannot track assessable time for entry $0.", "'" + oldPeriod.toString( (byte) 0 ) + "' '" + what + "'" );
																message.append( reason );

																ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.WARNING, message ), false, true );
															}
														}
													} else {

														Document project= cache.getProjectOfJob( jobId );
														if( project != null ) {
															if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																if( !project.booleanValue( "External" ) ) {
																	// dropping AssessableTime,
																	// because assessable time may
																	// not be stored for this jobs
																	assessableTime= null;

																	LocalizedString reason= new LocalizedString( "TimeTracker", "Reason: No external project" );
																	LocalizedString message= new LocalizedString( "TimeTracker", "Cannot track assessable time for entry $0.", "'" + oldPeriod.toString( (byte) 0 ) + "' '" + what + "'" );
																	message.append( reason );

																	ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.WARNING, message ), false, true );
																}
															}
														}
													}
												}
											}

											if( assessableTime != null ) {

												// The value is rounded to 6 decimals before it is
												// formatted back into the field, so the shown text
												// does not carry float noise.
												double roundAss= Value.round( assessableTime.doubleValue(), 6 );

												TimePeriod temp= new TimePeriod();
												temp.setTimeInHours( roundAss );

												String setAssTime= "";
												if( !useIndustrialMinutes ) {
													setAssTime= temp.getDuration().hoursString();
												} else {
													setAssTime= StringUtils.formatDuration( assessableTime.doubleValue(), 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat );
												}
												ttDayListViewAdapter.setValue( "Field_AssessableTime_" + suffix, d, e, new Value( setAssTime ) );
											} else {
												if( !oldPeriod.getAssessableTime().isNull() ) {
													localChange.setValue( true );
												}
											}
										}

										String jobId= ttDayListViewAdapter.getJobId( what );

										// When no usable value was entered and assessable time is
										// shown, external entries get 0.0. This marks them as
										// assessable without granting time.
										if( assessableTime == null ) {

											if( !oldPeriod.getAssessableTime().isNull() ) {
												localChange.setValue( true );
											}

											if( TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.USE_AND_SHOW, true ) ) {
												if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
													Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
													if( jobDoc != null ) {
														if( jobDoc.booleanValue( "External" ) ) {
															assessableTime= new Value( 0.0 );
														}
													}
												} else {
													Document project= cache.getProjectOfJob( jobId );
													if( project != null ) {
														if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
															if( project.booleanValue( "External" ) ) {
																assessableTime= new Value( 0.0 );
															}
														}
													}
												}
											}
										} else {
											// A tolerance of 0.009 hours, about half a minute,
											// keeps a reformatted value from counting as a change.
											if( !MathUtils.equal( oldPeriod.getAssessableTime().doubleValue(), assessableTime.doubleValue(), 0.009 ) ) {
												localChange.setValue( true );
											}
										}

									} else {
										// no assessable time field
										assessableTime= oldPeriod.getAssessableTime();
									}

									Value normalizedTime= null;

									String fieldName= "Field_NormalizedTime_" + suffix;

									if( model.getConfig().getNormalizeTimes() ) {

										if( ttDayListViewAdapter.hasValue( fieldName, d, e ) ) {
											String normalizedTimeString= ttDayListViewAdapter.getValue( fieldName, d, e ).stringValue();
											if( normalizedTimeString != null ) {
												// The normalized time is parsed as a duration, and
												// the field is then rewritten in the standard hours
												// format.
												normalizedTime= new Value( new Duration( 24.0, normalizedTimeString ).getHours() );
											}

											if( ( normalizedTime != null ) && ( !normalizedTime.isNull() ) ) {

												TimePeriod temp= new TimePeriod();
												temp.setTimeInHours( normalizedTime.doubleValue() );
												ttDayListViewAdapter.setValue( fieldName, d, e, new Value( temp.getDuration().hoursString() ) );
											}

											if( normalizedTime == null ) {
												if( !oldPeriod.getNormalizedTime().isNull() ) {
													localChange.setValue( true );
												}
											} else {
												if( !MathUtils.equal( oldPeriod.getNormalizedTime().doubleValue(), normalizedTime.doubleValue(), 0.009 ) ) {
													localChange.setValue( true );
												}
											}
										}
									}

									// The following link and text fields all work the same way. A
									// shown field replaces the stored value, a missing field keeps
									// it, and any difference marks the row as changed.
									DocumentLink customer= null;
									if( ttDayListViewAdapter.hasValue( "Field_Customer_" + suffix, d, e ) ) {
										customer= ttDayListViewAdapter.getValue( "Field_Customer_" + suffix, d, e ).documentLinkValue();
									} else {
										customer= oldPeriod.getCustomer();
									}

									if( customer == null ) {
										if( oldPeriod.getCustomer() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !customer.equals( oldPeriod.getCustomer() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink occupation= null;
									if( ttDayListViewAdapter.hasValue( "Field_Occupation_" + suffix, d, e ) ) {
										occupation= ttDayListViewAdapter.getValue( "Field_Occupation_" + suffix, d, e ).documentLinkValue();
									} else {
										occupation= oldPeriod.getOccupation();
									}

									if( occupation == null ) {
										if( oldPeriod.getOccupation() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !occupation.equals( oldPeriod.getOccupation() ) ) {
											localChange.setValue( true );
										}
									}

									String location= null;

									if( ttDayListViewAdapter.hasValue( "Field_Location_" + suffix, d, e ) ) {
										location= ttDayListViewAdapter.getValue( "Field_Location_" + suffix, d, e ).stringValue();
									} else {
										// no location field
										location= oldPeriod.getLocation();
									}

									if( location == null ) {
										if( oldPeriod.getLocation() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !location.equals( oldPeriod.getLocation() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink contract= null;
									if( ttDayListViewAdapter.hasValue( "Field_Contract_" + suffix, d, e ) ) {
										contract= ttDayListViewAdapter.getValue( "Field_Contract_" + suffix, d, e ).documentLinkValue();
									} else {
										contract= oldPeriod.getContract();
									}

									if( contract == null ) {
										if( oldPeriod.getContract() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !contract.equals( oldPeriod.getContract() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink costUnit= null;
									if( ttDayListViewAdapter.hasValue( "Field_CostUnit_" + suffix, d, e ) ) {
										costUnit= ttDayListViewAdapter.getValue( "Field_CostUnit_" + suffix, d, e ).documentLinkValue();
									} else {
										costUnit= oldPeriod.getCostUnit();
									}

									if( costUnit == null ) {
										if( oldPeriod.getCostUnit() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !costUnit.equals( oldPeriod.getCostUnit() ) ) {
											localChange.setValue( true );
										}
									}

									DocumentLink ticket= null;
									if( ttDayListViewAdapter.hasValue( "Field_Ticket_" + suffix, d, e ) ) {
										ticket= ttDayListViewAdapter.getValue( "Field_Ticket_" + suffix, d, e ).documentLinkValue();
									} else {
										ticket= oldPeriod.getTicket();
									}

									if( ticket == null ) {
										if( oldPeriod.getTicket() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !ticket.equals( oldPeriod.getTicket() ) ) {
											localChange.setValue( true );
										}
									}

									// The export state is never edited here. It is only carried
									// over into an updated or re-added period.
									String diamantExportState= oldPeriod.getDiamantExportState();

									String networkSection= null;

									if( ttDayListViewAdapter.hasValue( "Field_NetworkSection_" + suffix, d, e ) ) {
										networkSection= ttDayListViewAdapter.getValue( "Field_NetworkSection_" + suffix, d, e ).stringValue();
									} else {
										// no networkSection field
										networkSection= oldPeriod.getNetworkSection();
									}

									if( networkSection == null ) {
										if( oldPeriod.getNetworkSection() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !networkSection.equals( oldPeriod.getNetworkSection() ) ) {
											localChange.setValue( true );
										}
									}

									String travelType= null;

									if( ttDayListViewAdapter.hasValue( "Field_TravelType_" + suffix, d, e ) ) {
										travelType= ttDayListViewAdapter.getValue( "Field_TravelType_" + suffix, d, e ).stringValue();
									} else {
										// no travelType field
										travelType= oldPeriod.getTravelType();
									}

									if( travelType == null ) {
										if( oldPeriod.getTravelType() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !travelType.equals( oldPeriod.getTravelType() ) ) {
											localChange.setValue( true );
										}
									}

									String travelResource= null;

									if( ttDayListViewAdapter.hasValue( "Field_TravelResource_" + suffix, d, e ) ) {
										travelResource= ttDayListViewAdapter.getValue( "Field_TravelResource_" + suffix, d, e ).stringValue();
									} else {
										// no travelResource field
										travelResource= oldPeriod.getTravelResource();
									}

									if( travelResource == null ) {
										if( oldPeriod.getTravelResource() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !travelResource.equals( oldPeriod.getTravelResource() ) ) {
											localChange.setValue( true );
										}
									}

									String clearance= null;

									if( ttDayListViewAdapter.hasValue( "Field_clearance_" + suffix, d, e ) ) {
										clearance= ttDayListViewAdapter.getValue( "Field_clearance_" + suffix, d, e ).stringValue();
									} else {
										// no clearance field
										clearance= oldPeriod.getClearance();
									}

									if( clearance == null ) {
										if( oldPeriod.getClearance() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !clearance.equals( oldPeriod.getClearance() ) ) {
											localChange.setValue( true );
										}
									}

									Integer kilometers= null;

									if( ttDayListViewAdapter.hasValue( "Field_kilometers_" + suffix, d, e ) ) {
										if( !ttDayListViewAdapter.getValue( "Field_kilometers_" + suffix, d, e ).isNull() ) {
											// kilometers comes from a non-null field value and is
											// compared by value with equals.
											kilometers= ttDayListViewAdapter.getValue( "Field_kilometers_" + suffix, d, e ).intValue();
										}
									} else {
										// no kilometers field
										kilometers= oldPeriod.getKilometers();
									}

									if( kilometers == null ) {
										if( oldPeriod.getKilometers() != null ) {
											localChange.setValue( true );
										}
									} else {
										if( !kilometers.equals( oldPeriod.getKilometers() ) ) {
											localChange.setValue( true );
										}
									}

									if( planPercent == null ) {

										if( ttDayListViewAdapter.hasValue( "Field_PercentagePlan_" + suffix, d, e ) ) {
											if( !ttDayListViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e ).isNull() ) {
												planPercent= ttDayListViewAdapter.getValue( "Field_PercentagePlan_" + suffix, d, e ).doubleValue();
												// Percentages above 100 are capped, and the field is
												// corrected. Values below 0 are raised to 0.
												if( planPercent > 100.0 ) {
													planPercent= 100.0;
													ttDayListViewAdapter.setValue( "Field_PercentagePlan_" + suffix, d, e, new Value( "100" ) );
												}
											}
										} else {
											// no planPercent field
											planPercent= oldPeriod.getPercentagePlan();
										}

										if( planPercent == null ) {
											if( oldPeriod.getPercentagePlan() != null ) {
												localChange.setValue( true );
											}
										} else {
											if( planPercent < 0 ) {
												planPercent= new Double( 0.0 );
											}
											if( !MathUtils.equal( planPercent, oldPeriod.getPercentagePlan(), false, 0.009 ) ) {
												localChange.setValue( true );
											}
										}
									}

									// A remaining time is stored per job and day, separately from
									// the period. This is why it is written here right away, ahead
									// of the period update.
									if( ttDayListViewAdapter.getRemainingTimeInput() ) {
										if( ttDayListViewAdapter.hasValue( "Field_RemainingTime_" + suffix, d, e ) ) {

											String jobId2= ttDayListViewAdapter.getJobId( what );
											if( jobId2 != null ) {

												int jobIndex= model.getJobIndex( jobId2 );

												Value restOld= model.getDay( d ).getTimeToCompletion( jobId2 );

												// A null Value is treated the same as no remaining
												// time.
												if( ( restOld != null ) && ( restOld.isNull() ) ) {
													restOld= null;
												}

												if( !ttDayListViewAdapter.getValue( "Field_RemainingTime_" + suffix, d, e ).isNull() ) {

													double remainingTime= ttDayListViewAdapter.getValue( "Field_RemainingTime_" + suffix, d, e ).doubleValue();

													if( remainingTime < 0 ) {
														remainingTime= 0.0;
													}


													remainingTime= Value.round( remainingTime, 2 );


													// check for change
													if( remainingTime > 0 ) {
														if( restOld != null ) {
															if( !( MathUtils.equal( Double.valueOf( restOld.doubleValue() ), Double.valueOf( remainingTime ), false, 0.009 ) ) ) {
																localChange.setValue( true );
															}
														} else {
															localChange.setValue( true );
														}

														// store
														if( localChange.booleanValue() ) {
															// The job state is set again with its value rounded
															// to 2 decimals after the remaining time has
															// changed.
															model.setJobTimeToCompletion( jobIndex, new Value( Value.round( remainingTime, 2 ) ), true, d );

															Value state= model.getJobState( jobIndex );
															model.setJobState( jobIndex, new Value( Value.round( state.doubleValue(), 2 ) ), false, d );
														}
													} else {
														// remainingTime == 0

														// does the job exist ?
														Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId2 ) );
														if( jobDoc != null ) {

															// check if it is closed ?
															if( jobDoc.getValue( "Closed" ).isNull() ) {

																// no, drop time forecasting
																// raise error
																String docType= application.getCaption( "Document", "Job" );

																String jobName= application.getCaption( jobDoc.createDocumentLink(), false );

																LocalizedString message= new LocalizedString( "TimeTracker", "Forecasting 0h remaining time not allowed. Please close $0 $1 instead", docType, jobName );
																ttDayListViewAdapter.addLogMessage( new LogMessage( LogLevel.ERROR, message ), false, true );

																// restore old value
																ttDayListViewAdapter.setValue( "Field_RemainingTime_" + suffix, d, e, restOld );
															}
														}
													}
												} else {
													// no remainingTime
													if( restOld != null ) {
														localChange.setValue( true );
														model.setJobTimeToCompletion( jobIndex, new Value( (byte) 2 ), false, d );
														model.setJobState( jobIndex, new Value( (byte) 2 ), false, d );
													}
												}
											}
										}
									}

									/*
									 * Change document
									 */
									if( localChange.booleanValue() ) {

										// es hat sich was geändert, nun wird das Zeitelement geändert
										// Damit alte geänderte Zeitperioden (20:00 -> 21:00) beim
										// Ändern der Dauer richtig behandelt werden, müssen die
										// fehlende Start- und Endzeiten sowie Dauer
										// nach folgenden Regeln ergänzt werden:
										// Regeln:
										// Start fehlt, wird aus Ende bestimmt.
										// Ende fehlt, wird aus Start bestimmt.
										// Start und Ende fehlen, wird aus Zeitdauer ab Standardstartzeit
										// bestimmt.

										if( parsedDuration.getUserInput() == null ) {
											TimePeriod temp= new TimePeriod( startTime, endTime );
											double input= new Duration( 24.0, temp.getHours() ).getHours();
											parsedDuration.setDuration( input );
										}

										TimePeriod timePeriod= null;

										// now fill in missing values
										if( ( startTime != null ) && ( endTime != null ) ) {

											// Start and end set the period unless only the
											// duration changed. In that case the period is rebuilt
											// from the duration further down.
											if( ( endChange ) || ( !timeChange.booleanValue() ) ) {

												timePeriod= new TimePeriod( startTime, endTime );

												if( startTime.compare( endTime ) >= 0 ) {

													// Start at or after end is silently ignored for a
													// closed period. An open period may have start equal
													// to end.
													if( !oldPeriod.isOpen() ) {

														// Fehler: Startzeit nach Endzeit: wird ignoriert
														continue;
													}
												}
											}
										}

										// In industrial mode the duration follows the edited
										// times. A changed end keeps the end and moves the start
										// back by the duration, so an end of 12:00 with 90 minutes
										// gives a start of 10:30. A changed start keeps the start
										// and moves the end.
										if( useIndustrialMinutes ) {
											if( ( ( startChange ) || ( endChange ) ) && ( !timeChange.booleanValue() ) ) {

												TimePeriod temp= new TimePeriod( startTime, endTime );

												// An inverted range skips the row, because no
												// duration can be taken from it.
												if( startTime.compare( endTime ) >= 0 ) {

													continue;
												}

												parsedDuration.setDuration( Value.round( temp.getHours(), 2 ) );
											}

											if( ( ( startChange ) || ( endChange ) ) && ( timeChange.booleanValue() ) ) {
												timePeriod= new TimePeriod( startTime, endTime );

												if( endChange ) {
													timePeriod.setStart( new DateTime( endTime ) );
													timePeriod.getStart().add( Calendar.MINUTE, ( 0 - parsedDuration.getMinutes() ) );
												} else {
													timePeriod.setEnd( new DateTime( startTime ) );
													timePeriod.getEnd().add( Calendar.MINUTE, ( +1 * parsedDuration.getMinutes() ) );
												}

												parsedDuration.setDuration( Value.round( timePeriod.getHours(), 2 ) );
											}
										}

										if( parsedDuration.getUserInput() != null ) {
											// evtl Dauer nach Rundungsvorgaben runden:
											if( roundMinutes > 1 ) {
												if( type == TTType.JOB ) {

													// A typed duration is rounded to the configured
													// minute step for jobs, and the rounded minutes are
													// written back to the time field.
													int before= (int) parsedDuration.getMinutes();
													int minutes= (int) J.roundInt( (int) before, (int) roundMinutes );
													if( minutes != before ) {
														parsedDuration.setMinutes( minutes );
														localChange.setValue( true );

														// update field:

														if( ttDayListViewAdapter.hasValue( "Field_Time_" + suffix, d, e ) ) {
															ttDayListViewAdapter.setValue( "Field_Time_" + suffix, d, e, new Value( minutes ) );
														}

														if( minutes > 0 ) {
															log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );

															ttDayListViewAdapter.showLog( log );
														}
													}
												}
											}
										}

										// parsedDuration and startTime, endTime might have changed
										// once again, fill in missing values
										if( ( timePeriod == null ) && ( startTime != null ) ) {

											// end has changed
											endTime= new DateTime( startTime );
											endTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() );

											timePeriod= new TimePeriod( startTime, endTime );
										}

										if( ( timePeriod == null ) && ( endTime != null ) ) {

											// start has changed
											startTime= new DateTime( endTime );
											startTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() * -1 );

											timePeriod= new TimePeriod( startTime, endTime );
										}

										// With a duration only, a job is placed after the latest
										// job end of the day, and anything else at the day's
										// default start. For example, a latest job end of 11:00
										// and 30 minutes give 11:00 to 11:30.
										if( ( timePeriod == null ) && ( parsedDuration.getMinutes() > 0 ) ) {

											// only duration
											if( ( latestEndJobs != null ) && ( oldPeriod.getType() == TTType.JOB ) ) {

												startTime= new DateTime( latestEndJobs );
											} else {
												startTime= model.getDefaultStartTime( d );
											}

											endTime= new DateTime( startTime );
											endTime.add( Calendar.MINUTE, 0 + parsedDuration.getMinutes() );

											timePeriod= new TimePeriod( startTime, endTime );

											if( oldPeriod.getType() == TTType.JOB ) {
												latestEndJobs= new DateTime( endTime );
											}
										}

										// An open period is kept with zero length at its start,
										// whatever the other fields say.
										if( oldPeriod.isOpen() ) {
											// still open
											timePeriod= new TimePeriod( startTime, startTime );
										}

										// The customer check runs on the final values. Its
										// messages are shown, and an error skips only this row.
										if( customerPlausi != null ) {
											MemoryLog subLog= new MemoryLog( application );

											PlausiData plausiData= new PlausiData( subLog, model.getEmployee(), new PureDate( currentDate ), PlausiData.Type.Single );
											PlausiData.Row row= plausiData.newRow();
											row.setType( type );
											row.setNote( note );
											row.setInternalNote( internalNote );
											row.setLocation( location );
											row.setWhat( what );
											row.setMinutes( parsedDuration.getMinutes() );

											if( type.equals( TTType.JOB ) ) {
												String jobName= name;
												int jobIndex= model.getJobIndex( jobName );

												if( jobIndex > -1 ) {
													Document jobDoc= model.getJob( jobIndex );
													row.setJob( jobDoc );
												}
											}

											customerPlausi.check( plausiData );

											if( subLog.size() > 0 ) {
												log.logAll( subLog );
												ttDayListViewAdapter.showLog( log );

												if( subLog.hasErrors() ) {
													continue;
												}
											}
										}

										// A period that came down to zero hours is removed instead
										// of stored. Two positions are counted unless the period
										// at the current position has time mode 0, and one
										// position is counted when the lookup fails.
										if( ( timePeriod == null && oldPeriod.getHours( false ) == 0.0 ) || ( oldPeriod.isHoursOnly() && oldPeriod.getHours( false ) == 0.0 && parsedDuration.getMinutes() == 0 ) ) {
											// Something came to zero.
											// Delete that time entry

											int deleteAmount= 2;

											try {
												if( model.getPeriod( d, e - deleted, 0, true, true ).getTimeMode() == 0 ) {
													deleteAmount= 1;
												}
											} catch( Exception ex ) {
												// period not found
											}

											model.removePeriod( d, index );
											deleted+= deleteAmount;

										} else {

											boolean needReinsert= false;

											// With the same type and name, the period is re-added
											// only if it vanished from the model at index with
											// mode -2.
											if( ( type == oldPeriod.getType() ) && ( name.equals( oldPeriod.getName() ) ) ) {

												DependentTimePeriod dependentPeriod= model.getPeriod( d, index, -2, true, true );
												if( dependentPeriod == null ) {
													needReinsert= true; // Eintrag wurde gelöscht
												}
											} else {

												// A half-day variant chosen in place of the matching
												// full-day entry leaves the period in place. Every
												// other change of type or name removes it and adds
												// it again.
												if( ( name.equals( WorkingTimeType.HALF_SICKNESS.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.SICKNESS.toString() ) ) ) {
													// unverändert, falls "Halber Tag krank" statt "Krank"
												} else if( ( name.equals( WorkingTimeType.HALF_ACCIDENT.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.ACCIDENT.toString() ) ) ) {
													// unverändert, falls "Halber Tag Unfall" statt "Unfall"
												} else if( ( name.equals( WorkingTimeType.HALF_VACATION.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.HOLIDAY.toString() ) ) ) {
													// unverändert, falls "Halber Tag Urlaub" statt "Urlaub"
												} else if( ( name.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) && ( oldPeriod.getName().equals( WorkingTimeType.SPARE_TIME_COMPENSATION.toString() ) ) ) {
													// unverändert, falls "Halber Tag Freizeitausgleich" statt "Freizeitausgleich"
												} else {
													model.removePeriod( d, index );
													needReinsert= true;
												}
											}

											boolean presetAssTime= false;

											// When assessable time is used but hidden, it is
											// preset from the tracked time. Entries with an ITSM
											// record keep their own value.
											if( !model.showAssessableTimeField() && TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.USE_BUT_HIDE, true ) ) {

												presetAssTime= true;

												if( oldPeriod.getITSMRecord() != null ) {
													presetAssTime= false;
												}
											}

											if( presetAssTime || needReinsert ) {

												if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
													if( ( ( oldPeriod.getType() == TTType.JOB ) || ( type == TTType.JOB ) ) && ( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) ) {

														String jobId= ttDayListViewAdapter.getJobId( what );

														boolean setAssessableTime= false;

														// set AssessableTime, dependent on configuration of TimeTracker and Job document
														if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {

															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

															if( jobDoc != null ) {
																if( jobDoc.booleanValue( "External" ) ) {
																	setAssessableTime= true;
																}
															}
														} else {

															Document project= cache.getProjectOfJob( jobId );
															if( project != null ) {
																if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																	if( project.booleanValue( "External" ) ) {
																		setAssessableTime= true;
																	}
																} else {
																	setAssessableTime= true;
																}
															}
														}

														if( setAssessableTime ) {
															// Hours-only periods take their assessable time from
															// the duration. Ranged periods take it from the
															// period's length.
															if( oldPeriod.isHoursOnly() ) {
																assessableTime= new Value( parsedDuration.getDuration() );
															} else {
																if( timePeriod != null ) {
																	assessableTime= new Value( timePeriod.getHours() );
																}
															}
														}
													}
												}

												// A job that was re-added gets its internal note
												// from the new job's resource item. The note is "1"
												// when the item is set and null otherwise.
												if( needReinsert ) {
													String internalNoteCollection= model.getConfig().getInternalNoteCollection();
													if( ( internalNoteCollection != null ) && ( internalNoteCollection.equals( "UseResource" ) ) ) {
														String jobId= ttDayListViewAdapter.getJobId( what );
														if( jobId != null ) {
															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
															if( jobDoc != null ) {

																// add or remove internal note
																if( jobDoc.hasValue( "ResourceItem" ) ) {

																	if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
																		internalNote= "1";
																	} else {
																		internalNote= null;
																	}

																}
															}
														}
													}

												}
											}

											if( assessableTime != null ) {

												// For example, 8 h at an OnCallDuty of 50 give an
												// assessable time of 4 h. User input is not scaled.
												if( calculatePercentageAssTime ) {
													if( partPercent != null ) {
														assessableTime= new Value( assessableTime.doubleValue() * ( partPercent / 100.0 ) );
													}
												}

												// The configured maximum caps the assessable time
												// unless it is marked as null.
												if( !model.getConfig().getNull_MaxAssessableTime() ) {
													double max= model.getConfig().getMaxAssessableTime();
													if( max < assessableTime.doubleValue() ) {
														assessableTime= new Value( max );
													}
												}
											}

											// ... and finally shorten timePeriod out of overwrites
											// this can be more than one piece
											Set<TimePeriod> cutPieces= new HashSet<>();
											Set<TimePeriod> oldPeriodPieces= new HashSet<>();

											Overwrites overwrites= model.getOverwrites( false );
											if( overwrites != null ) {
												for( TimePeriod overwrittenPeriod : overwrites.getOverwritten() ) {
													if( timePeriod.trueOverlap( overwrittenPeriod ) ) {
														CollectionUtils.add( cutPieces, timePeriod.cutOut( overwrittenPeriod ).iterator() );
													}
													if( oldPeriod.trueOverlap( overwrittenPeriod ) ) {
														CollectionUtils.add( oldPeriodPieces, oldPeriod.cutOut( overwrittenPeriod ).iterator() );
													}
												}
											}

											boolean periodChanged= true;
											if( cutPieces.size() == 0 ) {
												cutPieces.add( timePeriod );
												// With no overlap, the whole period is stored once
												// and the assessable time is left as it is.
												periodChanged= false; // just set
											}

											// now store each piece
											for( TimePeriod cutPiece : cutPieces ) {

												if( cutPiece != null ) {
													// The same timePeriod object is moved onto each
													// piece in turn. Every piece is stored right away,
													// before the next one moves it again.
													timePeriod.set( cutPiece.getStart(), cutPiece.getEnd() );

													// For a cut piece, the assessable time follows the
													// length of that piece, within the same mode rules
													// as above.
													if( periodChanged ) {
														// adjust assessable time, if necessary

														if( ( assessableTime != null ) &&
																( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) &&
																( model.getAssessableTimeMode() != AssessableTimeMode.NONE )
															) {

															String jobId= ttDayListViewAdapter.getJobId( what );
															if( jobId != null ) {

																Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																if( jobDoc != null ) {

																	if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {
																		if( jobDoc.booleanValue( "External" ) ) {
																			assessableTime= new Value( timePeriod.getHours() );
																		}
																	} else if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																		Document project= cache.getProjectOfJob( jobId );
																		if( project != null ) {
																			if( project.booleanValue( "External" ) ) {
																				assessableTime= new Value( timePeriod.getHours() );
																			}
																		}
																	} else {
																		assessableTime= new Value( timePeriod.getHours() );
																	}
																}
															}
														}

													}
												}

												if( needReinsert ) {

													if( oldPeriod.isHoursOnly() ) {
														// Hours-only entries pass the duration in place of a
														// range.
														model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, null, new Double( parsedDuration.getDuration() ), customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, new Double( parsedDuration.getDuration() ), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
													} else {
														// insert period range, not only hours
														model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, timePeriod, null, customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, new Double( parsedDuration.getDuration() ), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
													}

												} else {

													// normal update of duration

													if( oldPeriod.isHoursOnly() ) {

														// oldPeriodPieces tell updatePeriod which parts of
														// the old period lay outside the overwrites.
														model.updatePeriod( d, note, internalNote, assessableTime, normalizedTime, null, new Double( parsedDuration.getDuration() ), customer, occupation, location, contract, costUnit, ticket, oldPeriod, oldPeriodPieces, parsedDuration.getDuration(), oldPeriod.getChecked(), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState );

													} else {

														model.updatePeriod( d, note, internalNote, assessableTime, normalizedTime, timePeriod, null, customer, occupation, location, contract, costUnit, ticket, oldPeriod, oldPeriodPieces, parsedDuration.getDuration(), oldPeriod.getChecked(), networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState );
													}
												}
											}
										}
									}
								} else {

									int deleteAmount= 2;

									try {
										if( model.getPeriod( d, e - deleted, 0, true, true ).getTimeMode() == 0 ) {
											deleteAmount= 1;
										}
									} catch( Exception ex ) {
										// period not found
									}

									model.removePeriod( d, index );
									deleted+= deleteAmount;
								}

							}
						}
					}
				}
			}

			// Breaks from new rows are collected and added only after all other new rows of the
			// day.
			List<DependentTimePeriod> breakPeriods= new ArrayList<DependentTimePeriod>();

			int newFields= ttDayListViewAdapter.getNewFieldCount( d ) + ttDayListViewAdapter.getAddNewJobsCount();
			if( newFields < 1 ) {
				newFields= 1;
			}

			// Pass 1 checks every new row. One failing row blocks all new rows of the day, because
			// the second loop only runs while linesOK is true.
			boolean linesOK_Pass1= true;

			for( int n= 0; n < newFields; n++ ) {

				String fieldPrefix= "_" + d + "_" + n;
				int e= oldPeriods.size() + n;

				// New rows are contiguous. The first row index without a what-field ends the list.
				if( !ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {
					// no more new entries: abort
					break;
				}

				String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

				String from= getString( ttDayListViewAdapter, "Field_NewFrom" + fieldPrefix, d, e );

				String to= getString( ttDayListViewAdapter, "Field_NewTo" + fieldPrefix, d, e );

				String time= getString( ttDayListViewAdapter, "Field_NewTime" + fieldPrefix, d, e );

				// A row counts only when something was typed into it. Completely empty rows are
				// skipped.
				if( ( what != null && what.trim().length() > 0 ) ||
						( from != null ) || ( to != null ) || ( time != null ) ) {

					boolean emptyWhat= ( what == null ) || ( what.trim().isEmpty() );
					boolean emptyTime= ( time == null ) || ( time.isEmpty() );
					boolean emptyFrom= ( from == null ) || ( from.isEmpty() );
					boolean emptyTo= ( to == null ) || ( to.isEmpty() );

					if( emptyWhat ) {
						model.addMessage(
								model.getDate( d ),
								LogLevel.ERROR,
								Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) )
								);

						// skip entry
						linesOK_Pass1= false;

					} else if( ( !emptyTime ) && ( time.startsWith( "-" ) ) ) {
						// duration negative

						model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.notAllowed( captionApp( "Time", application ) + " < 0" ) );

						// skip entry
						linesOK_Pass1= false;

					} else if( ( model.getConfig().getWarnEmptyTimeFields() ) && ( ( !emptyWhat ) && ( emptyTime ) && ( ( emptyFrom ) || ( emptyTo ) ) ) ) {

						// With a missing duration and start or end, messages are raised only for
						// the columns that are shown.
						if( useTime ) {
							model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "Time", application ) ) );
						}

						if( useFromTo ) {
							if( emptyFrom ) {

								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "From", application ) ) );
							}
						}

						if( useFromTo ) {
							if( emptyTo ) {
								model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( captionApp( "To", application ) ) );

							}
						}

						linesOK_Pass1= false;
					}
				}
			}

			boolean linesOK= linesOK_Pass1;

			for( int n= 0; ( n < newFields ) && ( linesOK ); n++ ) {

				String fieldPrefix= "_" + d + "_" + n;
				int e= oldPeriods.size() + n;

				if( !ttDayListViewAdapter.hasValue( "Field_NewWhat" + fieldPrefix, d, e ) ) {
					// no more new entries: abort
					break;
				}

				String what= ttDayListViewAdapter.getValue( "Field_NewWhat" + fieldPrefix, d, e ).stringValue();

				String from= getString( ttDayListViewAdapter, "Field_NewFrom" + fieldPrefix, d, e );

				String to= getString( ttDayListViewAdapter, "Field_NewTo" + fieldPrefix, d, e );

				String time= getString( ttDayListViewAdapter, "Field_NewTime" + fieldPrefix, d, e );

				String note= ( ttDayListViewAdapter.hasValue( "Field_NewNote" + fieldPrefix, d, e ) ? ttDayListViewAdapter.getValue( "Field_NewNote" + fieldPrefix, d, e ).stringValue() : null );

				String internalNote= null;

				if( ttDayListViewAdapter.hasValue( "Field_NewInternalNote" + fieldPrefix, d, e ) ) {
					internalNote= ttDayListViewAdapter.getValue( "Field_NewInternalNote" + fieldPrefix, d, e ).stringValue();
				}

				if( ( ( what != null ) && ( what.trim().length() > 0 ) ) || ( from != null ) || ( to != null ) || ( time != null ) ) {

					if( ( what == null ) || ( what.trim().length() == 0 ) ) {

						model.addMessage( model.getDate( d ), LogLevel.ERROR, Phrase.mustNotBeEmpty( new LocalizedString( "Document", "Job" ) ) );
					} else {

						String whatEnglish= null;

						if( !ttDayListViewAdapter.isJob( what ) ) {
							whatEnglish= ttDayListViewAdapter.getInternalName( what );

							if( whatEnglish == null ) {
								if( ( application.getCollectionManager().getCollection( "Presence" ).contains( new Value( what ) ) ) || ( application.getCollectionManager().getCollection( "TrackPresence" ).contains( new Value( what ) ) )

								) {
									whatEnglish= what;
								}
							}
						}

						// A half vacation is stored as HOLIDAY with day mode 1. It is refused when
						// any vacation is already tracked on that day.
						if( ( whatEnglish != null ) && ( whatEnglish.equals( WorkingTimeType.HALF_VACATION.toString() ) ) ) {
							if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.HOLIDAY.toString() ) != 0 ) {

								model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );
							} else {
								model.addPresence( d, WorkingTimeType.HOLIDAY.toString(), (byte) 1, null, note, internalNote );
							}
						} else {

							Double planPercent= null;
							if( model.getConfig().getTrackPercentDayPlan() ) {
								if( ttDayListViewAdapter.hasValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ) ) {
									if( !ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).isNull() ) {
										planPercent= new Double( ttDayListViewAdapter.getValue( "Field_NewPercentagePlan" + fieldPrefix, d, e ).doubleValue() );
									}
								}
							}

							// Full vacations and half time-off compensations are handled by day
							// mode unless a plan percentage was typed.
							if( ( planPercent == null ) && ( whatEnglish != null ) && ( ( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) || ( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) ) ) {
								try {

									if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) {
										if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.HOLIDAY.toString() ) != 0 ) {

											model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );

											// skip
											continue;
										}
									}

									if( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) {
										if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.SPARE_TIME_COMPENSATION.toString() ) != 0 ) {

											model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Sparetime compensation for this day already tracked" ) );

											// skip
											continue;
										}
									}

									boolean modeDay= false;

									// With hourly vacations, a holiday becomes a full day only
									// when no time was typed or the typed time reaches the
									// employee's estimated working time. For example, 8 h on an 8
									// h day counts as a full day. Otherwise it is stored as an
									// hourly period further down.
									if( model.getHourlyVacations() ) {

										DateTime date= model.getDate( d );

										try {
											if( ( time != null ) && ( !time.trim().equals( "" ) ) ) {

												TimeInput timeInput= TimeInput.read(
														ttDayListViewAdapter,
														model,
														currentDate,
														true,
														fieldPrefix,
														d,
														e,
														ttDayListViewAdapter.getUserNumberFormat(),
														ttDayListViewAdapter.getImprovedView()
														);

												if( ( !timeInput.startAfterEnd() ) && ( !timeInput.isNull() ) ) {
													Document employee= model.getEmployee();
													Employee empUtil= new Employee( employee );
													double workingTime= empUtil.getEstimatedWorkingTime( date );

													if( workingTime > 0 ) {
														if( ( timeInput.getMinutes() / 60.0 ) >= workingTime ) {
															modeDay= true;
														}
													}
												}

											} else {
												modeDay= true;
											}
										} catch( Exception ex ) {
											application.log( ex );
										}

									} else {

										modeDay= true;
									}

									if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) && ( modeDay ) ) {

										model.addPresence( d, WorkingTimeType.HOLIDAY.toString(), (byte) 2, null, note, internalNote );

										continue;
									}

									if( whatEnglish.equals( WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString() ) ) {

										model.addPresence( d, WorkingTimeType.SPARE_TIME_COMPENSATION.toString(), (byte) 1, null, note, internalNote );

										continue;
									}

								} catch( Exception ex ) {

									application.log( ex );

									// fall through
								}
							}

							// A half sickness is stored as SICKNESS with day mode 1, unless
							// sickness is already tracked.
							if( ( whatEnglish != null ) && ( whatEnglish.equals( WorkingTimeType.HALF_SICKNESS.toString() ) ) ) {

								if( model.getUnfixedTime( d, TTType.PRESENCE, WorkingTimeType.SICKNESS.toString() ) != 0 ) {

									model.addMessage( d, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Vacation for this day already tracked" ) );
								} else {
									model.addPresence( d, WorkingTimeType.SICKNESS.toString(), (byte) 1, null, note, internalNote );
								}
							} else {

								TimeInput timeInput= TimeInput.read(
										ttDayListViewAdapter,
										model,
										currentDate,
										true,
										fieldPrefix,
										d,
										e,
										ttDayListViewAdapter.getUserNumberFormat(),
										ttDayListViewAdapter.getImprovedView()
										);

								if( timeInput.startAfterEnd() ) {
									// Fehler: Startzeit nach Endzeit
									model.addMessage( d, LogLevel.ERROR, Phrase.wrongDateSpanOrder( Loc.name( "" ) ) );
								} else if( !timeInput.isNull() ) {

									String jobId= ttDayListViewAdapter.getJobId( what );

									if( jobId != null ) {

										Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

										if( jobDoc != null ) {

											SimpleCompoundKey sck= new SimpleCompoundKey( jobId, currentDate );

											// Job time on a day that is already billed cannot be
											// added. This aborts the whole save.
											if( ttDayListViewAdapter.getBilledTimeTrackings().contains( sck ) ) {

												String message= captionTT( "Error: unable to insert period", application ) + " : " + application.getCaption( "TimeTracker", "Job time has already been billed on this day" );
												ttDayListViewAdapter.showError( message );
												return;
											}
										}
									}

									if( ttDayListViewAdapter.hasValue( "Field_NewInternalNote" + fieldPrefix, d, e ) ) {

										// An internal note is required only for jobs, not for
										// breaks, and only when the adapter forbids null.
										if( ( whatEnglish != null ) && ( whatEnglish.equals( "Break" ) ) ) {
											// internal note can be null
										} else if( ( jobId != null ) && ( !ttDayListViewAdapter.getInternalNoteNull() ) ) {
											if( ( internalNote == null ) || ( internalNote.trim().length() == 0 ) ) {

												ttDayListViewAdapter.showError( application.error( "Field may not be null:" ) + " " + application.name( "InternalNote" ) );

												// cannot store document for missing field
												continue;
											}
										}

										Format internalNoteFormat= ttDayListViewAdapter.getInternalNoteFormat();

										if( internalNoteFormat != null ) {
											Object parsed= null;

											if( internalNote != null ) {
												try {
													// Unlike existing rows, a note that does not fit the
													// format is reported as an error here. The row is
													// still saved.
													parsed= internalNoteFormat.parseObject( internalNote == null ? "" : internalNote );

													internalNote= internalNoteFormat.format( parsed );
												} catch( Exception ex ) {
													ttDayListViewAdapter.showError( new LocalizedString( "TimeTracker", "Illegal format: '$0'. Format syntax: '$1'.", internalNote, ttDayListViewAdapter.getInternalNoteFormatString() ).toString( application ) );
												}
											}

											Comparable<?> internalNoteMin= ttDayListViewAdapter.getInternalNoteMin();
											Comparable<?> internalNoteMax= ttDayListViewAdapter.getInternalNoteMax();

											try {
												if( ( internalNoteMin != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMin ) < 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Minimum is: '$1'.",internalNote, internalNoteMin ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}

											try {
												if( ( internalNoteMax != null ) && ( parsed != null ) && ( ComparableUtils.compare( (Comparable) parsed, internalNoteMax ) > 0 ) ) {
													ttDayListViewAdapter.showWarning( new LocalizedString( "TimeTracker", "Illegal input: '$0'. Maximum is: '$1'.", internalNote, internalNoteMax ).toString( application ) );
												}
											} catch( ClassCastException ex ) {
											}
										}
									}

									if( ( model.getConfig().getInternalNoteCollection() != null ) && ( model.getConfig().getInternalNoteCollection().equals( "UseResource" ) ) ) {
										if( jobId != null ) {

											Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

											if( jobDoc != null ) {

												// add internal note

												if( jobDoc.hasValue( "ResourceItem" ) ) {

													if( !jobDoc.getValue( "ResourceItem" ).isNull() ) {
														internalNote= "1";
													}
												}
											}
										}
									}

									DocumentLink customer= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewCustomer" + fieldPrefix, d, e ) ) {

										customer= ttDayListViewAdapter.getValue( "Field_NewCustomer" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink occupation= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewOccupation" + fieldPrefix, d, e ) ) {

										occupation= ttDayListViewAdapter.getValue( "Field_NewOccupation" + fieldPrefix, d, e ).documentLinkValue();
									}

									String location= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewLocation" + fieldPrefix, d, e ) ) {

										location= ttDayListViewAdapter.getValue( "Field_NewLocation" + fieldPrefix, d, e ).stringValue();
									}

									DocumentLink contract= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewContract" + fieldPrefix, d, e ) ) {

										contract= ttDayListViewAdapter.getValue( "Field_NewContract" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink costUnit= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewCostUnit" + fieldPrefix, d, e ) ) {

										costUnit= ttDayListViewAdapter.getValue( "Field_NewCostUnit" + fieldPrefix, d, e ).documentLinkValue();
									}

									DocumentLink ticket= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTicket" + fieldPrefix, d, e ) ) {

										ticket= ttDayListViewAdapter.getValue( "Field_NewTicket" + fieldPrefix, d, e ).documentLinkValue();
									}

									// New rows always start without an export state.
									String diamantExportState= null;

									String networkSection= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewNetworkSection" + fieldPrefix, d, e ) ) {

										networkSection= ttDayListViewAdapter.getValue( "Field_NewNetworkSection" + fieldPrefix, d, e ).stringValue();
									}

									String travelType= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTravelType" + fieldPrefix, d, e ) ) {

										travelType= ttDayListViewAdapter.getValue( "Field_NewTravelType" + fieldPrefix, d, e ).stringValue();
									}

									String travelResource= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewTravelResource" + fieldPrefix, d, e ) ) {

										travelResource= ttDayListViewAdapter.getValue( "Field_NewTravelResource" + fieldPrefix, d, e ).stringValue();
									}

									String clearance= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewClearance" + fieldPrefix, d, e ) ) {

										clearance= ttDayListViewAdapter.getValue( "Field_NewClearance" + fieldPrefix, d, e ).stringValue();
									}

									Integer kilometers= null;

									if( ttDayListViewAdapter.hasValue( "Field_NewKilometers" + fieldPrefix, d, e ) ) {
										if( !ttDayListViewAdapter.getValue( "Field_NewKilometers" + fieldPrefix, d, e ).isNull() ) {
											kilometers= new Integer( ttDayListViewAdapter.getValue( "Field_NewKilometers" + fieldPrefix, d, e ).intValue() );
										}
									}

									Double partPercent= null;
									if( model.getConfig().getAddPartField() ) {
										if( jobId != null ) {
											Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
											if( jobDoc != null ) {
												if( jobDoc.hasValue( "OnCallDuty" ) ) {
													if( !jobDoc.getValue( "OnCallDuty" ).isNull() ) {
														partPercent= new Double( jobDoc.doubleValue( "OnCallDuty" ) );
													}
												}
											}
										}
									}

									// Without typed time, only presences may get a preset
									// duration, and only when presets are enabled. Other rows are
									// skipped.
									if( timeInput.isNull() ) {

										if( !ttDayListViewAdapter.getPresetDuration() || J.isNull( whatEnglish ) ) {
											continue;
										}

										DateTime date= model.getDate( d );

										Document employee= model.getEmployee();

										if( ( date != null ) && ( employee != null ) ) {

											Employee empUtil= new Employee( employee );

											try {
												double workingTime= empUtil.getEstimatedWorkingTime( date );

												if( whatEnglish.equals( WorkingTimeType.HOLIDAY.toString() ) ) {
													// Vacation gets the whole estimated working time,
													// and a half vacation gets half of it. For example,
													// 8 h give 480 and 240 minutes.
													timeInput.setMinutes( (int) ( workingTime * 60 ) );
												}

												if( whatEnglish.equals( WorkingTimeType.HALF_VACATION.toString() ) ) {
													timeInput.setMinutes( (int) ( workingTime * 30 ) );
												}
											} catch( Exception ex ) {
												application.log( ex );
											}
										}
									}

									// Entries for a job closed on this date are not added. The
									// user gets a warning only.
									if( ( jobId != null ) && ( model.isJobClosed( jobId, model.getDate( d ) ) ) ) {
										ttDayListViewAdapter.showWarning( what + " " + captionTT( "was closed on", application ) + " " + model.getDate( d ).getDateString() );

									} else {

										TTType type= model.getModel().getType( whatEnglish );
										String name= whatEnglish;

										if( whatEnglish == null ) {
											type= TTType.JOB;

											if( jobId != null ) {
												name= jobId;
											}
										} else {
											if( whatEnglish.equals( "ComeAndLeave" ) || whatEnglish.equals( "Come" ) || whatEnglish.equals( "Leave" ) ) {
												type= TTType.PRESENCE;
												name= WorkingTimeType.PRESENT.toString();
											}
										}

										if( type != null ) {
											if( name == null ) {
												// The field is cleared when no name could be
												// resolved.
												ttDayListViewAdapter.setValue( "Field_NewWhat" + fieldPrefix, d, e, new Value( "" ) );
											} else {

												// evtl Endzeit nach Rundungsvorgaben runden:
												if( ( roundMinutes > 1 ) && ( type == TTType.JOB ) ) {
													// If rounding leaves no time at all, the row is
													// cleared in the GUI.
													if( timeInput.round( roundMinutes, roundEndOnly ) ) {
														if( timeInput.getMinutes() > 0 ) {
															log.log( LogLevel.INFO, Loc.add( what + ": ", localTT( "Time was rounded to full $0 minutes", roundMinutes ) ) );
															ttDayListViewAdapter.showLog( log );
														} else {
															ttDayListViewAdapter.setValue( "Field_NewWhat" + fieldPrefix, d, e, new Value( "" ) );
															if( ttDayListViewAdapter.hasValue( "Field_NewFrom", d, e ) ) {
																ttDayListViewAdapter.setValue( "Field_NewFrom" + fieldPrefix, d, e, new Value( "" ) );
															}
															if( ttDayListViewAdapter.hasValue( "Field_NewTo", d, e ) ) {
																ttDayListViewAdapter.setValue( "Field_NewTo" + fieldPrefix, d, e, new Value( "" ) );
															}

															ttDayListViewAdapter.setValue( "Field_NewTime" + fieldPrefix, d, e, new Value( "" ) );

															ttDayListViewAdapter.setValue( "Field_NewNote" + fieldPrefix, d, e, new Value( "" ) );
														}
													}
												}

												if( customerPlausi != null ) {
													MemoryLog subLog= new MemoryLog( application );

													PlausiData plausiData= new PlausiData( subLog, model.getEmployee(), new PureDate( currentDate ), PlausiData.Type.Single );
													PlausiData.Row row= plausiData.newRow();
													row.setType( type );
													row.setNote( note );
													row.setInternalNote( internalNote );
													row.setLocation( location );
													row.setWhat( what );
													row.setMinutes( timeInput.getMinutes() );

													customerPlausi.check( plausiData );

													if( subLog.size() > 0 ) {
														log.logAll( subLog );
														ttDayListViewAdapter.showLog( log );

														if( subLog.hasErrors() ) {
															continue;
														}
													}
												}

												// With only an end time given, the start is taken
												// from the model for this type and name, and the
												// duration follows from it.
												if( ( timeInput.getPeriod() == null ) && ( timeInput.getMinutes() == 0 ) && ( to != null ) && ( !to.trim().equals( "" ) ) ) {

													DateTime startTime= model.getStartTime( d, type, name );
													DateTime endTime= null;

													if( to != null ) {
														endTime= new Value( to, (byte) 6 ).dateTimeValue();
														endTime.set( Calendar.YEAR, year );
														endTime.set( Calendar.DAY_OF_YEAR, dayOfYear );

														if( ( to.startsWith( "24" ) ) || ( ( endTime.get( Calendar.HOUR_OF_DAY ) == 0 ) && ( endTime.get( Calendar.MINUTE ) == 0 ) && ( startTime != null ) && ( startTime.get( Calendar.HOUR_OF_DAY ) != 0 || startTime.get( Calendar.MINUTE ) != 0 ) ) ) {

															// add one day
															endTime.add( Calendar.DAY_OF_YEAR, 1 );
														}

														if( roundMinutes > 1 ) {
															if( type == TTType.JOB ) {
																if( roundEndOnly ) {
																	if( startTime != null ) {
																		endTime= roundEnd( startTime, endTime, roundMinutes );
																	}
																} else {
																	endTime.roundMinutes( roundMinutes );
																}
															}
														}

														if( ( startTime != null ) && ( endTime != null ) ) {

															if( startTime.compare( endTime ) < 0 ) {

																String start= startTime.getTimeString();
																// Keeps the hours and minutes only. For example,
																// "09:00:00" becomes "09:00".
																start= start.substring( 0, 5 );
																ttDayListViewAdapter.setValue( "Field_NewFrom" + fieldPrefix, d, e, new Value( start ) );

																long diff= endTime.getTime().getTime() - startTime.getTime().getTime();
																// 3.6E06 milliseconds make one hour. For example,
																// 5400000 ms give 1.5 h, which is 90 minutes.
																double hours= diff / 3.6E06;
																int minutes= (int) Value.round( hours * 60.0, 0 );

																timeInput.setStartTime( startTime );
																timeInput.setEndTime( endTime );
																timeInput.setMinutes( minutes );
															}
														}
													}
												}

												/**
												 * If no time period but minutes are known, try to autocreate new period.
												 */
												byte autoPeriodState= -1;
												if( ( timeInput.getPeriod() == null ) && ( timeInput.getMinutes() > 0 ) ) {
													AutoPeriod autoPeriod= new AutoPeriod( timeInput.getStartTime(), timeInput.getEndTime(), ttDayListViewAdapter.getValue( "Field_NewTime" + fieldPrefix, d, e ) );

													Double inputAssessableTime= null;

													if( ttDayListViewAdapter.hasValue( "Field_NewAssessableTime" + fieldPrefix, d, e ) ) {
														if( !ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).isNull() ) {
															String input= ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).stringValue();
															inputAssessableTime= new Duration( 24.0, input ).getHours();
														}
													}

													autoPeriodState= autoCreatePeriod(
														model,
														type,
														d,
														name,
														timeInput.getMinutes(),
														inputAssessableTime,
														note,
														internalNote,
														customer,
														occupation,
														location,
														contract,
														costUnit,
														ticket,
														cache,
														useIndustrialMinutes,
														jobId,
														ttDayListViewAdapter.getPresetOccupation(),
														ttDayListViewAdapter.getPresetLocation(),
														autoPeriod,
														networkSection,
														travelType,
														travelResource,
														clearance,
														kilometers,
														partPercent,
														planPercent,
														diamantExportState
														);

													DateTime startTime= autoPeriod.getStartTime();
													DateTime endTime= autoPeriod.getEndTime();

													ttDayListViewAdapter.setValue( "Field_NewTime" + fieldPrefix, d, e, autoPeriod.getNewTime() );

													TimePeriod period= autoPeriod.getPeriod();

													timeInput.setPeriod( period );
													timeInput.setStartTime( startTime );
													timeInput.setEndTime( endTime );
												}

												// Leave without a range closes the open presence at
												// the given end time.
												if( ( timeInput.getPeriod() == null ) && ( whatEnglish != null ) && ( whatEnglish.equals( "Leave" ) ) ) {

													// finish open tracking

													if( timeInput.getEndTime() != null ) {
														model.stop( d, type, name, timeInput.getEndTime() );
													}
												}

												if( timeInput.getPeriod() != null ) {

													if( ( whatEnglish != null ) && ( ( whatEnglish.equals( "Come" ) ) || ( whatEnglish.equals( "Leave" ) ) ) ) {

														if( whatEnglish.equals( "Come" ) ) {

															if( ( timeInput.getStartTime() != null ) && ( timeInput.getEndTime() != null ) ) {

																// Come opens a period at the start. A non-zero
																// result is shown as an error, and the save
																// continues.
																byte result= model.start( d, type, name, timeInput.getPeriod().getStart(), note );

																if( result != 0 ) {

																	// error

																	LocalizedString reason= TimeTrackerMessages.get( result );
																	String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

																	ttDayListViewAdapter.showError( message );
																}
															}
														} else {

															model.stop( d, type, name, timeInput.getPeriod().getEnd() );
															model.addPeriod( d, type, name, null, null, null, null, timeInput.getPeriod(), null, null, null, null, null, null, null, (byte) 0, true, null, null, null, null, null, null, null, null, null, false ); // no internal note
														}
													} else {

														byte result= 0;

														Value assessableTime= null;
														Value normalizedTime= null;

														// Customer and occupation apply to jobs only, so
														// they are dropped for every other type.
														if( type != TTType.JOB ) {
															customer= null;
															occupation= null;
														} else {

															// es gibt einen Job
															if( !TTUtils.equals( model.getConfig().getUseAssessableTime(), UseAssessableTimeOptions.NONE, true ) ) {
																if( model.getAssessableTimeMode() != AssessableTimeMode.NONE ) {

																	double inputAssessableTime= timeInput.getPeriod().getHours();

																	if( ttDayListViewAdapter.hasValue( "Field_NewAssessableTime" + fieldPrefix, d, e ) ) {
																		if( !ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).isNull() ) {
																			String input= ttDayListViewAdapter.getValue( "Field_NewAssessableTime" + fieldPrefix, d, e ).stringValue();
																			inputAssessableTime= new Duration( 24.0, input ).getHours();
																		}
																	}

																	if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_JOB ) {

																		Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																		if( jobDoc != null ) {
																			if( jobDoc.booleanValue( "External" ) ) {
																				if( !useIndustrialMinutes ) {
																					assessableTime= new Value( inputAssessableTime );
																				} else {
																					assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																				}
																			}
																		}
																	} else {
																		Document project= cache.getProjectOfJob( jobId );
																		if( project != null ) {
																			if( model.getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT ) {
																				if( project.booleanValue( "External" ) ) {
																					if( !useIndustrialMinutes ) {
																						assessableTime= new Value( inputAssessableTime );
																					} else {
																						assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																					}
																				}
																			} else {
																				if( !useIndustrialMinutes ) {
																					assessableTime= new Value( inputAssessableTime );
																				} else {
																					assessableTime= new Value( Value.round( inputAssessableTime, 2 ) );
																				}
																			}
																		}
																	}
																}
															}

															// Rounding by the project's billing rules comes
															// before the part percentage is applied.
															assessableTime= BillingUtils.roundAssessableTime( assessableTime, cache.getProjectOfJob( jobId ) );

															if( assessableTime != null ) {
																if( partPercent != null ) {
																	assessableTime= new Value( assessableTime.doubleValue() * ( partPercent / 100.0 ) );
																}
															}

															if( model.getConfig().getNormalizeTimes() ) {
																normalizedTime= new Value( timeInput.getPeriod().getHours() );
															}

															if( ttDayListViewAdapter.getPresetOccupation() ) {
																if( model.getConfig().getOccupations() ) {
																	if( occupation == null ) {
																		Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																		if( jobDoc != null ) {
																			occupation= jobDoc.documentLinkValue( "Occupation" );
																		}
																	}
																}
															}
															if( ttDayListViewAdapter.getPresetLocation() ) {

																// try to use JobLocation
																Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );
																if( jobDoc != null ) {
																	if( jobDoc.hasValue( "JobLocation" ) ) {
																		if( !jobDoc.getValue( "JobLocation" ).isNull() ) {
																			location= jobDoc.stringValue( "JobLocation" );
																		}
																	}
																}
															}
														}

														Double industrialHours= null;
														if( useIndustrialMinutes ) {
															industrialHours= new Double( Value.round( timeInput.getPeriod().getHours(), 2 ) );
														}

														if( ( name != null ) && ( name.equals( "Break" ) ) ) {

															// collect breaks that will be inserted later

															DependentTimePeriod dtp= new DependentTimePeriod( model.getDate( d ), timeInput.getPeriod().getStart(), timeInput.getPeriod().getEnd(), null, TTType.CUSTOM, name, note, internalNote, null, null, customer, occupation, location, contract, costUnit, ticket, networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, (byte) 0, null, null, false, diamantExportState );

															breakPeriods.add( dtp );
														} else {

															// time period inserted at the end of the list

															result= autoPeriodState;
															// An automatically created job period is not added a
															// second time. Presences are always added.
															if( ( result == -1 ) ||
																	( type == TTType.PRESENCE ) ) {
																result= model.addPeriod( d, type, name, note, internalNote, assessableTime, normalizedTime, timeInput.getPeriod(), null, customer, occupation, location, contract, costUnit, ticket, (byte) 0, true, industrialHours, networkSection, travelType, travelResource, clearance, kilometers, partPercent, planPercent, diamantExportState, false );
															}

															if( result != 0 ) {

																// error

																LocalizedString reason= TimeTrackerMessages.get( result );

																String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

																ttDayListViewAdapter.showError( message );

																// A failed insert stops the save. Rows already
																// stored stay in the model.
																return;
															}

															Document jobDoc= model.getJobInternal( model.getJobIndexInternal( jobId ) );

															if( jobDoc != null ) {
																Job jobEntity= new JobDocument( jobDoc );

																DateTime today= application.getLocalTime().today();

																// A warning is shown when time is tracked for a day
																// before the job's latest estimation. Saving is not
																// blocked.
																LastEstimation lastEstimationTT= jobEntity.findLastEstimation( today.getTime(), TimeTrackingCache.NO_CACHE );

																if( lastEstimationTT != null ) {
																	if( lastEstimationTT.getDate().after( model.getDate( d ).getTime() ) ) {
																		String dateString= new DateTime( lastEstimationTT.getDate() ).getDateString();
																		String restString= StringUtils.formatDuration( lastEstimationTT.getTimeToCompletion(), 2, DurationDisplayStyle.CLASSIC );
																		log.log( LogLevel.WARNING, Loc.add( application.getCaption( "TimeTracker", "Tracking of time prior to existing time estimations is not recommended" ), "( " + dateString + ": " + restString + " h " + application.getCaption( "Document", "TimeToCompletion" ) + " ) " ) );
																		ttDayListViewAdapter.showLog( log );
																	}
																}

																if( ttDayListViewAdapter.hasValue( "Field_NewRemainingTime" + fieldPrefix, d, e ) ) {

																	if( !ttDayListViewAdapter.getValue( "Field_NewRemainingTime" + fieldPrefix, d, e ).isNull() ) {

																		double input= ttDayListViewAdapter.getValue( "Field_NewRemainingTime" + fieldPrefix, d, e ).doubleValue();

																		// For new rows only a positive remaining time is
																		// stored.
																		if( input > 0 ) {

																			if( jobId != null ) {

																				int jobIndex= model.getJobIndex( jobId );

																				model.setJobTimeToCompletion( jobIndex, new Value( Value.round( input, 2 ) ), true, d );
																				Value state= model.getJobState( jobIndex );
																				model.setJobState( jobIndex, new Value( Value.round( state.doubleValue(), 2 ) ), false, d );
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// now insert breaks

			for( DependentTimePeriod dtp : breakPeriods ) {

				// Breaks are added only to days that already hold a job or a presence.
				boolean addBreaks= false;
				Day day= model.getDay( d );
				List<DependentTimePeriod> periods= day.getPeriods( true, true, true );
				for( int i= 0; i < periods.size(); i++ ) {
					DependentTimePeriod period= periods.get( i );

					if( ( period.getType() == TTType.JOB ) || ( period.getType() == TTType.PRESENCE ) ) {

						addBreaks= true;
					}
				}

				if( addBreaks ) {

					byte result= model.addPeriod( d, true, dtp );

					if( result != 0 ) {

						// error

						LocalizedString reason= TimeTrackerMessages.get( result );

						String message= captionTT( "Error: unable to insert period", application ) + " : " + reason.toString( application );

						ttDayListViewAdapter.showError( message );

						return;
					}
				}
			}

			// /////////////////////////////
			// time normalization
			// /////////////////////////////
			if( model.getConfig().getNormalizeTimes() ) {

				// For employees whose contract has no union agreement, job hours are normalized
				// against the working hours of the day.
				boolean hasNoUnionContract= false;

				Document employee= model.getEmployee();

				DateTime dayDate= model.getDate( d );

				Employee empUtil= new Employee( employee );
				if( empUtil.useContracts() ) {
					Document contract= empUtil.getContract( dayDate );
					if( contract != null ) {
						if( contract.booleanValue( "NoUnionContract" ) ) {
							hasNoUnionContract= true;
						}
					}
				}

				AssessableTimeRestrictions restrictions= null;

				if( hasNoUnionContract ) {

					// Entities ermitteln
					restrictions= new AssessableTimeRestrictions();

					restrictions.setMaxHours( model.getWorkingHoursDay() );
					restrictions.setMode( (byte) 2 );

					restrictions.setPreferedOccupationsForNormalization( application.getCollectionManager().getCollection( "PreferedOccupationsForNormalization" ) );
					restrictions.setNormalizeMode( "1" );

					if( model.getConfig().getNormalizeTimeMode() != null ) {
						restrictions.setNormalizeMode( model.getConfig().getNormalizeTimeMode() );
					}

					Day day= model.getDay( d );
					List<DependentTimePeriod> periods= day.getPeriods( true, true, true );
					for( int i= 0; i < periods.size(); i++ ) {
						DependentTimePeriod period= periods.get( i );
						if( period.getType() == TTType.JOB ) {

							Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );
							OldTimeBit timeBit= new OldTimeBit( job );
							// The id is the period's position in the list. Both loops build the
							// same ids, so the calculated values go back to the right period.
							timeBit.setId( "" + i );

							double normalizedTime= period.getHours( false );

							restrictions.add( timeBit, normalizedTime );
						}
					}

					// real calculation
					restrictions.calculate();

					// now adjust normalized time
					for( int i= 0; i < periods.size(); i++ ) {
						DependentTimePeriod period= periods.get( i );
						if( period.getType() == TTType.JOB ) {

							Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );
							OldTimeBit timeBit= new OldTimeBit( job );
							timeBit.setId( "" + i );

							double normalizedTime= restrictions.getAssessableTime( timeBit );

							// update document with normalizedTime

							double normTimeBefore= period.getNormalizedTime().doubleValue();

							// A normalized time is written only when it differs by more than 0.009
							// hours.
							if( !MathUtils.equal( normTimeBefore, normalizedTime, 0.009 ) ) {

								period.setNormalizedTime( Value.create( normalizedTime ) );

								day.updatePeriod( period );
							}
						}
					}
				}
			}

			// A test run skips shifting the periods.
			if( !testOnly ) {
				model.shiftPeriods( d );
			}

			if( model.getConfig().getDebugAssessableTime() ) {

				// Debug-Code: prüft, ob die Stundensummen mit den assessable times übereinstimmen

				Day day= model.getDay( d );
				List<DependentTimePeriod> periods= day.getPeriods( true, true, true );

				for( int i= 0; i < periods.size(); i++ ) {
					DependentTimePeriod period= periods.get( i );

					if( period.getType() == TTType.JOB ) {

						Job job= (Job) ttDayListViewAdapter.getEntityFinder().find( new EntityAddress( EntityType.JOB, period.getName() ) );

						if( job != null ) {

							if( job.getExternal() ) {

								double trackedTime= period.getHours();

								double assTime= trackedTime;

								Value at= period.getAssessableTime();
								if( at != null ) {
									if( !at.isNull() ) {
										assTime= at.doubleValue();
									}
								}

								LocalizedString message= null;

								// A debug check that warns when the assessable time of an external
								// job differs from its tracked hours by more than 0.005.
								if( !MathUtils.equal( trackedTime, assTime, 0.005 ) ) {
									message= new LocalizedString( "Error", "Assessable time differs from tracked time by $0 h", StringUtils.printPrecision( assTime - trackedTime, 2 ) );

									message.append( " " + period.toString() );
									log.log( LogLevel.WARNING, message );

									ttDayListViewAdapter.showLog( log );
								}
							}
						}
					}
				}
			}
		}

		// Remaining time input is switched back on after every complete save.
		ttDayListViewAdapter.setRemainingTimeInput( true );
	}

}
