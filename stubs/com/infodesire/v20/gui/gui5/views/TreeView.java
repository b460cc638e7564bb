// Stand-in for the host framework (com.infodesire), which can't be had: a view of the web front end
// showing documents as a tree. Its own document lists the root documents in the field "Root"; below
// each document stand the documents of its child fields (getChildFields), each shown by an entry
// view (createView) the tree addresses by a reference made of the ref prefix and the document's
// link. Entries added are stored, entries removed deleted, when the tree is saved; the hooks
// (before..., after...) let a subclass take part. Nothing is drawn: the tree is plain objects.
package com.infodesire.v20.gui.gui5.views;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Problem;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;
import com.infodesire.v20.userpref.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeView extends View {

	/** Where an entry stands in the tree: its reference and whether its children are shown. */
	public static class StructureInfo {

		private final Gui5Ref ref;
		private boolean expanded;

		public StructureInfo( Gui5Ref ref, boolean expanded ) {
			this.ref = ref;
			this.expanded = expanded;
		}

		/** Equal to the place of the same entry. */
		@Override
		public boolean equals( Object other ) {
			return other instanceof StructureInfo && ref.equals( ( (StructureInfo) other ).ref );
		}

		/** Whether the entry's children are shown. */
		public boolean getExpanded() {
			return expanded;
		}

		public Gui5Ref getRef() {
			return ref;
		}

		@Override
		public int hashCode() {
			return ref.hashCode();
		}
	}

	/** An entry taken out of the tree, deleted when the tree is saved unless it is added again. */
	private static class Removal {

		final Gui5EnabledView view;
		final String field;
		final List<Gui5EnabledView> descendants;

		Removal( Gui5EnabledView view, String field, List<Gui5EnabledView> descendants ) {
			this.view = view;
			this.field = field;
			this.descendants = descendants;
		}
	}

	/** The field of the view's own document listing the root documents. */
	public static final String ROOT = "Root";

	/** The levels below a document whose entries a load shows expanded. */
	private static final byte EXPANDED_LEVELS = 2;

	/** The name of the field of the view's document standing for the tree; its properties are the tree's. */
	protected final String treeFieldName;
	/** Put before the names of the user's settings the view keeps. */
	private final String userPrefPrefix;
	/** The root documents as given, by their link written as text. */
	private final Map<String, Document> roots = new LinkedHashMap<>();
	private final Map<Gui5Ref, Gui5EnabledView> views = new HashMap<>();
	/** The parent of each entry, null for a root. */
	private final Map<Gui5Ref, Gui5Ref> parents = new HashMap<>();
	/** The view of the document above each root that has one, as prepareParentNode answers it. */
	private final Map<Gui5Ref, Gui5EnabledView> parentNodes = new HashMap<>();
	/** The child field of its parent each entry stands in. */
	private final Map<Gui5Ref, String> fields = new HashMap<>();
	/** The children of each entry in their order, under null the roots. */
	private final Map<Gui5Ref, Set<StructureInfo>> structure = new HashMap<>();
	private final Map<Gui5Ref, Removal> removed = new LinkedHashMap<>();
	private final List<Problem> problems = new ArrayList<>();
	private String refPrefix = "";
	private String type;
	private String javascriptBaseClass;
	private boolean recreatable;

	/**
	 * A tree of the root documents, addressed by the reference; its tree field of the name, the
	 * user's settings it keeps under names beginning with the prefix. load( getDocument() ) loads
	 * the entries.
	 */
	public TreeView( Gui5Application application, Gui5Ref ref, String treeFieldName, String userPrefPrefix, Document... roots ) {
		super( (Application) application, ref );
		this.treeFieldName = treeFieldName;
		this.userPrefPrefix = userPrefPrefix;
		ValueList rootLinks = new ValueList();
		for( Document root : roots ) {
			DocumentLink link = root.createDocumentLink();
			this.roots.put( String.valueOf( link ), root );
			rootLinks.add( new Value( link ) );
		}
		getDocument().set( ROOT, rootLinks );
	}

	/**
	 * Adds an entry of a new document of the type for the parent's child field (createDocument)
	 * below the parent; answers it, null when no document is made for the field.
	 */
	public Gui5EnabledView addEntry( Gui5EnabledView parent, String field, String type ) {
		Document document = createDocument( parent.getDocument(), field, type );
		if( document == null ) {
			return null;
		}
		Gui5Ref ref = getRef( document );
		Gui5EnabledView view = createView( document, ref );
		if( view == null ) {
			return null;
		}
		place( parent.getRef(), ref, view, field, -1, true );
		updateStructure( view, parent );
		afterAdd( view, parent, false );
		return view;
	}

	/** Puts the entry (one removed, with its children) below the parent again, as its last child. */
	public void addEntry( Gui5EnabledView parent, Gui5EnabledView view ) {
		Gui5Ref ref = view.getRef();
		Removal removal = removed.remove( ref );
		String field = removal != null ? removal.field : childField( parent.getDocument(), view.getDocument().getType(), null );
		place( parent.getRef(), ref, view, field, -1, true );
		if( removal != null ) {
			for( Gui5EnabledView descendant : removal.descendants ) {
				views.put( descendant.getRef(), descendant );
			}
		}
	}

	/**
	 * Adds an entry for the field below each selected entry (reference written as text), or the
	 * nearest of its parents having the field; below the first root when nothing is selected.
	 * Answers the entries added.
	 */
	public List<Gui5EnabledView> addEntries( ValueList selection, String field, String type, Reply reply ) {
		List<Gui5Ref> targets = new ArrayList<>();
		for( Value value : selection ) {
			targets.add( new Gui5Ref( value.stringValue() ) );
		}
		if( targets.isEmpty() && !getStructure( null ).isEmpty() ) {
			targets.add( getStructure( null ).iterator().next().getRef() );
		}
		List<Gui5EnabledView> added = new ArrayList<>();
		for( Gui5Ref target : targets ) {
			while( target != null && ( !views.containsKey( target )
					|| !getChildFields( views.get( target ).getDocument().getType() ).contains( field ) ) ) {
				target = parents.get( target );
			}
			if( target != null && !isReadOnlyNode( target ) ) {
				Gui5EnabledView view = addEntry( views.get( target ), field, type );
				if( view != null ) {
					added.add( view );
				}
			}
		}
		return added;
	}

	/** Records the problem found in the view's field, after modifyProblem had it. */
	public void addProblem( Problem problem, Gui5EnabledView view ) {
		modifyProblem( problem, view );
		problems.add( problem );
	}

	/** Called after an entry was put below the parent: added, or moved there (isMove). */
	protected void afterAdd( Gui5EnabledView entry, Gui5EnabledView parent, boolean isMove ) {
	}

	/** Called after entries were added below the entry by the user. */
	protected void afterChildAdd( Gui5EnabledView entry ) {
	}

	/** Called after the entry moved from the old parent at the old index to the new one at the new. */
	protected void afterEntryMove( Gui5Ref entry, Gui5Ref oldParent, Gui5Ref newParent, int oldIndex, int newIndex ) {
	}

	/** Called after the entry and its children were shown anew (reload( view )). */
	protected void afterEntryReload( Gui5EnabledView view ) {
	}

	/** Called after the entry was loaded into the tree. */
	protected void afterLoad( Gui5EnabledView entry ) {
	}

	/** Called after the whole tree was loaded anew (reload()). */
	protected void afterReload() {
	}

	/** Called after the entry was taken from below the parent: removed, or moved away (isMove). */
	protected void afterRemove( Gui5EnabledView entry, Gui5EnabledView parent, boolean isMove ) {
	}

	/** Called after the row of the view was shown anew. */
	protected void afterRowReload( Gui5EnabledView view ) {
	}

	/** Called after the tree was saved, with the references that changed (old to new). */
	protected void afterSave( Map<Gui5Ref, Gui5Ref> changedRefs ) {
	}

	/** Whether "expand all" expands the entry. */
	protected boolean allowExpandAll( Gui5Ref ref ) {
		return true;
	}

	/** The children of the document in the order they are shown; this tree shows them as they are. */
	protected ValueList applyCustomOrder( Document document, ValueList all ) {
		return all;
	}

	/** Whether the expanded state the user kept is applied to the entry when loaded. */
	protected boolean beforeLoadExpanded( Gui5Ref ref ) {
		return true;
	}

	/** Called before the parents of the root documents are prepared (prepareParentNode). */
	protected void beforeLoadParentStructure() {
	}

	/** Called before the entry is saved, below its parent (null for a root). */
	protected void beforeEntrySave( Gui5EnabledView entry, Gui5EnabledView parent ) {
	}

	/** Called before the whole tree is loaded anew (reload()). */
	protected void beforeReload() {
	}

	/** Whether the tree may be saved; false stops the save. */
	protected boolean beforeSave() {
		return true;
	}

	/** Whether the expanded state of the entry is kept as the user's setting. */
	protected boolean beforeSaveExpanded( Gui5Ref ref ) {
		return true;
	}

	/**
	 * A new document for the parent's child field: of the type its AllowedDocumentType property
	 * names, else of the type given; null when there is none.
	 */
	protected Document createDocument( Document parent, String field, String type ) {
		Value allowed = parent.getProperty( field, "AllowedDocumentType" );
		if( J.notNull( allowed ) ) {
			type = allowed.stringValue();
		}
		if( type == null ) {
			return null;
		}
		try {
			return application.createDocument( type );
		} catch( DatastoreException ex ) {
			application.log( ex );
			return null;
		}
	}

	/** The entry showing the document under the reference: a plain view of it. */
	protected Gui5EnabledView createView( Document document, Gui5Ref ref ) {
		View view = new View( document );
		view.setRef( ref );
		view.setParentView( this );
		return view;
	}

	/** Called for each entry below a removed one, taken out of the tree with it. */
	protected void entryRemoved( Gui5Ref ref ) {
	}

	/** The expanded state of the entry kept while the view is open; null when none is. */
	protected Boolean getCachedExpanded( Gui5Ref ref ) {
		return null;
	}

	/** The number of the entry's children; null when the tree does not hold the entry. */
	public Integer getChildCount( Gui5Ref ref ) {
		if( !views.containsKey( ref ) ) {
			return null;
		}
		Set<StructureInfo> children = structure.get( ref );
		return children == null ? 0 : children.size();
	}

	/** The names of the fields listing the children of a document of the type; this tree has none. */
	protected List<String> getChildFields( String type ) {
		return new ArrayList<>();
	}

	/**
	 * The links of the document's child field in the order shown: the order the user kept for the
	 * document first, those not in it after, as applyCustomOrder leaves them.
	 */
	public ValueList getChildList( Document document, String field ) {
		ValueList all = new ValueList();
		if( document.has( field ) && !document.getValue( field ).isNull() ) {
			all.addAll( document.collectionValue( field ) );
		}
		String order = document == getDocument() ? null : getUserPref( document.createDocumentLink(), "order" );
		if( order != null ) {
			ValueList sorted = new ValueList();
			for( String element : order.replaceAll( "[\\[\\]\"]", "" ).split( "," ) ) {
				for( int i = 0; i < all.size(); i++ ) {
					if( String.valueOf( all.get( i ).documentLinkValue() ).equals( element.trim() ) ) {
						sorted.add( all.remove( i ) );
						break;
					}
				}
			}
			sorted.addAll( all );
			all = sorted;
		}
		return applyCustomOrder( document, all );
	}

	/** The view of the parent of the entry, of a root the document above it (prepareParentNode); null for none or an entry not in the tree. */
	public Gui5EnabledView getParentView( Gui5Ref ref ) {
		Gui5Ref parent = parents.get( ref );
		return parent == null ? parentNodes.get( ref ) : views.get( parent );
	}

	/** The reference of the entry's parent; null for a root. */
	public Gui5Ref getParentRef( Gui5Ref ref ) {
		return parents.get( ref );
	}

	/** The problems found since the tree was last saved. */
	public List<Problem> getProblems() {
		return problems;
	}

	/** The reference of the entry of the linked document: the ref prefix and the link. */
	public Gui5Ref getRef( DocumentLink link ) {
		return new Gui5Ref( refPrefix + link );
	}

	/** The reference of the entry of the document. */
	public Gui5Ref getRef( Document document ) {
		return getRef( document.createDocumentLink() );
	}

	/** The references (written as text) of the entries the user selected: the argument "Selection". */
	public ValueList getSelection( Map<String, Value> arguments ) {
		ValueList selection = new ValueList();
		Value value = arguments.get( "Selection" );
		if( value != null && !value.isNull() ) {
			selection.addAll( value.collectionValue() );
		}
		return selection;
	}

	/** The children of the entry in their order, of the roots for null; a copy, empty for none. */
	public Set<StructureInfo> getStructure( Gui5Ref ref ) {
		Set<StructureInfo> children = structure.get( ref );
		return children == null ? new LinkedHashSet<>() : new LinkedHashSet<>( children );
	}

	/** The toolbar shown above the tree; this tree's is empty. */
	protected Toolbar getToolbar() {
		return new Toolbar();
	}

	/** The kind of view the front end shows, as set; else as the view's. */
	@Override
	public String getType() {
		return type != null ? type : super.getType();
	}

	/** The user's setting of the name (after the view's prefix), for the linked document or for none; null when unset. */
	public String getUserPref( DocumentLink link, String name ) {
		UserPreferences preferences = application.getUserPreferences();
		if( link != null ) {
			return preferences.get( link, userPrefPrefix + name );
		}
		Value value = preferences.get( userPrefPrefix + name );
		return value == null || value.isNull() ? null : value.stringValue();
	}

	/** The entry of the reference; null when the tree does not hold it. */
	public Gui5EnabledView getView( Gui5Ref ref ) {
		return views.get( ref );
	}

	/** The entries of the tree, parents before their children, in the order shown. */
	public List<Gui5EnabledView> getViewList() {
		List<Gui5EnabledView> list = new ArrayList<>();
		collect( null, list );
		return list;
	}

	/** Whether the field of the view's document offers choices: it names a collection or a query. */
	public boolean hasOptions( String fieldName ) {
		return J.notNull( getDocument().getProperty( fieldName, "Collection" ) )
			|| J.notNull( getDocument().getProperty( fieldName, "Query" ) );
	}

	/** Whether entries were added, changed or removed since the tree was saved. */
	@Override
	public boolean hasUnsavedData( boolean isTopLevel ) {
		if( !removed.isEmpty() ) {
			return true;
		}
		for( Gui5EnabledView view : getViewList() ) {
			if( view.getDocument().getChangeState() != ChangeState.Saved ) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user may not change the entry: the tree does not hold it or the user may not write its document. */
	public boolean isReadOnlyNode( Gui5Ref ref ) {
		Gui5EnabledView view = views.get( ref );
		return view == null || view.getDocument().getAccess() < 2;
	}

	/** Loads the document's entries as load( document, levels ) does, two levels shown expanded. */
	protected void load( Document document ) {
		load( document, EXPANDED_LEVELS );
	}

	/**
	 * Loads the entries below the document from their documents, the levels below it shown expanded
	 * (unless the user kept another state): for the view's own document the whole tree, from the
	 * root documents; else the children of the document's entry as stored (a stored document is read
	 * anew), new entries not stored yet kept.
	 */
	protected void load( Document document, byte levels ) {
		if( document == getDocument() ) {
			views.clear();
			parents.clear();
			parentNodes.clear();
			fields.clear();
			structure.clear();
			removed.clear();
			beforeLoadParentStructure();
			for( Value value : getChildList( getDocument(), ROOT ) ) {
				Document root = document( value.documentLinkValue() );
				if( root != null ) {
					Document parentNode = prepareParentNode( root );
					Gui5Ref ref = getRef( root );
					Gui5EnabledView view = createView( root, ref );
					if( view != null ) {
						if( parentNode != null ) {
							parentNodes.put( ref, createView( parentNode, getRef( parentNode ) ) );
						}
						place( null, ref, view, ROOT, -1, levels > 0 );
						afterLoad( view );
						loadChildren( view, levels - 1 );
					}
				}
			}
		} else {
			Gui5EnabledView view = views.get( getRef( document ) );
			if( view != null ) {
				if( document.getChangeState().isPersistent() ) {
					try {
						document.reload();
					} catch( DatastoreException ex ) {
						application.log( ex );
					}
				}
				loadChildren( view, levels );
			}
		}
	}

	/** Called to let a subclass change a problem before it is recorded: it is shown on the view. */
	protected void modifyProblem( Problem problem, Gui5EnabledView view ) {
		if( problem.ref == null ) {
			problem.ref = view.getRef();
		}
	}

	/**
	 * Moves the entry from the old parent to the new one (null: the roots), to the index among its
	 * children, into the new parent's child field for its document's type.
	 */
	public void moveEntry( Gui5Ref entry, Gui5Ref oldParent, Gui5Ref newParent, int index, Reply reply ) {
		Gui5EnabledView view = views.get( entry );
		Gui5EnabledView oldParentView = oldParent == null ? null : views.get( oldParent );
		Gui5EnabledView newParentView = newParent == null ? null : views.get( newParent );
		if( view == null || newParent != null && newParentView == null ) {
			return;
		}
		String field = newParentView == null ? ROOT
			: childField( newParentView.getDocument(), view.getDocument().getType(), fields.get( entry ) );
		if( field == null ) {
			return;
		}
		int oldIndex = indexOf( oldParent, entry );
		StructureInfo info = find( oldParent, entry );
		Set<StructureInfo> oldChildren = structure.get( oldParent );
		if( oldChildren != null && info != null ) {
			oldChildren.remove( info );
		}
		place( newParent, entry, view, field, index, info == null || info.getExpanded() );
		afterRemove( view, oldParentView, true );
		if( newParentView != null ) {
			updateStructure( view, newParentView );
			afterAdd( view, newParentView, true );
			saveOrder( newParentView );
		}
		afterEntryMove( entry, oldParent, newParent, oldIndex, index );
	}

	/**
	 * Runs the command the front end sent for the view: "Save", "Reload", "Create" (argument
	 * "Field", below the entries of "Selection", of the type childType finds), "expandAll", "collapseAll", "expand" and
	 * "collapse" (argument "entry"), "moveEntry" (arguments "entry", "parent", "index"); another
	 * goes to the view's action listener.
	 */
	public void performAction( Gui5Application application, String command, Gui5Ref ref, String currentField, Map<String, Value> arguments, Reply reply ) {
		if( command.equals( "Save" ) ) {
			save();
		} else if( command.equals( "Reload" ) ) {
			reload();
		} else if( command.equals( "Create" ) ) {
			Set<Gui5EnabledView> parentViews = new LinkedHashSet<>();
			String field = arguments.get( "Field" ).stringValue();
			for( Gui5EnabledView view : addEntries( getSelection( arguments ), field, childType( field ), reply ) ) {
				parentViews.add( getParentView( view.getRef() ) );
			}
			for( Gui5EnabledView parent : parentViews ) {
				afterChildAdd( parent );
				setExpanded( parent.getRef(), true, true );
			}
		} else if( command.equals( "expandAll" ) || command.equals( "collapseAll" ) ) {
			for( Gui5EnabledView view : getViewList() ) {
				if( command.equals( "collapseAll" ) || allowExpandAll( view.getRef() ) ) {
					setExpanded( view.getRef(), command.equals( "expandAll" ), false );
				}
			}
		} else if( command.equals( "expand" ) || command.equals( "collapse" ) ) {
			setExpanded( new Gui5Ref( arguments.get( "entry" ).stringValue() ), command.equals( "expand" ), false );
		} else if( command.equals( "moveEntry" ) ) {
			Gui5Ref entry = new Gui5Ref( arguments.get( "entry" ).stringValue() );
			Value parent = arguments.get( "parent" );
			moveEntry( entry, parents.get( entry ), parent == null || parent.isNull() ? null : new Gui5Ref( parent.stringValue() ),
				arguments.get( "index" ).intValue(), reply );
		} else {
			try {
				fireAction( command );
			} catch( Exception ex ) {
				this.application.log( ex );
			}
		}
	}

	/** The document above the root document, prepared before the tree is loaded; this tree has none. */
	protected Document prepareParentNode( Document document ) {
		return null;
	}

	/** Loads the whole tree anew from the stored documents, changes not saved dropped. */
	public void reload() {
		beforeReload();
		for( Gui5EnabledView view : getViewList() ) {
			( (Gui5Application) application ).getCommitBuffer().remove( view.getRef() );
		}
		for( Document root : roots.values() ) {
			if( root.getChangeState().isPersistent() ) {
				try {
					root.reload();
				} catch( DatastoreException ex ) {
					application.log( ex );
				}
			}
		}
		load( getDocument() );
		afterReload();
	}

	/** Shows the entry's row and its children's rows anew, then calls afterEntryReload. */
	public void reload( Gui5EnabledView view ) {
		reloadRow( view );
		for( StructureInfo info : getStructure( view.getRef() ) ) {
			reloadRow( views.get( info.getRef() ) );
		}
		afterEntryReload( view );
	}

	/** Shows the row of the view anew: the stand-in sends no more than afterRowReload adds. */
	protected void reloadRow( Gui5EnabledView view ) {
		afterRowReload( view );
	}

	/** Removes the entries (references written as text) the user may change, with their children. */
	public void removeEntries( ValueList selection ) {
		for( Value value : selection ) {
			Gui5Ref ref = new Gui5Ref( value.stringValue() );
			Gui5EnabledView view = views.get( ref );
			if( view != null && !isReadOnlyNode( ref ) ) {
				removeEntry( view, getParentView( ref ) );
			}
		}
	}

	/** Takes the entry with its children from below the parent; its document is deleted when the tree is saved. */
	public void removeEntry( Gui5EnabledView view, Gui5EnabledView parent ) {
		Gui5Ref ref = view.getRef();
		Gui5Ref parentRef = parents.get( ref );
		StructureInfo info = find( parentRef, ref );
		if( info == null ) {
			return;
		}
		structure.get( parentRef ).remove( info );
		List<Gui5EnabledView> descendants = new ArrayList<>();
		collect( ref, descendants );
		views.remove( ref );
		for( Gui5EnabledView descendant : descendants ) {
			views.remove( descendant.getRef() );
		}
		removed.put( ref, new Removal( view, fields.get( ref ), descendants ) );
		for( Gui5EnabledView descendant : descendants ) {
			entryRemoved( descendant.getRef() );
		}
		afterRemove( view, parent, false );
	}

	/**
	 * Saves the tree, when beforeSave lets it: saves each entry's document not saved as it is
	 * (parents first, after beforeEntrySave), then the child fields of each entry listing its children as the tree shows
	 * them, then deletes the documents of the entries removed; entries whose reference changed with
	 * their document are kept under the new one. Answers whether it saved.
	 */
	public boolean save() {
		problems.clear();
		if( !beforeSave() ) {
			return false;
		}
		try {
			Map<Gui5Ref, Gui5Ref> changedRefs = new LinkedHashMap<>();
			for( Gui5EnabledView view : getViewList() ) {
				Gui5Ref ref = view.getRef();
				beforeEntrySave( view, getParentView( ref ) );
				if( view.getDocument().getChangeState() != ChangeState.Saved ) {
					view.getDocument().save();
				}
				Gui5Ref newRef = getRef( view.getDocument() );
				if( !newRef.equals( ref ) ) {
					changedRefs.put( ref, newRef );
					rekey( ref, newRef );
					if( view instanceof View ) {
						( (View) view ).setRef( newRef );
					}
				}
			}
			for( Gui5EnabledView view : getViewList() ) {
				saveChildFields( view );
			}
			for( Removal removal : removed.values() ) {
				if( removal.view.getDocument().getChangeState().isPersistent() ) {
					removal.view.getDocument().delete();
				}
			}
			removed.clear();
			afterSave( changedRefs );
			return true;
		} catch( DatastoreException ex ) {
			application.log( ex );
			showError( ex.getMessage() );
			return false;
		}
	}

	/** Whether the order of the document's children is kept as the user's setting when changed; not in this tree. */
	protected boolean saveOrderFor( Document document ) {
		return false;
	}

	/** The expanded state of the entry, kept while the view is open; this tree keeps none but in its structure. */
	protected void setCachedExpanded( Gui5Ref ref, boolean state ) {
	}

	/**
	 * Shows the entry's children or hides them; with parents its parents are expanded too, so the
	 * entry is seen. The state is kept as the user's setting where beforeSaveExpanded lets it.
	 */
	public void setExpanded( Gui5Ref ref, boolean expanded, boolean parents ) {
		StructureInfo info = find( this.parents.get( ref ), ref );
		if( info == null ) {
			return;
		}
		info.expanded = expanded;
		setCachedExpanded( ref, expanded );
		if( beforeSaveExpanded( ref ) ) {
			setUserPref( null, stateKey( ref ), String.valueOf( expanded ) );
		}
		if( parents && this.parents.get( ref ) != null ) {
			setExpanded( this.parents.get( ref ), true, true );
		}
	}

	/** The class of the front end's script showing the view. */
	public void setJavascriptBaseClass( String javascriptBaseClass ) {
		this.javascriptBaseClass = javascriptBaseClass;
	}

	/** Whether the front end may build the view anew (after a restart) from its reference. */
	public void setRecreatable( boolean recreatable ) {
		this.recreatable = recreatable;
	}

	/** Put before the links of the documents in the references of the entries. */
	public void setRefPrefix( String refPrefix ) {
		this.refPrefix = refPrefix;
	}

	/** The kind of view the front end shows. */
	public void setType( String type ) {
		this.type = type;
	}

	/** Keeps the user's setting of the name (after the view's prefix), for the linked document or for none. */
	public void setUserPref( DocumentLink link, String name, String value ) {
		UserPreferences preferences = application.getUserPreferences();
		if( link != null ) {
			preferences.set( link, userPrefPrefix + name, value );
		} else {
			preferences.set( userPrefPrefix + name, new Value( value ) );
		}
	}

	/** Sends the front end the view's toolbar, built anew (getToolbar). */
	public void updateToolbar( Reply reply ) {
		reply.updateToolbar( getRef(), getToolbar() );
	}

	/** Called when the entry was put below the parent, for the document to name its new parent; nothing here. */
	protected void updateStructure( Gui5EnabledView view, Gui5EnabledView parent ) {
	}

	/**
	 * The parent's child field for a document of the type: the field given if the parent's type has
	 * it, else the first allowing the type, by its AllowedDocumentType or, without one, by its name
	 * being the type's plural ("Jobs", "Processes"), as childType reads it.
	 */
	private String childField( Document parent, String type, String field ) {
		List<String> childFields = getChildFields( parent.getType() );
		if( field != null && childFields.contains( field ) ) {
			return field;
		}
		for( String childField : childFields ) {
			Value allowed = parent.getProperty( childField, "AllowedDocumentType" );
			if( J.notNull( allowed ) ? allowed.stringValue().endsWith( type ) : childField.equals( type + "s" ) || childField.equals( type + "es" ) ) {
				return childField;
			}
		}
		return null;
	}

	/**
	 * The type of the documents of the child field (for a parent whose field names none in its
	 * AllowedDocumentType property): the type of the first document a field of the name lists in
	 * the tree, else the type the host gives the field (Document.collectionType).
	 */
	private String childType( String field ) {
		for( Gui5EnabledView view : getViewList() ) {
			if( field.equals( fields.get( view.getRef() ) ) ) {
				return view.getDocument().getType();
			}
		}
		return Document.collectionType( field );
	}

	/** Adds the entries below the parent (null: the roots) to the list, parents before children. */
	private void collect( Gui5Ref parent, List<Gui5EnabledView> list ) {
		Set<StructureInfo> children = structure.get( parent );
		if( children != null ) {
			for( StructureInfo info : children ) {
				Gui5EnabledView view = views.get( info.getRef() );
				if( view != null ) {
					list.add( view );
					collect( info.getRef(), list );
				}
			}
		}
	}

	/** The document of the link: a root as given, else as stored; null when it can't be read. */
	private Document document( DocumentLink link ) {
		Document root = roots.get( String.valueOf( link ) );
		if( root != null ) {
			return root;
		}
		try {
			return application.getDocument( link );
		} catch( Exception ex ) {
			application.log( ex );
			return null;
		}
	}

	/** The place of the entry among the parent's children; null when it is not there. */
	private StructureInfo find( Gui5Ref parent, Gui5Ref ref ) {
		Set<StructureInfo> children = structure.get( parent );
		if( children != null ) {
			for( StructureInfo info : children ) {
				if( info.getRef().equals( ref ) ) {
					return info;
				}
			}
		}
		return null;
	}

	/** The index of the entry among the parent's children; -1 when it is not there. */
	private int indexOf( Gui5Ref parent, Gui5Ref ref ) {
		int index = 0;
		for( StructureInfo info : getStructure( parent ) ) {
			if( info.getRef().equals( ref ) ) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/** Loads the children of the entry anew from its document's child fields, levels of them expanded. */
	private void loadChildren( Gui5EnabledView parent, int levels ) {
		Gui5Ref parentRef = parent.getRef();
		List<Gui5EnabledView> added = new ArrayList<>();
		for( StructureInfo info : getStructure( parentRef ) ) {
			Gui5EnabledView child = views.get( info.getRef() );
			if( child != null && child.getDocument().getChangeState().notPersistent() ) {
				added.add( child );
			} else {
				List<Gui5EnabledView> dropped = new ArrayList<>();
				collect( info.getRef(), dropped );
				dropped.add( child );
				for( Gui5EnabledView view : dropped ) {
					if( view != null ) {
						views.remove( view.getRef() );
						structure.remove( view.getRef() );
					}
				}
			}
		}
		structure.remove( parentRef );
		Document document = parent.getDocument();
		for( String field : getChildFields( document.getType() ) ) {
			for( Value value : getChildList( document, field ) ) {
				Gui5Ref ref = getRef( value.documentLinkValue() );
				Document child = removed.containsKey( ref ) ? null : document( value.documentLinkValue() );
				Gui5EnabledView view = child == null ? null : createView( child, ref );
				if( view != null ) {
					place( parentRef, ref, view, field, -1, levels > 0 );
					afterLoad( view );
					loadChildren( view, levels - 1 );
				}
			}
		}
		for( Gui5EnabledView child : added ) {
			place( parentRef, child.getRef(), child, fields.get( child.getRef() ), -1, true );
		}
	}

	/** Puts the entry below the parent (null: the roots) at the index among its children (-1: last). */
	private void place( Gui5Ref parent, Gui5Ref ref, Gui5EnabledView view, String field, int index, boolean expanded ) {
		Boolean cached = getCachedExpanded( ref );
		String kept = beforeLoadExpanded( ref ) ? getUserPref( null, stateKey( ref ) ) : null;
		StructureInfo info = new StructureInfo( ref, cached != null ? cached : kept != null ? Boolean.parseBoolean( kept ) : expanded );
		List<StructureInfo> children = new ArrayList<>( getStructure( parent ) );
		children.remove( info );
		children.add( index < 0 || index > children.size() ? children.size() : index, info );
		structure.put( parent, new LinkedHashSet<>( children ) );
		views.put( ref, view );
		parents.put( ref, parent );
		fields.put( ref, field );
	}

	/** Keeps the entry under the new reference, its place and children too. */
	private void rekey( Gui5Ref ref, Gui5Ref newRef ) {
		Gui5Ref parent = parents.remove( ref );
		List<StructureInfo> siblings = new ArrayList<>( getStructure( parent ) );
		for( int i = 0; i < siblings.size(); i++ ) {
			if( siblings.get( i ).getRef().equals( ref ) ) {
				siblings.set( i, new StructureInfo( newRef, siblings.get( i ).getExpanded() ) );
			}
		}
		structure.put( parent, new LinkedHashSet<>( siblings ) );
		views.put( newRef, views.remove( ref ) );
		parents.put( newRef, parent );
		fields.put( newRef, fields.remove( ref ) );
		Set<StructureInfo> children = structure.remove( ref );
		if( children != null ) {
			structure.put( newRef, children );
			for( StructureInfo child : children ) {
				parents.put( child.getRef(), newRef );
			}
		}
	}

	/**
	 * Sets the entry's child fields to the links of its children as the tree shows them and saves
	 * its document when one differs from the document's or the stored document's (a hook may have
	 * added to the document's list in place). A child whose link back to its parent (the field named
	 * by the parent's type, as createNew sets it) names another document is moved here: it is set
	 * and saved.
	 */
	private void saveChildFields( Gui5EnabledView view ) throws DatastoreException {
		Document document = view.getDocument();
		boolean changed = false;
		for( String field : getChildFields( document.getType() ) ) {
			ValueList links = new ValueList();
			for( StructureInfo info : getStructure( view.getRef() ) ) {
				if( field.equals( fields.get( info.getRef() ) ) ) {
					Document child = views.get( info.getRef() ).getDocument();
					links.add( new Value( child.createDocumentLink() ) );
					Value back = child.has( document.getType() ) ? child.getValue( document.getType() ) : null;
					if( back != null && !back.isNull() && !new Value( document.createDocumentLink() ).equals( back ) ) {
						child.setValue( document.getType(), document.createDocumentLink() );
						child.save();
					}
				}
			}
			Document stored = application.getDefaultDatastore().contains( document.createDocumentLink() )
				? application.getDefaultDatastore().load( document.createDocumentLink() ) : document;
			for( Document version : new Document[] { document, stored } ) {
				ValueList old = version.has( field ) ? version.collectionValue( field ) : new ValueList();
				if( !String.valueOf( links ).equals( String.valueOf( old ) ) ) {
					document.setValue( field, links );
					changed = true;
				}
			}
		}
		if( changed ) {
			document.save();
		}
	}

	/** Keeps the order of the entry's children as the user's setting, where saveOrderFor lets it. */
	private void saveOrder( Gui5EnabledView view ) {
		if( saveOrderFor( view.getDocument() ) ) {
			StringBuilder order = new StringBuilder( "[" );
			for( StructureInfo info : getStructure( view.getRef() ) ) {
				order.append( order.length() > 1 ? "," : "" ).append( '"' )
					.append( views.get( info.getRef() ).getDocument().createDocumentLink() ).append( '"' );
			}
			setUserPref( view.getDocument().createDocumentLink(), "order", order.append( ']' ).toString() );
		}
	}

	/** The name of the user's setting keeping the entry's expanded state: the tree field's StateId and the entity. */
	private String stateKey( Gui5Ref ref ) {
		Value stateId = getDocument().getProperty( treeFieldName, "StateId" );
		return ( J.notNull( stateId ) ? stateId.stringValue() : treeFieldName ) + ".expanded." + ref.getEntity();
	}
}
