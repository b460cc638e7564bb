// Stand-in for the host framework (com.infodesire), which can't be had: a view shows one document.
// An action on it goes to the view listener of the document's template, found by name
// (de.norvovex.views.FrontendListener_X or ActionListener_X). Dialogs and redisplays are recorded,
// not drawn; there is no GUI toolkit.
package com.infodesire.v20.gui;

import com.infodesire.v20.action.MicroCallback;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.cgi.html.Pane;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.HtmlComponent;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.log.gui.SimpleLogView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.Log;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class View implements com.infodesire.v20.gui.gui5.views.Gui5EnabledView {

	protected final Application application;
	protected Document document;
	private java.awt.Color backgroundColor;
	private String caption;
	private String icon;
	protected ExtendedActionListener actionListener;
	private final Map<String, ViewComponent> components = new LinkedHashMap<>();
	private final Map<String, Object> data = new LinkedHashMap<>();
	private final List<ViewDialog> dialogs = new ArrayList<>();
	private int redisplays;
	protected LogView logView;
	/** The messages added one by one to the log the view shows. */
	private final MemoryLog shownLog = new MemoryLog();
	private boolean closed;
	private boolean warnUnsavedData = true;
	private com.infodesire.v20.document.DocumentValidity viewValidity;
	private Gui5Ref ref;
	/** The view this one was opened from as its dialog; null for none. */
	private View parentView;
	private String name;
	private int componentSpacing;
	private static final java.util.concurrent.atomic.AtomicLong uids = new java.util.concurrent.atomic.AtomicLong();

	/** The border regions a view's tables sit in. */
	public enum Region {
		NORTH, CENTER
	}

	public View( Application application ) {
		this.application = application;
		this.document = new Document( application, getClass().getSimpleName() );
	}

	/** A view of the document, in the document's application. */
	public View( Document document ) {
		this( document.getApplication() );
		this.document = document;
	}

	/** A view the front end addresses by the reference. */
	public View( Application application, Gui5Ref ref ) {
		this( application );
		this.ref = ref;
	}

	/** Adds a component of the type (as createViewComponent) at the place, into the named table. */
	public ViewComponent add( byte type, String name, Geometry geometry, String table ) {
		ViewComponent component = createViewComponent( type, name, geometry.getX(), geometry.getY(), 1, 1 );
		install( component );
		return component;
	}

	/**
	 * Adds a button with the caption, icon and tooltip that runs the command, into the named table;
	 * the tooltip is a text or one in the user's language (a LocalizeableObject).
	 */
	public ViewComponent addButton( Geometry geometry, String caption, String icon, Object toolTip, String command, String table ) {
		ButtonComponent button = new ButtonComponent( "Button_" + components.size() );
		button.setCaption( caption );
		button.setImage( icon );
		button.setToolTip( toolTip instanceof LocalizeableObject ? ( (LocalizeableObject) toolTip ).toString( application ) : (String) toolTip );
		button.setOnAction( command );
		install( button );
		return button;
	}

	/** Adds a button with the caption, icon and tooltip that runs the command, into the table. */
	public ButtonComponent addButton( Geometry geometry, String caption, String icon, String toolTip, String command, TableComponent table ) {
		return (ButtonComponent) addButton( geometry, caption, icon, toolTip, command, table.getName() );
	}

	/** Adds a button with the caption, icon and tooltip that runs the command, into the view itself. */
	public ViewComponent addButton( Geometry geometry, String caption, String icon, String toolTip, String command ) {
		return addButton( geometry, caption, icon, toolTip, command, (String) null );
	}

	/** Adds a button that runs the callback when pressed, kept as the view's data under the button's name. */
	public ViewComponent addButton( Geometry geometry, String caption, String icon, String toolTip, MicroCallback callback, String table ) {
		ViewComponent button = addButton( geometry, caption, icon, toolTip, (String) null, table );
		putData( button.getName(), callback );
		return button;
	}

	/** Adds a container holding the pane, whose content is written into it, into the named table. */
	public ContainerComponent addContainer( Geometry geometry, Pane pane, String table ) {
		ContainerComponent container = new ContainerComponent( "Container_" + components.size(), pane );
		install( container );
		return container;
	}

	/** Adds a label with the caption, into the view itself. */
	public ViewComponent addLabel( Geometry geometry, String caption ) {
		return addLabel( geometry, caption, (String) null );
	}

	/** Adds a label with the caption in the user's language, into the view itself. */
	public ViewComponent addLabel( Geometry geometry, LocalizeableObject caption ) {
		return addLabel( geometry, caption.toString( application ) );
	}

	/** Adds a label with the caption, into the named table. */
	public ViewComponent addLabel( Geometry geometry, String caption, String table ) {
		LabelComponent label = new LabelComponent( "Label_" + components.size() );
		label.setCaption( caption );
		install( label );
		return label;
	}

	/** Adds a label with the caption and the image, into the named table. */
	public ViewComponent addLabel( Geometry geometry, String caption, String image, String table ) {
		LabelComponent label = (LabelComponent) addLabel( geometry, caption, table );
		label.setImage( image );
		return label;
	}

	/** Adds a label with the caption, into the table. */
	public LabelComponent addLabel( Geometry geometry, String caption, TableComponent table ) {
		return (LabelComponent) addLabel( geometry, caption, table.getName() );
	}

	/** Adds a field showing the document's value of the name. */
	public FieldComponent addField( Geometry geometry, String name ) {
		FieldComponent field = new FieldComponent( name );
		install( field );
		return field;
	}

	/** Adds a field showing the document's value of the name, into the named table. */
	public FieldComponent addField( Geometry geometry, String name, String table ) {
		return addField( geometry, name );
	}

	/** Adds a field showing the document's value of the name, into the table. */
	public FieldComponent addField( Geometry geometry, String name, TableComponent table ) {
		return addField( geometry, name, table.getName() );
	}

	/** Adds an empty space. */
	public ViewComponent addSpace( Geometry geometry ) {
		LabelComponent space = new LabelComponent( "Space_" + components.size() );
		install( space );
		return space;
	}

	/** Adds an empty space into the named table. */
	public ViewComponent addSpace( Geometry geometry, String table ) {
		return addSpace( geometry );
	}

	/** Adds an empty space into the table. */
	public ViewComponent addSpace( Geometry geometry, TableComponent table ) {
		return addSpace( geometry, table.getName() );
	}

	/** Adds a table of the name, for components added into it. */
	public TableComponent addTable( String name, Geometry geometry ) {
		TableComponent table = new TableComponent( name );
		install( table );
		return table;
	}

	/** Adds a table of the name into the parent table. */
	public TableComponent addTable( String name, Geometry geometry, TableComponent parent ) {
		return addTable( name, geometry );
	}

	/**
	 * Whether the user may create documents in the field of the document (e.g. a project's
	 * "Subprojects"), as BsmAccessLogic.allowCreateNewDocumentViaField tells.
	 */
	public static boolean allowCreationOf( Document document, String field ) {
		return com.infodesire.v20.access.BsmAccessLogic.allowCreateNewDocumentViaField( document, field );
	}

	/** The user's answer to the last dialog: the option is picked, and its action command with the option appended fires. */
	public void answer( String option ) throws Exception {
		ViewDialog dialog = dialogs.get( dialogs.size() - 1 );
		dialog.pick( option );
		String action = dialog.getAction();
		fireAction( action.substring( action.indexOf( ':' ) + 1 ) + option );
	}

	/** Adds the log's messages to the log the view shows and shows that log as showLog( log, flag, modal ) does. */
	public void addLog( MemoryLog log, boolean flag, boolean modal ) {
		shownLog.logAll( log );
		showLog( shownLog, flag, modal );
	}

	/** Adds the message to the log the view shows and shows that log as showLog( log, flag, modal ) does. */
	public void addLogMessage( LogMessage message, boolean flag, boolean modal ) {
		shownLog.log( message );
		showLog( shownLog, flag, modal );
	}

	/** Removes the view's components, to lay them out anew. */
	public void clear() {
		components.clear();
	}

	public void close() {
		closed = true;
	}

	/** A new reference with a new unique entity, for a view of its own. */
	public static Gui5Ref createUidRef() {
		return new Gui5Ref( "View", "uid" + uids.incrementAndGet() );
	}

	/** Opens a view editing the document of the grid's row; newRow says the row is new. */
	public com.infodesire.v20.gui.gui5.views.Gui5EnabledView createEditRowView( com.infodesire.v20.gui.gui5.views.NewDocumentLink link, boolean newRow ) {
		View view = new View( application );
		view.setDocument( link.getDocument() );
		application.showView( view );
		return view;
	}

	/** A new component of the type (1 label, 2 button, 4 a sub view, 14 raw HTML, else a field) at the place in the layout. */
	public ViewComponent createViewComponent( byte type, String name, int x, int y, int width, int height ) {
		return type == 14 ? new HtmlComponent( name ) : type == 1 ? new LabelComponent( name ) : type == 2 ? new ButtonComponent( name ) : type == 4 ? new ParentComponent( name ) : new FieldComponent( name );
	}

	/** The user's entry into the last dialog, an input dialog: its value becomes the text, then its action fires. */
	public void enter( String text ) throws Exception {
		getDialog().setValue( new Value( text ) );
		String action = dialogs.get( dialogs.size() - 1 ).getAction();
		fireAction( action.substring( action.indexOf( ':' ) + 1 ) );
	}

	/** Hands the command to the view's listener. */
	public void fireAction( String command ) throws Exception {
		Object listener = actionListener;
		if( listener == null ) {
			Class<?> type = Application.find( "de.norvovex.views.FrontendListener_" + document.getType(),
				"de.norvovex.views.ActionListener_" + document.getType() ).orElse( null );
			if( type == null ) {
				return;
			}
			listener = type.getDeclaredConstructor().newInstance();
		}
		ActionEvent event = new ActionEvent( this, 0, command );
		if( listener instanceof DefaultViewActionListener || !DefaultViewActionListener.dispatchByName( listener, event ) ) {
			if( listener instanceof ExtendedActionListener ) {
				( (ExtendedActionListener) listener ).actionPerformed( event );
			}
		}
	}

	/** The component showing the document's field of the name; null when the document has no such field. */
	public ViewComponent get( String name ) {
		ViewComponent component = components.get( name );
		if( component == null && document != null && document.has( name ) ) {
			component = new FieldComponent( name );
			components.put( name, component );
		}
		return component;
	}

	/** The listener the view's actions go to; null when they go to its template's. */
	public ExtendedActionListener getActionListener() {
		return actionListener;
	}

	public String getCaption() {
		return caption;
	}

	public Application getApplication() {
		return application;
	}

	/** The dialogs shown so far. */
	/** What was put into the view under the key; null if nothing. */
	public Object getData( String key ) {
		return data.get( key );
	}

	/** The place the view's components take together: one row each, as the stand-in lays them out. */
	public Geometry getTotalGeometry() {
		return new Geometry( 1, components.size(), 0, 0 );
	}

	/** The kind of view: "document" for one showing a document, else "view". */
	public String getType() {
		return document != null ? "document" : "view";
	}

	/** The dialog shown last; null before any. */
	public ViewDialog getDialog() {
		return dialogs.isEmpty() ? null : dialogs.get( dialogs.size() - 1 );
	}

	/** The value the user gave in the input dialog shown last; null without one. */
	public com.infodesire.v20.document.Value getDialogValue() {
		return getDialog() == null ? null : getDialog().getValue();
	}

	public List<ViewDialog> getDialogs() {
		return dialogs;
	}

	/**
	 * The view's document; a view given none holds an empty one of its own, as the host's views do,
	 * of a template named after the view's class.
	 */
	public Document getDocument() {
		if( document == null ) {
			document = new Document( application, getClass().getSimpleName() );
		}
		return document;
	}

	/** The view's document; the stand-in makes an empty one when it has none, asked to or not. */
	public Document getDocument( boolean create ) {
		return getDocument();
	}

	/** The field's value as shown: its text, as it is. */
	public LocalizeableObject getDisplayValue( String field ) {
		return com.infodesire.v20.locale.Loc.untranslated( getFieldValue( field ).stringValue() );
	}

	/** The choices of the field's drop-down: its options. */
	public com.infodesire.v20.gui.gui5.protocol.DropDownOptions getDropDownOptions( String field ) {
		return new com.infodesire.v20.gui.gui5.protocol.DropDownOptions( getOptions( field ) );
	}

	/** The names of the fields of the view's document. */
	public List<String> getFieldNames() {
		return getDocument().getFieldNames();
	}

	/** The property of the name of the document's field; null when it has none. */
	public Value getFieldProperty( String field, String name ) {
		return getDocument().getProperty( field, name );
	}

	/** The document's value of the field. */
	public Value getFieldValue( String field ) {
		return getDocument().getValue( field );
	}

	/** The components of the name, by the tab they are on (the stand-in lays all on tab "0"). */
	public Map<String, ViewComponent> getForName( String name ) {
		Map<String, ViewComponent> found = new LinkedHashMap<>();
		if( components.containsKey( name ) ) {
			found.put( "0", components.get( name ) );
		}
		return found;
	}

	/** The component of the name on the tab (null: the view itself). */
	public ViewComponent getFromTab( String tab, String name ) {
		return get( name );
	}

	/**
	 * The choices of the field: the named collection its property "Collection" names, else links to
	 * what the stored query its property "Query" names finds, else none.
	 */
	public com.infodesire.v20.document.ValueList getOptions( String field ) {
		Value collection = getDocument().getProperty( field, "Collection" );
		if( collection != null && !collection.isNull() ) {
			return application.getCollectionManager().getCollection( collection.stringValue() );
		}
		com.infodesire.v20.document.ValueList options = new com.infodesire.v20.document.ValueList( application );
		Value query = getDocument().getProperty( field, "Query" );
		com.infodesire.v20.document.CollectionDocument found = query == null || query.isNull() ? null
			: application.getQueryManager().getQueryResult( application, query.stringValue(), true, getDocument() );
		for( int i = 0; found != null && i < found.getDocumentCount(); i++ ) {
			options.add( found.getDocumentLink( i ) );
		}
		return options;
	}

	/** How often the view was redrawn. */
	public int getRedisplays() {
		return redisplays;
	}

	public void install( byte mode, boolean editable, boolean embedded ) {
	}

	/** As install( mode, editable, embedded ); the rows are the host's layout. */
	public void install( byte mode, boolean editable, int rows, boolean embedded ) {
	}

	/** Adds the component to the view. */
	public void install( ViewComponent component ) {
		components.put( component.getName(), component );
	}

	/** Whether the view's document has the field. */
	public boolean hasField( String field ) {
		return getDocument().has( field );
	}

	/** Whether the view shows a log with messages. */
	public boolean hasLog() {
		return !shownLog.isEmpty();
	}

	/**
	 * Whether the view holds changes not saved, asked before it is closed (top level: the view
	 * itself, not one inside another): when it warns of them, whether its document needs saving.
	 */
	public boolean hasUnsavedData( boolean isTopLevel ) {
		return warnUnsavedData && document != null && document.getChangeState().needSave();
	}

	/** The reference the front end addresses the view by. */
	/** The view of the log shown last, null while none was shown. */
	public LogView getLogView() {
		return logView;
	}

	/** The view this one was opened from as its dialog; null for none. */
	public com.infodesire.v20.gui.gui5.views.Gui5EnabledView getParentView() {
		return parentView;
	}

	public Gui5Ref getRef() {
		return ref;
	}

	/** Whether the user may edit the field: unless its property "Enabled" says no. */
	public boolean isFieldEnabled( String field ) {
		Value enabled = getDocument().getProperty( field, "Enabled" );
		return enabled == null || enabled.isNull() || enabled.booleanValue();
	}

	/** Whether the field is shown: unless its property "Visible" says no. */
	public boolean isFieldVisible( String field ) {
		Value visible = getDocument().getProperty( field, "Visible" );
		return visible == null || visible.isNull() || visible.booleanValue();
	}

	public boolean isClosed() {
		return closed;
	}

	/** Marks the view closed as the application closes it, without calling its close(). */
	public final void markClosed() {
		closed = true;
	}

	/** Opens the view (again) as it is shown. */
	public void open() {
		closed = false;
	}

	public void putData( String key, Object value ) {
		data.put( key, value );
	}

	public void redisplay() {
		redisplays++;
	}

	/** Redisplays the view, its document read anew when reload is set (the caller reloads it here). */
	public void redisplay( boolean reload ) {
		redisplay();
	}

	/** Redisplays the view as redisplay( reload ); the second flag is the host's and changes nothing here. */
	public void redisplay( boolean reload, boolean flag ) {
		redisplay( reload );
	}

	/** Takes the component out of the view. */
	public void removeComponent( ViewComponent component, String table ) {
		components.remove( component.getName() );
	}

	/** Takes away the dialog shown last; without a dialog nothing changes. */
	public void removeDialog() {
		if( !dialogs.isEmpty() ) {
			dialogs.remove( dialogs.size() - 1 );
		}
	}

	/** Takes away the log shown last. */
	public void removeLog() {
		logView = null;
		shownLog.clear();
	}

	/** Reads the stored column layout of the grid anew; the stand-in stores none. */
	public void reloadColumnConfiguration( String field ) {
	}

	/** The listener the view's actions go to instead of its template's. */
	public void setActionListener( ExtendedActionListener listener ) {
		this.actionListener = listener;
	}

	/** The colour the view's background is painted in. */
	public void setBackgroundColor( java.awt.Color color ) {
		this.backgroundColor = color;
	}

	/** The caption in the user's language. */
	public void setCaption( LocalizeableObject caption ) {
		setCaption( caption.toString( application ) );
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	/** The space between the components, in the layout's units. */
	public void setComponentSpacing( int spacing ) {
		this.componentSpacing = spacing;
	}

	public void setDocument( Document document ) {
		this.document = document;
	}

	/** The name of the icon the view shows in its title. */
	public void setIcon( String icon ) {
		this.icon = icon;
	}

	/** Sets the document's value of the field. */
	public void setFieldValue( String field, Value value ) {
		getDocument().setValue( field, value );
	}

	/** The layout the web front end was last sent (null has it sent anew); the stand-in draws none, so keeps none. */
	public void setGui5Json( String json ) {
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setParentView( View parentView ) {
		this.parentView = parentView;
	}

	public void setRef( Gui5Ref ref ) {
		this.ref = ref;
	}

	/** The validity the view marks its fields by. */
	public void setViewValidity( com.infodesire.v20.document.DocumentValidity validity ) {
		this.viewValidity = validity;
	}

	/** Whether closing the view warns of unsaved changes. */
	public void setWarnUnsavedData( boolean warn ) {
		this.warnUnsavedData = warn;
	}

	/** The exception as an error message. */
	public void show( BaseException exception ) {
		showError( exception.getMessage() );
	}

	/** The exception of the datastore as an error message. */
	/** A message dialog, recorded like any other dialog. */
	public void show( ViewDialog dialog ) {
		showDialog( dialog );
	}

	public void show( BsmException exception ) {
		showError( exception.getMessage() );
	}

	public void showDialog( ViewDialog dialog ) {
		dialogs.add( dialog );
	}

	public void showError( String message ) {
		showDialog( new ViewDialog( (byte) 2, message, null ) );
	}

	/** An error message in the user's language. */
	public void showError( LocalizeableObject message ) {
		showError( message.toString( getApplication() ) );
	}

	/** An error message; the group names where the host finds its translation. */
	public void showError( String group, String message ) {
		showError( getApplication().getCaption( group, message ) );
	}

	/** An information shown to the user. */
	public void showInfo( String message ) {
		showDialog( new ViewDialog( (byte) 1, message, null ) );
	}

	public void showInfo( String group, String message ) {
		showDialog( new ViewDialog( (byte) 1, getApplication().getCaption( group, message ), null ) );
	}

	public void showInfo( LocalizedString message ) {
		showInfo( message.toString( getApplication() ) );
	}

	/** Shows the log's messages in a dialog, as showLog( log, false ). */
	public void showLog( MemoryLog log ) {
		showLog( log, false );
	}

	/** Shows the log's messages in a dialog, one a line. */
	public void showLog( MemoryLog log, boolean flag ) {
		StringBuilder text = new StringBuilder();
		for( java.util.Iterator<LogMessage> messages = log.getMessages(); messages.hasNext(); ) {
			text.append( messages.next().getMessage().toString( application ) ).append( '\n' );
		}
		showDialog( new ViewDialog( (byte) ( log.hasErrors() ? 2 : 1 ), text.toString(), null ) );
	}

	/** Shows the log's messages, one a line, as one recorded dialog. */
	/** Shows the log as showLog( log, flag ) does and keeps it as the view's log view. */
	public void showLog( MemoryLog log, boolean flag, boolean modal ) {
		logView = new SimpleLogView( application, log, modal );
		showLog( log, flag );
	}

	public void showLog( Log log, boolean modal ) {
		StringBuilder text = new StringBuilder();
		for( int i = 0; i < log.size(); i++ ) {
			text.append( i > 0 ? "\n" : "" ).append( log.get( i ).getMessage().toString( getApplication() ) );
		}
		showDialog( new ViewDialog( (byte) 2, text.toString(), null ) );
	}

	public void showMessage( String message ) {
		showDialog( new ViewDialog( (byte) 1, message, null ) );
	}

	/** A message in the user's language. */
	public void showMessage( LocalizeableObject message ) {
		showMessage( message.toString( application ) );
	}

	/** A message of the kind (0 information, 2 error, as ViewDialog's types) in the user's language. */
	public void showMessage( byte type, LocalizedString message ) {
		showDialog( new ViewDialog( type, message.toString( getApplication() ), null ) );
	}

	/** A warning shown to the user. */
	public void showWarning( String message ) {
		showDialog( new ViewDialog( (byte) 1, message, null ) );
	}

	public void showWarning( LocalizedString message ) {
		showWarning( message.toString( getApplication() ) );
	}
}
