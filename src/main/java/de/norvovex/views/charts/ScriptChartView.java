package de.norvovex.views.charts;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.DefaultViewCreator;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;
import de.norvovex.views.FrontendListener_ChartBase;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;

/**
 * View for a chart document driven by an external JavaScript file; the script's parts build the
 * collections this view offers as choices and produce the chart.
 */
public class ScriptChartView extends BasicView implements DefaultViewCreator
{
  private Document chartDocument = null;
  
  /**
   * No-argument form used only as a DefaultViewCreator factory; it has no application and no chart
   * document, so install() must not be called on it.
   */
  public ScriptChartView()
  {
    super( null );
  }
  
  /**
   * The view edits a separate form document; chartDocument holds the persisted chart and only
   * receives form values through applyData().
   */
  private ScriptChartView( Application application, Document document )
  {
    super( application );
    chartDocument = (Document)document;
    getDocument(true);
    install();
    setActionListener();
  }
  
  
  /**
   * Rebuilds the whole form from chartDocument, so every action that changes chartDocument calls
   * this again to show the result.
   */
  private void install()
  {
    try
    {
      // Both the form values and the widgets are cleared first, so repeated calls do not stack
      // duplicate fields or buttons.
      document.clear();
      clear();
      
      String scriptName = chartDocument.stringValue( "Script" );
      
      String description = chartDocument.stringValue( "Name" );
      setCaption( application.getCaption("ScriptChart","ScriptChart") + " " + description );
      
      // =================
      // 0. Toolbar
      // =================
      int x = 0;
      int y = 0;
      
      // The toolbar table is 10 columns wide and 1 row high; the buttons below are placed in it by
      // advancing x from 0.
      addTable( "Toolbar", new Geometry(10,1,x,y) ).
        setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      addButton( new Geometry(1,1,x++,y), "",
                 "new_b1_lightgray_22.gif",
                 application.getCaption("ScriptChart","New"),
                 "actionEvent:New",
                 "Toolbar" ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      addButton( new Geometry(1,1,x++,y), "", 
                 "save.gif",
                 application.getCaption("ScriptChart","Save"),
                 "actionEvent:Save",
                 "Toolbar" ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      // The Delete button appears only when the state is not 0, while the Name field below is
      // disabled under the same condition, so Name is editable only where Delete is absent.
      if( chartDocument.getState() != 0 )
        addButton( new Geometry(1,1,x++,y), "",
          "delete_b1_lightgray_22.gif",
          application.getCaption("ScriptChart","Delete"),
          "actionEvent:Delete",
          "Toolbar" ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      addButton( new Geometry(1,1,x++,y), "", 
                 "to_clipboard_b1_lightgray_22.gif",
                 application.getCaption("ScriptChart","To Clipboard"),
                 "actionEvent:ToClipboard",
                 "Toolbar" ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      addButton( new Geometry(1,1,x++,y), "", 
                 "perform_b1_green_22.gif",
                 application.getCaption("ScriptChart","Perform"),
                 "actionEvent:Perform",
                 "Toolbar" ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      
      // ======================
      // 1. Name
      // ======================
      
      y++;
      y++;
      x = 0;
      addLabel( new Geometry(10,1,x,y), 
                application.getCaption( "ScriptChart", "Header Name" ) ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      y++;
      x = 0;
      addLabel( new Geometry(1,1,x,y), 
                application.getCaption( "ScriptChart", "Name" ) );
      
      x++;
      document.addValue( "Name", new Value(description), false );
      if( chartDocument.getState() != 0 )
      {
        document.setProperty( "Name", "Enabled", new Value(false) );
      }
      addField( new Geometry(1,1,x,y), "Name" );
      
      
      // ===================
      // 2. Script
      // ===================
      
      y++;
      y++;
      x = 0;
      addLabel( new Geometry(10,1,x,y), 
                application.getCaption( "ScriptChart", "Header Script" ) ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
      
      y++;
      x = 0;
      addLabel( new Geometry(1,1,x,y), 
                application.getCaption( "ScriptChart", "Script" ) );
      x++;
      
      // Fills the collection the Script field picks from before the field is added, so the choices
      // are current when it renders.
      findScripts();
      document.addValue( "Script", new Value(scriptName), false );
      document.setProperty( "Script", "Collection", new Value("ScriptChart_AvailableScripts") );
      document.setProperty( "Script", "CaptionsCategory", new Value("ScriptChart") );
      addField( new Geometry(1,1,x,y), "Script" );
      
      x++;
      addButton( new Geometry(1,1,x,y),
                 "","ok_b1_green_22.gif",
                 application.getCaption("ScriptChart","Use Script"),
                 "actionEvent:SetScript" );
      
      x++;
      
      // The input, parameter and sorting sections are built only when a script is chosen and its
      // file exists; otherwise the form ends after the script chooser.
      if( scriptName != null && new File(getScriptFileName(scriptName)).exists() )
      {
        // The script parts run before the fields that use their collections are added:
        // getDocumentTypes before DocumentType, getParameters before the parameter loop,
        // getSorting before Sorting.
        performScriptPart( scriptName, "createTemplate" );
        performScriptPart( scriptName, "getDocumentTypes" );
        
        // ===================
        // 3. Inputdata
        // ===================
        
        document.addValue( "Freetext", new Value((byte)0), false );
        document.addValue( "DocumentType", new Value((byte)0), false );
        document.setProperty( "DocumentType", "Collection", new Value("ScriptChart_DocumentTypes") );
        document.setProperty( "DocumentType", "CaptionsCategory", new Value("Document") );
        
        y++;
        y++;
        x = 0;
        addLabel( new Geometry(10,1,x,y), 
                  application.getCaption( "ScriptChart", "Header Inputdata" ) ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
        
        y++;
        x = 0;
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "Document", "Freetext" ) );
        x++;
        addField( new Geometry(1,1,x,y), "Freetext" );
        x++;
        
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "Document", "DocumentType" ) );
        x++;
        addField( new Geometry(1,1,x,y), "DocumentType" );
        x++;
        
        addButton( new Geometry(1,1,x,y), "", "find.gif",
                   application.getCaption("ScriptChart","Find"),
                   "actionEvent:Search" );
        
        // The form gets its own list built from the stored Inputdata, so edits reach chartDocument
        // only through applyData().
        document.addValue( "Inputdata", new Value(new ValueListImpl(chartDocument.collectionValue("Inputdata"))), false );
        
        y++;
        x = 0;
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "Document", "Inputdata" ) );
        x++;
        addField( new Geometry(1,1,x,y), "Inputdata" );
        
        // ===================
        // 4. Parameters
        // ===================
        
        y++;
        y++;
        x = 0;
        addLabel( new Geometry(10,1,x,y), 
                  application.getCaption( "ScriptChart", "Header Parameters" ) ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
        
        document.addValue( "Start", chartDocument.getValue( "Start" ), false );
        
        y++;
        x = 0;
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "Document", "Start" ) );
        x++;
        addField( new Geometry(1,1,x,y), "Start" );
        
        document.addValue( "End", chartDocument.getValue( "End" ), false );
        
        y++;
        x = 0;
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "Document", "End" ) );
        x++;
        addField( new Geometry(1,1,x,y), "End" );
        
        y++;
        
        // The parameter names come from the script's getParameters part; each one becomes a field
        // named "Parameter_" plus the name, which applyData() parses back.
        performScriptPart( scriptName, "getParameters" );
        ValueList parameters = application.getCollectionManager().getCollection( "ScriptChart_Parameters" );
        
        for( int i=0; i<parameters.size(); i++ )
        {
          y++;
          x = 0;
          
          // A parameter called "Region" gets the field "Parameter_Region", the choice collection
          // "ScriptChart_Parameters_Region" and the caption category "Value.Region".
          String parameter = parameters.get(i).stringValue();
          document.addValue( "Parameter_"+parameter, new Value(getParameterData(parameter)), false );
          document.setProperty( "Parameter_"+parameter, "Collection", new Value("ScriptChart_Parameters_"+parameter) );
          document.setProperty( "Parameter_"+parameter, "CaptionsCategory", new Value("Value."+parameter) );
          
          addLabel( new Geometry(1,1,x,y), 
            application.getCaption("DocumentType",parameter) );
          x++;
          addField( new Geometry(1,1,x,y), "Parameter_"+parameter );
        }
        
        // ===================
        // 5. Sorting
        // ===================
        
        y++;
        y++;
        x = 0;
        addLabel( new Geometry(10,1,x,y), 
                  application.getCaption( "ScriptChart", "Header Sorting" ) ).setBackgroundColor( application.getSystemProperty( "Shaded1" ) );
        
        y++;
        
        performScriptPart( scriptName, "getSorting" );
        
        document.addValue( "Sorting", new Value(new ValueListImpl(chartDocument.collectionValue("Sorting"))), false );
        
        y++;
        x = 0;
        addLabel( new Geometry(1,1,x,y), 
                  application.getCaption( "ScriptChart", "Sorting" ) );
        x++;
        addField( new Geometry(1,1,x,y), "Sorting" );
        document.setProperty( "Sorting", "Collection", new Value("ScriptChart_Sorting") );
        document.setProperty( "Sorting", "CaptionsCategory", new Value("ScriptChart") );
      }
      
    } catch( DuplicateValueException ex ) {}
    
