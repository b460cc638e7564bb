package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The model of the time tracker, built from the table definitions of its configuration.
 */
public class TimeTrackerModelImpl implements TimeTrackerModel {

	private final List<TableTemplate> templates = new ArrayList<TableTemplate>();
	/**
	 * Only one type per name: adding a name again replaces its type.
	 */
	private final Map<String, TTType> names = new HashMap<String, TTType>();
	private Colorization colorization;

	@Override
	public void addName( Application application, String name, TTType type ) {
		names.put( name, type );
	}

	@Override
	public void createTemplates( Application application, ValueList tables ) {
		// Rebuilt from scratch on every call, so old templates never mix with new ones.
		templates.clear();
		for( int i = 0; tables != null && i < tables.size(); i++ ) {
			DocumentLink link = tables.get( i ).documentLinkValue();
			if( link != null ) {
				// Read with access control off; a definition that fails to load is logged and
				// skipped.
				link.setAccessControl( false );
				Document definition = null;
				try {
					definition = link.getDocument();
				} catch( Exception ex ) {
					application.log( ex );
				}
				if( definition != null ) {
					templates.add( new TableTemplate( definition ) );
				}
			}
		}
		// The fallback applies also when every link failed, so after this call there is always at
		// least one table.
		if( templates.isEmpty() ) {
			// In the fallback, custom entries go with presences.
			templates.add( new TableTemplate( "Presence", TTType.PRESENCE, TTType.CUSTOM ) );
			templates.add( new TableTemplate( "Jobs", TTType.JOB ) );
		}
	}

	@Override
	public List<String> findTables( TTType type, String name ) {
		List<String> result = new ArrayList<String>();
		for( TableTemplate template : templates ) {
			if( template.holds( type, name ) ) {
				result.add( template.getName() );
			}
		}
		return result;
	}

	@Override
	public Set<TTType> getAllDefinedTypes() {
		Set<TTType> types = new HashSet<TTType>();
		for( TableTemplate template : templates ) {
			types.addAll( template.getTypes() );
		}
		return types;
	}

	@Override
	public Colorization getColorization() {
		return colorization;
	}

	@Override
	public Integer getPriorityForTimeMode( String tableName, byte timeMode ) {
		// Time mode 2 reads PriorityStart, 1 reads PriorityEnd, and any other mode reads Priority.
		String attribute = timeMode == 2 ? "PriorityStart" : timeMode == 1 ? "PriorityEnd" : "Priority";
		String priority = getTableAttribute( tableName, attribute );
		// An unset attribute gives 0; a set one is read as a number through Value.
		return Integer.valueOf( priority == null ? 0 : new Value( priority ).intValue() );
	}

	@Override
	public String getTableAttribute( String tableName, String attribute ) {
		TableTemplate template = find( tableName );
		return template == null ? null : template.getAttribute( attribute );
	}

	private TableTemplate find( String tableName ) {
		for( TableTemplate template : templates ) {
			// When names repeat, the first template of the name wins.
			if( template.getName().equals( tableName ) ) {
				return template;
			}
		}
		return null;
	}

	@Override
	public List<TableTemplate> getTemplates() {
		return templates;
	}

	@Override
	public TTType getType( String name ) {
		return names.get( name );
	}

	@Override
	public boolean isTableVisible( String tableName ) {
		TableTemplate template = find( tableName );
		return template != null && template.isVisible();
	}

	@Override
	public void setColorization( Colorization colorization ) {
		this.colorization = colorization;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder( "Tables:" );
		for( TableTemplate template : templates ) {
			result.append( ' ' ).append( template.getName() ).append( template.getTypes() );
		}
		return result.toString();
	}
}
