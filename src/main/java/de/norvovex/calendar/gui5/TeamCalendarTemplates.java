package de.norvovex.calendar.gui5;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ComponentApplication;
import com.infodesire.v20.datastore.DatastoreConfiguration;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.datastore.impl.SnapshotDatastoreConfiguration;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.multiclient.impl.AllClients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TeamCalendarTemplates extends TemplateFactory
{


	private static TeamCalendarTemplates instance;

	private static SnapshotDatastoreConfiguration config;

	private Application application;


	private TeamCalendarTemplates()
	{
		super( "TeamCalendar" );
		Templates.addFactory( this );
	}


	@Override
	public Collection<DocumentTemplate> create()
	{
		Collection<DocumentTemplate> templates = new ArrayList<>();

		// ******************** Entries ********************

		// create Entry template from scratch
		Document document = new Document( (Application)null);
		document.setType( "Entry" );
		document.setProperty( "DefaultView",
			new Value( "java:" +TeamCalendarEntryViewCreator.class.getName()));

		document.addValue( "Id", new Value( (byte)0 ));
		document.addValue( "Link",
			new Value( (byte)8 ), true);
		document.addValue( "Config", new Value( (byte)8 ), true);

		document.addValue( "Type", new Value( (byte)0 ));
		document.setProperty( "Type", "Collection",
			new Value( "TeamCalendarAvailableTypes" ));
		document.setProperty( "Type", "OnChange",
			"actionEvent:OnChange_Type" );
		document.setProperty( "Type", "CaptionsCategory", "Document" );

		document.addValue( "Start", new Value( (byte)5 ));
		document.addValue( "End", new Value( (byte)5 ));
		document.addValue( "User", new Value( (byte)7 ));
		document.setProperty( "User", "AllowedDocumentType",
			new Value( "Default.Employee"));
		document.setProperty( "User", "ShowNew", new Value( false ));
		document.setProperty( "User", "ShowCut", new Value( false ));
		document.setProperty( "User", "ShowReport", new Value( false ));

		document.addValue( "Title", new Value( (byte)0 ));
		document.addValue( "Text", new Value( (byte)0 ));

		document.addValue( "HideTime", new Value( (byte)3 ));
		document.addValue( "Color", new Value( (byte)0 ));
		document.addValue( "Check", new Value( (byte)3 ));
		document.addValue( "IconUrl", new Value( (byte)0 ));
		document.addValue( "Moveable", new Value( (byte)3 ));
		document.addValue( "Navigateable", new Value( (byte)3 ));

		document.addValue( "Plannings", new Value( (byte)7 ));

		// ******************** Calculation data
		document.addValue( "Planned", new Value( (byte)2 ));
		document.addValue( "Estimated", new Value( (byte)2 ));
		document.addValue( "Timestamp", new Value( (byte)1 ));

		// ******************** Add type-specific values into Entry-document
		// based on configuration entries
		Query query = Query.create( false, "TeamCalendar2Type" );
		query.setDatastore( "Clients" );
		query.setClientAccess( AllClients.ALL_CLIENTS );
		// Distinct, because several configurations may repeat the same type and field mapping.
		query.setDistinct( true );

		// Load these columns together with the query so the loop below can read them without
		// further lookups.
		SQLDatastore.earlyLoad( query, "Type" );
		SQLDatastore.earlyLoad( query, "Start" );
		SQLDatastore.earlyLoad( query, "End" );
		SQLDatastore.earlyLoad( query, "User" );

		// Runs as component application "0" across all clients, so configurations of every client
		// feed one shared Entry template.
		CollectionDocument result = getApplication().perform( query );
		for( Document typeConfig : result )
		{
			String type = typeConfig.stringValue( "Type" );

			List<String> abstractFields = new ArrayList<>();
			abstractFields.add(
				typeConfig.stringValue( "Start" ));
			abstractFields.add(
				typeConfig.stringValue( "End" ));
			abstractFields.add(
				typeConfig.stringValue( "User" ));

			// Rows with an empty Type are ignored; the field names for Start, End and User are
			// still collected but unused.
			if( J.notEmpty( type ))
			{
				DocumentTemplate template =
					getApplication().getTemplate( type );
				if( template != null )
				{
					// is this the default type?
					if(
						J.notNull(
							template.getProperty(
								"DefaultTypeTeamCalendar" ))
						&&
						template.getProperty(
							"DefaultTypeTeamCalendar" ).booleanValue())
					{
						// If several types carry this flag, the last one in the query result
						// becomes the default Type value.
						document.setValue( "Type", template.getType() );
					}

					// transfer fields only if not already there
					for( int i = 0; i < template.size(); i++ )
					{
						DocumentField field = template.getField( i );
						String fieldName = field.getName();
						// Transferred fields are prefixed with their type, e.g. type "Meeting" and
						// field "Room" give "Meeting_Room", so equal names from different types do
						// not clash.
						String entryFieldName = type + "_" + fieldName;
						boolean showInTeamCalendar =
							field.getProperty( "ShowInTeamCalendar",
								new Value( false )).booleanValue();
						// The first type to define a prefixed name wins; later duplicates are
						// skipped, and the fields mapped to Start, End and User are left out
						// because the Entry has its own values for them.
						if(
							! document.has( entryFieldName ) &&
							! abstractFields.contains( fieldName ) &&
							(field.isRequired() || showInTeamCalendar )) // only transfer required or shown fields
						{
							document.addValue( entryFieldName,
								field.getType() );

							Value property = field.getProperty( "ShowInTeamCalendar" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "ShowInTeamCalendar", property );
							}
							property = field.getProperty( "Caption" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "Caption", property );
							}
							else
							{
								// Without a Caption property, the plain field name without the
								// type prefix becomes the caption.
								document.setProperty( entryFieldName, "Caption", fieldName );
							}
							property = field.getProperty( "CaptionsCategory" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "CaptionsCategory", property );
							}
							property = field.getProperty( "Size" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "Size", property );
							}
							property = field.getProperty( "Query" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "Query",
									property.stringValue());
							}
							property = field.getProperty( "Collection" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "Collection",
									property.stringValue());
							}

							property = field.getProperty( "OnConfirm" );
							if( property != null )
							{
								document.setProperty( entryFieldName, "OnConfirm",
									property.stringValue());
							}
						}
					}
				}
				else
				{
					getApplication().log(
						"could not find template '" +
						type +
						"' defined in " +
						typeConfig );
				}
			}
		}

		DocumentTemplate template =
			new DocumentBasedTemplate(
				document,
				"TeamCalendar",
				false );
		templates.add( template );

		return templates;
	}


	private Application getApplication()
	{
		if( application == null )
		{
			// Created lazily on first use and then reused for every later call.
			application = new ComponentApplication( "0" );
		}
		return application;
	}


	public static TemplateFactory getInstance()
	{
		if( instance == null )
		{
			// Lazy singleton without synchronization; construction also registers the factory with
			// Templates, so building it more than once would register duplicates.
			instance = new TeamCalendarTemplates();
		}
		return instance;
	}


	public static DatastoreConfiguration getDatastoreConfig()
	{
		if( config == null )
		{
			// Built once and shared by every caller of this method.
			config = new SnapshotDatastoreConfiguration();
			config.setName( "TeamCalendar" );
			config.setDocumentActions( "templates.teamcalendar" );
		}

		return config;
	}
}
