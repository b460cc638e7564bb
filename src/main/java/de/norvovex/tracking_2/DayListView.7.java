package de.norvovex.tracking_2;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.gui5.DayList;
import java.util.Collection;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter{

	private boolean showDays=false;
	private boolean customerExpanded=false;
	private boolean locationExpanded=false;
	private boolean occupationExpanded=false;
	private boolean presetOccupation=false;
	private boolean onlyOccupationsUsedInProject=true;
	private boolean contractExpanded=false;
	private boolean costUnitExpanded=false;
	private boolean allSubOccupations=false;
	
	private boolean showNoteFirst=false;
	
	private boolean showInternalNoteField=false;
	private boolean showInternalNoteFirst=false;
	private boolean addFromTo=false;
	
	private boolean internalNoteExpanded=true;

	private boolean oldstyle;
	private boolean improvedView;
	protected TimeTrackerBase model;

	// Placeholder period without any time, marking an empty entry line
	private class EmptyPeriod extends DependentTimePeriod{
		public EmptyPeriod( DateTime emptyDate ){
			super( emptyDate, null, null, Double.valueOf( 0 ), TTType.JOB, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, Integer.valueOf( 0 ), null, null, (byte) 0, null, Double.valueOf( 0 ), false, null );
		}
	}

	/**
	 * Adds one data cell for a period, into doc in the improved view and/or into the view's own
	 * document in the old-style grid, and returns the next free column.
	 */
	private int addDataField(
			DependentTimePeriod tp,
			boolean editorField,
			int d,
			String index,
			int column,
			int row,
			DependentTimePeriod d_times,
			String fieldName,
			Document doc,
			Value value,
			Integer textColums ){

       	Document times=getDocument();
 		if( improvedView ){
			doc.addValue(fieldName, value);
			if( !editorField ) doc.setProperty( fieldName, "Enabled", new Value( "0" ));
		}

       	if( oldstyle ){
			// Field names carry the day index and row index, e.g. field "Note", day 3, index "2"
			// gives "Field_Note_3_2"; they must stay unique per day and row within the shared
			// document.
			String documentFieldName="Field_" +fieldName+ "_"+ d+ "_"+ index;
			// Only job periods whose time mode is not 1 get a value or field; any other period
			// still fills its grid cell with an empty label, keeping the columns aligned.
			if( tp.getType()==TTType.JOB&&tp.getTimeMode()!=1 ){
	    		// A rebuilt view reuses the existing document value instead of adding a duplicate
	    		// name.
	    		if( times.hasValue( documentFieldName ))
					times.setValue( documentFieldName, value );
	    		else
					times.addValue( documentFieldName, value );

				if( isFieldUserEnabled( fieldName )&&editorField ){
					ViewComponent vc=
		      	  		createViewComponent( (byte) 3, documentFieldName, column, row, 1, 1 );
					if(textColums!=null)((FieldComponent)vc).setTextColumns(textColums);

   					vc.setOpaque( false );

	                if( null!=d_times.getBGColor()){
	                	vc.setOpaque( true );
		               	vc.setBackgroundColor( Value.create( d_times.getBGColor()));
	                }

                    if( null!=d_times.getColor()){
		                vc.setForegroundColor( Value.create( d_times.getColor()));
                    }
				} else{
					// A null or null-valued entry shows as blank text rather than failing in
					// toString.
					String media="";
					if(null!=value&&!value.isNull())media =value.toString();
					addLabel( column, row, 1, 1, "   "+media, d_times.getBGColor(), d_times.getColor() );
				}
			}else{
				addLabel( column, row, 1, 1, "", d_times.getBGColor(), d_times.getColor());
			}
        	// The column advances whenever oldstyle is set, whichever branch drew the cell;
        	// without oldstyle the caller's column is returned unchanged.
        	column++;
		}
		return column;
	}

	/**
	 * Seeds the start and end values of a period from its time span, for the improved view's doc
	 * and for the old-style per-row fields.
	 */
	private void addEssentialFields(
			DependentTimePeriod tp,
			int d,
			String index,
			TimePeriod tws,
			Document doc,
			TimeTracker tc){
				
       	Document times=getDocument();
		
		String us=tws.toString();
		// Splits the period's text at its first "-": e.g. "08:00-12:30" gives start "08:00" and
		// end "12:30". With no "-", indexOf is -1, so end becomes the whole string and
		// substring(0,-1) throws.
		String end=us.substring( us.indexOf( "-" )+1 );
		String start=us.substring( 0, us.indexOf( "-" ));
		if(improvedView){
			// Time, Start and End are added only once per doc, so later calls for the same doc
			// only update their values.
			if(!doc.hasValue("Time")){
				doc.addValue("Time",new Value((byte)0));
				doc.setProperty("Time","Enabled",!tc.getDisableTimeColumn());
			}

			if(!doc.hasValue("Start")&&!doc.hasValue("End")){
				doc.addValue("Start",new Value((byte)0));
				doc.addValue("End",new Value((byte)0));
			}
			// The placeholder line keeps Start and End empty; periods with hours only get both
			// fields disabled instead.
			if( !(tp instanceof EmptyPeriod ))
				if( !tp.isHoursOnly() ){
					// Time mode 1 leaves Start untouched and time mode 2 leaves End untouched.
					if(tp.getTimeMode()!=1)
						doc.setValue("Start",new Value(us.substring(0,us.indexOf("-"))));
					if(tp.getTimeMode()!=2)
						doc.setValue("End",new Value(end));
				}
				else{
					doc.setProperty("Start","Enabled",false);
					doc.setProperty("End","Enabled",false);
				}
		}
		// Old-style start and end fields are seeded only on the first build; existing values,
		// possibly user edits, are kept.
		if(!(tp.isHoursOnly()||tp.getTimeMode()==1)){
			String index2="Field_Start_"+d+"_"+index;
			if(!times.hasValue(index2))times.addValue(index2,new Value(start),false);
			index2="Field_End_"+d+"_"+index;
			if(!times.hasValue(index2))times.addValue(index2,new Value(end),false);
		}
	}

	/**
	 * Builds the input row for a new entry on day d, row i, following the configured column order.
	 * Returns the column after the last cell.
	 */
	private int addNewFields(
			int column2,
			int d,
			int row,
			int i,
			TimeTracker tc){

       	Document times=getDocument();

		// Every branch must advance x by the same number of cells the existing rows use for that
		// column, otherwise the new row drifts out of line with them; read-only columns such as
		// "project" or "category" just skip two cells.
		int y=row;
		int x=column2;
		ViewComponent vc=
		      createViewComponent((byte) 1, "Label_"+d+"_New_" + i, x,y, 1,1);
		((LabelComponent)vc).setCaption(" * ");
		vc.setOpaque(false);
		x++;

		String name="";
		Collection<Value> order=getOrderOfColumns( tc );
		// Names in the order that match no branch add no cell and do not move x.
		for(Value val:order){
			String item=val.stringValue();

			// The document value is always created, even when the time column is disabled and no
			// field is shown, so later reads of the name find it.
			if(item.equals("duration")){
				name="Field_NewTime_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				if(!tc.getDisableTimeColumn()){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
				}
				x++;
				addLabel( x, y, 1, 1, " "+application.system( "h" )+" ", (Value) null, null );
				x++;
			} else
			if(item.equals("normalized")){
				if(model.getConfig().getNormalizeTimes()){
					x+=2;
				}
			} else
			if(item.equals("partPercent")){
				x+=2;
			} else
			if(item.equals("durationPart")){
				x+=2;
			} else
			if(item.equals("assessable")){
				if(model.showAssessableTimeField()){
					name="Field_NewAssessableTime_"+d+"_"+i;
					if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " "+application.system( "h" )+" ", (Value) null, null );
					x++;
				}
			} else
			if(item.equals("planPercent")){
				// The plan percentage column also ensures the new-time value exists, because that
				// value is created in the duration branch only if "duration" appears in the order.
				name="Field_NewTime_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				name="Field_NewPercentagePlan_"+d+"_"+i;
				if(times.hasValue(name))
				times.setValue(name, new Value((byte)2));
				else
				times.addValue(name, new Value((byte)2),false);
				if(isFieldUserEnabled( "PercentagePlan" )){
					vc=createViewComponent((byte) 3, name, x,y, 1,1); vc.setOpaque(false);
				}
			x++;
			} else
			if(item.equals("remainingTime")){
				name="Field_NewRemainingTime_"+d+"_"+i;
				if(times.hasValue(name))
					times.setValue(name, new Value((byte)2));
				else
					times.addValue(name, new Value((byte)2),false);
				if(isFieldUserEnabled( "RemainingTime" )){
		  			vc=createViewComponent((byte) 3, name, x,y, 1,1); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("fromTo")){
				name="Field_NewFrom_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				// The from and to values exist even when addFromTo is off; only the fields and the
				// separator labels depend on it, taking four cells when shown.
				if(addFromTo){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " - ", (Value) null, null );
					x++;
				}
				name="Field_NewTo_"+d+"_"+i;
				if(!times.hasValue(name))times.addValue(name,new Value((byte)0),false);
				if(addFromTo){
					vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					((FieldComponent)vc).setTextColumns(5);
					vc.setOpaque(false);
					x++;
					addLabel( x, y, 1, 1, " = ", (Value) null, null );
					x++;
				}
			} else
			if(item.equals("delete")){
			} else
			if(item.equals("name")){
				name="Field_NewWhat_"+d+"_"+i;
				// Collection and confirm action are set only when the value is first created, so a
				// rebuild keeps the first settings.
				if(!times.hasValue(name)){
					times.addValue(name,new Value((byte)0),false);
                    times.setProperty( name, "Collection", Value.create(getSelectionName( d ) ) );
                    times.setProperty( name,"AutoTranslate",new Value(false));
					if(occupationExpanded&&presetOccupation ){
						times.setProperty(name,"OnConfirm", new Value("actionEvent:OnConfirm_" + d + "_" + i));
					}
				}
				vc=
					createViewComponent((byte) 3, name, x, y, 1,1);
					vc.setWidth(""+tc.getJobBoxWidth());
					((FieldComponent)vc).setDropDownWidth(tc.getJobDropWidth());
					vc.setOpaque(false);
				x++;
				// With showNoteFirst the note follows the name directly, and the "note" branch
				// then adds nothing, so the note never appears twice.
				if(showNoteFirst){
					addNewNoteField(d,i,x,y);
					x++;
				}
			} else
			if(item.equals("occupation")){
				if(model.getConfig().getOccupations()&&model.showOccupation()){
					// The occupation cell is counted whenever occupations are configured and
					// shown, even when collapsed or disabled for the user, to keep later columns
					// aligned.
					if(allSubOccupations){
						if(occupationExpanded){
							name="Field_NewOccupation_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));
							else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
						if(isFieldUserEnabled( "Occupation" )){
							vc=
							createViewComponent((byte) 3, name, x, y, 1,1);
							((FieldComponent)vc).setTextColumns(40);
							vc.setOpaque(false);
								((FieldComponent)vc).setQuery("SubOccupations");
							}
						}
					} else{
						if(occupationExpanded){
							name="Field_NewOccupation_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));
							else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
							if(isFieldUserEnabled( "Occupation" )) {
								vc = createViewComponent((byte) 3, name, x, y, 1, 1);
								((FieldComponent) vc).setTextColumns(40);
								vc.setOpaque(false);
								// Without a query set here the field uses its default lookup; the
								// "Occupations" query applies only when not limited to the
								// project's occupations.
								if (!onlyOccupationsUsedInProject)
									((FieldComponent) vc).setQuery("Occupations");
							}
						}
					}
					x++;
				}
			} else
			if(item.equals("contract")){
				if(model.getConfig().getExtraContract()&&model.showContract()){
					if(contractExpanded){
						name="Field_NewContract_"+d+"_" + i;
						if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						times.setProperty(name,"Query",new Value("Contracts"));
						if(isFieldUserEnabled( "Contract" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
					}
					x++;
				}
			} else
			if(item.equals("costUnit")){
				if(model.getConfig().getCostUnits()){
					if(model.showCostUnit()){
						if(costUnitExpanded){
							name="Field_NewCostUnit_"+d+"_"+i;
							if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
							times.setProperty(name,"ShowPaste",new Value(false));
							times.setProperty(name,"ShowRemove",new Value(false));
							times.setProperty(name,"ShowGoto",new Value(false));
							times.setProperty(name,"FilterCombo",false);
							times.setProperty(name,"Query",new Value("CostUnits"));
							if(isFieldUserEnabled( "CostUnit" )){
								vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
							}
						}
						x++;
					}
				}
			} else
			if(item.equals("ticket")){
				if(model.getConfig().getTickets()){
					if(model.showTicket()){
						name="Field_NewTicket_"+d+"_"+i;
						if(times.hasValue(name))
							times.setValue(name,new Value((byte)8));
						else
							times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						times.setProperty(name,"FilterCombo",false);
						times.setProperty(name,"Query",new Value("Tickets"));
						// The new ticket value is created disabled in the document.
						times.setProperty(name,"Enabled",new Value("0"));
						if(isFieldUserEnabled( "Ticket" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
						x++;
					}
				}
			} else
			if(item.equals("networkSection")){
				name="Field_NewNetworkSection_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("NetworkSection"));
				if(isFieldUserEnabled( "NetworkSection" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("travelType")){
				name="Field_NewTravelType_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("TravelType"));
				if(isFieldUserEnabled( "TravelType" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("travelResource")){
				name="Field_NewTravelResource_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				times.setProperty(name,"Collection",new Value("TravelResource"));
				if(isFieldUserEnabled( "TravelResource" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("clearance")){
				name="Field_NewClearance_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)0));else times.addValue(name,new Value((byte)0),false);
				if(isFieldUserEnabled( "Clearance" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("kilometers")){
				name="Field_NewKilometers_"+d+"_"+i;
				if(times.hasValue(name))times.setValue(name,new Value((byte)1));else times.addValue(name,new Value((byte)1),false);
				if(isFieldUserEnabled( "Kilometers" )){
					vc=createViewComponent((byte) 3, name, x, y, 1,1); vc.setOpaque(false);
				}
				x++;
			} else
			if(item.equals("project")){
				x+=2;
			} else
			if(item.equals("category")){
				x+=2;
			} else
			if(item.equals("days")){
				if(showDays)
				x+=2;
			} else
			if(item.equals("location")){
				if(model.getConfig().getLocationOnTimeEntries()&&model.showLocation()){
					if(locationExpanded){
						name="Field_NewLocation_"+d+"_"+i;
						Value ds=new Value((byte)0);
						// A new location defaults to the tracker's standard location when one is
						// set.
						String sd=tc.getStandardLocation();if(sd!=null)ds=new Value(sd);
						if(times.hasValue(name))times.setValue(name,ds);else times.addValue(name,ds,false);
						times.setProperty(name,"Collection",new Value("TimeTracker_Locations"));
						if(isFieldUserEnabled( "Location" )){
							vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
						}
					}
					x++;
				}
			} else
			if(item.equals("customer")){
				if(model.getConfig().getCustomerwiseTimeEntries()&&model.showCustomer()){
					if(customerExpanded){
						name="Field_NewCustomer_"+d+"_"+i;
						if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
						times.setProperty(name,"ShowPaste",new Value(false));
						times.setProperty(name,"ShowRemove",new Value(false));
						times.setProperty(name,"ShowGoto",new Value(false));
						if(isFieldUserEnabled( "Customer" )){
							vc=
							createViewComponent((byte) 3, name, x, y, 1,1);
							if(model.getConfig().getCostUnits()){
								if(model.showCostUnit()){
									if(costUnitExpanded){
										name="Field_NewCostUnit_"+d+"_"+i;
										if(times.hasValue(name))times.setValue(name,new Value((byte)8));else times.addValue(name,new Value((byte)8),false);
										times.setProperty(name,"ShowPaste",new Value(false));
										times.setProperty(name,"ShowRemove",new Value(false));
										times.setProperty(name,"ShowGoto",new Value(false));
										times.setProperty(name,"FilterCombo",false);
										times.setProperty(name,"Query",new Value("CostUnits"));
										if(isFieldUserEnabled( "CostUnit" )){
											vc=createViewComponent((byte) 3, name, x, y, 1,1); ((FieldComponent)vc).setTextColumns(40); vc.setOpaque(false);
										}
									}
									// This x++ runs inside the customer branch, so when cost units
									// are shown the customer column takes two grid cells instead
									// of one.
									x++;
								}
							}
							((FieldComponent)vc).setTextColumns(40);
							vc.setOpaque(false);
							((FieldComponent)vc).setQuery("CustomersWithProjects");
						}
					}
					x++;
				}
			} else
			if(item.equals("note" ) ){
				if( !showNoteFirst ){
					// When the internal note goes first it is placed directly before the note; the
					// "internalNote" branch then skips it.
					if(showInternalNoteField&&showInternalNoteFirst){
						addNewInternalNoteField(d,i,x,y);
						x++;
					}
					addNewNoteField(d,i,x,y);
					x++;
				}
        	} else
			if(item.equals("internalNote")){
				if(showInternalNoteField&&!showInternalNoteFirst){
					// A collapsed internal note still takes its cell.
					if(internalNoteExpanded)
						addNewInternalNoteField(d,i,x,y);
					x++;
				}
			}
		}

		return x;
	}

	private Collection<Value> getOrderOfColumns( TimeTracker tc ){
		return DayList.getOrderOfColumns( application, tc );
	}
}
