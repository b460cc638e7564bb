package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.protocol.DropDownOptions;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.util.HtmlUtils;

import de.norvovex.tracking_2.TTType;

import java.awt.Color;

/**
 * One row of the time tracker's day list. Its options, display values and colour depend on the
 * row's "What" entry and on settings read from ttView.
 */
public class DayListRow
    extends View {

  private Gui5TimeTrackerView ttView;


  public DayListRow(
      Document row,
      Gui5TimeTrackerView ttView ) {
    super( row );
    this.ttView = ttView;
    // Runs with false so the colour is only stored as document properties; nothing is added to the
    // current reply while the row is being built.
    setRowColor( false );
  }


  @Override
  public ValueList getOptions( String fieldName ) {
    // The first branch whose field name and setting match wins. When both occupation settings are
    // on, the project-occupation list is used. A non-job What falls through to super there, but
    // gets an empty list in the sub-occupation branch.
    if( fieldName.equals( "What" ) ) {
      return ttView.getSelectionValues();
    } else if( fieldName.equals( "Occupation" ) &&
        ttView.getOnlyOccupationsUsedInProject() ) {
      String what = getDocument().stringValue( "What" );
      if( ttView.isJob( what ) )
        return ttView.getProjectOccupations( what );
    } else if( fieldName.equals( "Occupation" ) &&
        ttView.getOnlySubOccupationsJob() ) {
      String what = getDocument().stringValue( "What" );
      if( ttView.isJob( what ) )
        return ttView.getSubOccupations( what );
      else
        return new ValueList( application );
    } else if( fieldName.equals( "Ticket" ) &&
        ttView.hasDayListColumn( "Ticket" ) ) {
      String what = getDocument().stringValue( "What" );
      // A row without What still offers tickets: getJobTickets is called with null.
      if( ttView.isJob( what ) || what == null )
        return ttView.getJobTickets( what );
    } else if( fieldName.equals( "Customer" ) ) {

      DocumentTemplate projectTemplate = application.getTemplate( "Project" );
      // The customer list source depends on whether the Project template defines ServiceCustomers.
      if ( projectTemplate.hasValue( "ServiceCustomers")) {
        String what = getDocument().stringValue( "What" );
        if( ttView.isJob( what ) )
          return ttView.getServiceCustomers( what );

      } else  {
        String what = getDocument().stringValue( "What" );
        if( ttView.isJob( what ) )
          return ttView.getCustomers( what );
      }
    }
    return super.getOptions( fieldName );
  }


  @Override
  public DropDownOptions getDropDownOptions( String name ) {
    if( name.equals( "What" ) )
      return new WhatDropDownOptions( this, ttView );
    else
      return super.getDropDownOptions( name );
  }


  @Override
  public LocalizeableObject getDisplayValue( String fieldName ) {
    if( fieldName.equals( "What" ) ) {
      String what = getFieldValue( fieldName ).stringValue();
      if( what == null )
        return null;
      TTType type = ttView.getType( what );
      // Custom entries with these prefixes show "Access denied" instead of their caption.
      if( type == TTType.CUSTOM &&
          (what.startsWith( "Existence_" ) || what.startsWith( "Hidden_" )) )
        return Loc.access( "Access denied" );
      else if( type == TTType.PRESENCE ) {

        // Try to display internationalized Strings
        if( what.equals( "Present") )
          what = "ComeAndLeave";

        String caption = application.getCaption( "TimeTracker", what );

        // A caption equal to its key counts as not found, so the Value.Presence captions are tried
        // next.
        if( what.equals( caption ) )
          caption = application.getCaption( "Value.Presence", what );

        return Loc.untranslated( caption );

      } else
        return Loc.untranslated( ttView.getCaptions().get( what ) );

    } else
      return super.getDisplayValue( fieldName );
  }


  @Override
  public boolean isFieldEnabled( String name ) {
    // An Enabled property set to false locks every field of the row. Without the property, the
    // base class decides.
    Value enabled = getDocument().getProperty( "Enabled" );
    if( enabled != null && !enabled.booleanValue() )
      return false;
    else
      return super.isFieldEnabled( name );
  }


  @Override
  public Value getFieldValue( String name ) {
    return super.getFieldValue( name );
  }


  @Override
  public void setFieldValue( String name, Value value ) {
    // Taken before super.setFieldValue, so the comparisons below see the previous field value and
    // SumGroup.
    Value old = new Value( getFieldValue( name ) ),
        oldGroup = new Value( getFieldValue( "SumGroup" ) );
    super.setFieldValue( name, value );

    boolean clearFieldValues = false;
    boolean hasTicketColumn = ttView.hasDayListColumn( "Ticket" );
    boolean hasOccupationColumn = ttView.hasDayListColumn( "Occupation" );
    // Clearing is only considered when a Ticket or Occupation column is shown.
    if( hasOccupationColumn || hasTicketColumn )
      clearFieldValues = ttView.getDayListRowClearValues();

    // Picking a ticket on a row without What fills What from the ticket's job.
    if( hasTicketColumn &&
        name.equals( "Ticket" ) &&
        !old.equals( value ) &&
        name.equals( "Ticket" ) &&
        !value.isNull() &&
        getDocument().getValue( "What" ).isNull() ) {
      // This recursive call runs the What branch below, which sets SumGroup, clears values and
      // refreshes dropdowns.
      setFieldValue( "What", ttView.getJobForTicket( value ) );
    }

    if( name.equals( "What" ) ) {
      // Uses true so the new colours are also sent in the current reply.
      setRowColor( true );
      String what = value.stringValue();
      Value group = ttView.getSumGroup( ttView.getType( what ), what );
      setFieldValue( "SumGroup", group );
      // The day caption is refreshed only when the sum group changes. A Time change always
      // refreshes it.
      if( !oldGroup.equals( group ) )
        ttView.updateDayCaption( this );
      // With a job, Ticket and Occupation are reset only when they are not in the job's allowed
      // lists. With an empty What they are always reset. Any other What keeps them.
      if( clearFieldValues ) {
        if( !(what == null || what.isEmpty()) &&
            ttView.isJob( what ) ) {
          Document viewDocument = getDocument();
          if( hasTicketColumn ) {
            ValueList tickets = ttView.getJobTickets( what );
            if( !tickets.contains( viewDocument.getValue( "Ticket" ) ) )
              setFieldValue( "Ticket", new Value( (byte) 0 ) );
          }
          if( hasOccupationColumn ) {
            if( ttView.getOnlyOccupationsUsedInProject() ) {
              ValueList occupations =
                  ttView.getProjectOccupations( what );
              if( !occupations.contains(
                  viewDocument.getValue( "Occupation" ) ) )
                setFieldValue( "Occupation", new Value( (byte) 8 ) );
            } else if( ttView.getOnlySubOccupationsJob() ) {
              ValueList occupations =
                  ttView.getSubOccupations( what );
              if( !occupations.contains(
                  viewDocument.getValue( "Occupation" ) ) )
                setFieldValue( "Occupation", new Value( (byte) 8 ) );
            }
          }
        } else if( what == null || what.isEmpty() ) {
          if( hasTicketColumn )
            setFieldValue( "Ticket", new Value( (byte) 0 ) );
          if( hasOccupationColumn )
            setFieldValue( "Occupation", new Value( (byte) 8 ) );
        }
      }
      // These dropdowns are refreshed on every What change, because their option lists depend on
      // What.
      if( hasTicketColumn )
        ((Gui5Application) application).updateDropdown( this,
            "Ticket" );
      if( ttView.hasDayListColumn( "Customer" ) )
        ((Gui5Application) application).updateDropdown( this,
            "Customer" );
      if( hasOccupationColumn )
        ((Gui5Application) application).updateDropdown( this,
            "Occupation" );
    } else if( name.equals( "Time" ) ) {
      ttView.updateDayCaption( this );
    }
  }


  /**
   * In ProjecTile, a user can mark Jobs that are funded. 
   * In this method, the color of the list rows is set (or cleared) 
   * depending on if the Job of this row is funded or not.
   */
  private void setRowColor( boolean updateRow ) {
    Color color = ttView.getMarkFundedJobs();
    // A null colour turns marking off entirely, and no properties are touched.
    if( color != null ) {
      String bgColor = "";

      // read out the corresponding Job
      String what = getFieldValue( "What" ).stringValue();

      // Non-job and unfunded rows keep the initial bgColor, so a row marked earlier is reset after
      // its What changes.
      if( ttView.isJob( what ) ) {
        try {
          Document job =
              application.load( new DocumentLink( "Default", "Job", new Value( what ) ) );

          // check if Job is funded
          Value funded = job.getLinked( "Project.Funded" );
          if( funded != null && funded.booleanValue() ) {
            bgColor = HtmlUtils.format( color );
          }

        } catch( DataNotFoundException ex ) {
          // -> we cannot mark the entry -> no op
        }
      }

      // actually set (or reset) background color of each row value
      Reply reply = ((Gui5Application) application).getCurrentTransaction();
      for( ListColumn column : ttView.getDayListColumnConfig().getColumns() ) {
        String field = column.getField();
        // The Date column is never coloured.
        if( field.equals( "Date" ) )
          continue;
        getDocument().setProperty( field, "BackgroundColor", bgColor );
        if( updateRow ) {
          com.infodesire.v20.gui.gui5.protocol.Value value =
              new com.infodesire.v20.gui.gui5.protocol.Value();
          value.name = field;
          value.backgroundColor = bgColor;
          reply.getValues().addValue( getRef(), value );
        }
      }
    }
  }

  public boolean showInTimeline() {
    return false;
  }
}