    redisplay();
  }
  
  public Document createDocument( String type )
  {
    return application.createDocument( type );
  }
  
  /**
   * Registers a session template for a document type that has none, and keeps that type out of
   * search.
   */
  public void setTemplate( Document document )
  {
    document.setDatastore( application.getCurrentDatastore() );
    
    try
    {
      if( !application.hasTemplate(document.getType()) )
      {
        DocumentTemplate template = document.getTemplate();
        if( template == null )
          template = new DocumentBasedTemplate( document, document.getDatastore().getName(), false );
        Templates.addSessionTemplate( application, "Default", template );
        
        application.getCollectionManager().
          getCollection( "ExcludeFromSearch" ).
          add( new Value(document.getType()) );
      }
    } catch( Exception ex ) { application.log( ex ); }
    
  }
  
  /**
   * Creates a new view for the given document
   */
  public View createView( com.infodesire.v20.application.Application application, Document document )
  {
    return (View)new ScriptChartView( application, document );
  }
  
  /**
   * Stored parameters are flat "name=value" strings; this returns the values for one name. With
   * "Year=2020" and "Year=2021" stored, "Year" gives the list 2020, 2021.
   */
  public ValueList getParameterData( String parameterName )
  {
    ValueList list = chartDocument.collectionValue( "Parameters" );
    ValueList parameterData = new ValueListImpl( application );
    for( int i=0; i<list.size(); i++ )
    {
      String par = list.get(i).stringValue();
      // The "=" in the prefix prevents "Year" from matching "YearEnd=...".
      if( par.startsWith(parameterName+"=") )
        parameterData.add( new Value(par.substring(parameterName.length()+1)) );
    }
    return parameterData;
  }
  
  private void performScriptPart( String scriptName, String partName )
  {
    try
    {
      // Runs one named function of the script file; the view is passed in as "scriptChartView" so
      // the script can call back, for example sort().
      application.performScript( "javascript:" + "Chart_" + scriptName + ".js" +
                                 "#" + partName, 
                                 "scriptChartView", this );
    }
    catch( Exception ex ) { application.log( ex ); }
  }
  
  /**
   * Lists the files named "Chart_<name>.js" in the scripts directory and stores each <name> as an
   * available script.
   */
  private void findScripts()
  {
    ValueList scripts = application.getCollectionManager().
                          getCollection( "ScriptChart_AvailableScripts" );
    scripts.clear();
    
    String scriptsdir = Fullname.fullname( "./scripts" ) + "/";
    
    String[] files = new File( scriptsdir ).list();
    // File.list() returns null when the directory is missing or cannot be read; the dialog is
    // shown and the list stays empty.
    if( files == null )
    {
      showDialog( new ViewDialog( (byte)2,
                                  application.getCaption( "ProjectCreator", "unable to find import directory" ),
                                  null ) );
      return;
    }
    
    for( int i=0; i<files.length; i++ )
    {
      if( files[i].startsWith( "Chart_" ) )
      {
        // For "Chart_Sales.js", substring(6, length-3) drops the 6-character "Chart_" prefix and
        // the 3-character ".js" suffix, which leaves "Sales".
        if( files[i].endsWith(".js") )
          scripts.add( new Value(
            files[i].substring(6,files[i].length()-3) ) );
      }
    }
  }

  private String getScriptFileName( String name )
  {
    return Fullname.fullname("scripts/Chart_"+name+".js");
  }
  
  public DateTime getStart()
  {
    return chartDocument.dateTimeValue( "Start" );
  }
  
  public DateTime getEnd()
  {
    return chartDocument.dateTimeValue( "End" );
  }
  
  /**
   * Groups the input document links by document type: each type maps to a list of links, in the
   * order they are stored.
   */
  public Hashtable getInputData()
  {
    Hashtable result = new Hashtable();
    ValueList inputData = chartDocument.collectionValue( "Inputdata" );
    for( int i=0; i<inputData.size(); i++ )
    {
      DocumentLink docRef = inputData.get(i).documentLinkValue();
      String docType = docRef.getType();
      
      ValueList documentsOfType = (ValueList)result.get( docType );
      if( documentsOfType == null )
      {
        documentsOfType = new ValueListImpl( application );
        result.put( docType, documentsOfType );
      }
      documentsOfType.add( new Value(docRef) );
    }
    
    return result;
  }
  
  //############################################################
  //# Helper Methods
  //############################################################
  
  /**
   * apply the data from the document. This has to be done
   * before data is accessed.
   */
  protected void applyData()
  {
    // The name is copied back only for state 0, matching the install() rule that the Name field is
    // enabled only in that state.
    if( chartDocument.getState() == 0 )
      chartDocument.setValue( "Name", document.getValue( "Name" ) );
    
    // Without the input section (no script chosen, or its file missing) only the name is saved;
    // the other fields are not in the form.
    if( !document.hasValue( "Inputdata" ) )
      return;
    
    chartDocument.setValue(
      "Inputdata", document.collectionValue("Inputdata") );
    
    chartDocument.setValue(
      "Sorting", document.collectionValue("Sorting") );
    
    ValueList parameters = chartDocument.collectionValue( "Parameters" );
    
    // The stored parameters are cleared and rebuilt from the Parameter_ fields, so a parameter
    // without a field in the form is dropped.
    parameters.clear();
    
    chartDocument.setValue( "Start", document.getValue( "Start" ) );
    chartDocument.setValue( "End", document.getValue( "End" ) );

    for( int i=0; i<document.size(); i++ )
    {
      String fieldName = document.getName( i );
      if( fieldName.startsWith( "Parameter_" ) )
      {
        String parameterName = fieldName.substring( "Parameter_".length() );
        ValueList parameterValues = document.collectionValue( i );
        for( int j=0; j<parameterValues.size(); j++ )
          parameters.add( new Value(
            parameterName+"="+parameterValues.get(j).stringValue()) );
      }
    }
    
  }
  
  private void setActionListener()
  {
    setActionListener(new ExtendedActionListener()
    {
      public void actionPerformed( ActionEvent e )
          throws Exception
      {
        if( e.getActionCommand().equals( "SetScript" ) )
        {
          chartDocument.setValue(
            "Script", document.stringValue( "Script" ) );
          install();
        }
        
        else if( e.getActionCommand().equals( "Perform" ) )
        {
          // The form is applied and rebuilt before the check, so allowPerformChart() looks at the
          // values just entered.
          applyData();
          install();
          
          if( allowPerformChart() == false )
          {
            application.getCurrentView().showDialog(
                                new ViewDialog( (byte)2,
                                    application.getCaption( "Error", "At least one parameter has to be set before performing a chart!"),
                                    null ));
            return;
          }
          
          String scriptName = chartDocument.stringValue( "Script" );
          if( scriptName != null && new File(getScriptFileName(scriptName)).exists() )
          {
            performScriptPart( scriptName, "perform" );
          }
          
        }

        else if( e.getActionCommand().equals( "Search" ) )
        {
          // A missing DocumentType blocks the search only when the event comes from a view; with
          // no source, the search goes on.
          View view = (View)e.getSource();
          if( view != null )
          {
            Document doc = view.getDocument();
            if( doc.getValue( "DocumentType" ).isNull() )
            {
              application.getCurrentView().showDialog(
                new ViewDialog( (byte)2,
                                application.getCaption( "Error", "Document type has to be set before performing search"),
                                                        null ));
              
              return;
            }
          }
          
          ActionEvent actionEvent =
            new ActionEvent( application.getCurrentView(), 0, "AddDocuments" );
          // Adding documents is handed to the shared chart listener through the current view; the
          // form is reapplied and rebuilt afterwards to show the result.
          new FrontendListener_ChartBase().actionPerformed( actionEvent );
          
          applyData();
          install();
        }
        
        else if( e.getActionCommand().equals( "Save" ) )
        {
          applyData();
          chartDocument.save(false);
          install();
        }
        
        else if( e.getActionCommand().equals( "ToClipboard" ) )
        {
          application.getPersonalClipboard().
            addAndSave( (Document)chartDocument );
        }
        
        else if( e.getActionCommand().equals( "Delete" ) )
        {
          // Delete only asks for confirmation; the document is removed by the Delete_Yes command,
          // and Delete_No is not handled here.
          String[] actions = new String[2];
          actions[0] = "actionEvent:Delete_Yes";
          actions[1] = "actionEvent:Delete_No";
          showDialog(
                        new ViewDialog(
                           (byte)4,
                           application.getCaption("Question", "REALLY_DELETE"),
                           null,
                           actions,
                           ViewDialog.yesNoCaptions(application) ) );
        }
        
        else if( e.getActionCommand().equals( "Delete_Yes" ) )
        {
          chartDocument.delete( ArchiveManagerContainer.DEFAULT );
          applyData();
          install();
        }
        
        else if( e.getActionCommand().equals( "New" ) )
        {
          applyData();
          install();
          // Opens a new document made from chartDocument, after the current form values have been
          // applied to it.
          application.showDocument(
            new DocumentImpl( (Document)chartDocument, true, true ) );
        }
      }
    } );
  }
  
  /**
   * When the "Projectile" customization sets RequireChartParameter, a chart may run only if
   * inputs, Start, End or a script parameter has a value. Without a customization or with the flag
   * unset, it always may.
   */
  private boolean allowPerformChart()
  {
    Projectile projectile = (Projectile)application.
        getComponentOfType( Projectile.class );
    
    Document customization = projectile.getCustomization("Projectile");
    if( customization == null )
      return true;
    
    if( ( customization.hasValue( "RequireChartParameter" ) ) &&
        ( customization.booleanValue( "RequireChartParameter" ) ) )
    {
      if( chartDocument.collectionValue("Inputdata").size() > 0 )
        return true;
      
      if( !chartDocument.getValue( "Start" ).isNull() )
        return true;
      
      if( !chartDocument.getValue( "End" ).isNull() )
        return true;
      
      String scriptName = chartDocument.stringValue( "Script" );
      // getParameters runs again to refresh the shared parameter collection before it is read.
      performScriptPart( scriptName, "getParameters" );
      ValueList parameters = application.getCollectionManager().
        getCollection( "ScriptChart_Parameters" );
      
      for( int i=0; i<parameters.size(); i++ )
      {
        String parameter = parameters.get(i).stringValue();
        ValueList parameterData = getParameterData(parameter);
        if( parameterData.size() > 0 )
          return true;
      }
      
      return false;
    }
    
    return true;
  }


  /**
   *  called by the CHART SCRIPT
   */
  public void sort( Document chart )
  {
    // Sorts the chart's Entries ascending by each stored sort key in turn, in the order the keys
    // are listed.
    Sorting sorting = new Sorting( application );
    ValueList sortingOrder = chartDocument.collectionValue("Sorting");
    for( int i=0; i<sortingOrder.size(); i++ )
      sorting.sort( sortingOrder.get(i).stringValue(), true );
    
    ValueList entries = chart.collectionValue( "Entries" );
    entries.sort( sorting.getComparator(application) );
  }
  
}
