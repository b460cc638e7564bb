// Stand-in for the host framework (com.infodesire), which can't be had: the registry of template
// factories. load() asks every registered factory for its templates, as the host does at its start,
// and keeps them by name.
package com.infodesire.v20.document.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Templates {

	private static final List<TemplateFactory> factories = new ArrayList<>();
	private static final Map<String, DocumentTemplate> templates = new ConcurrentHashMap<>();
	private static final Map<String, DocumentTemplate> sessionTemplates = new ConcurrentHashMap<>();

	private Templates() {
	}

	/** Registers a template the application's session makes itself, e.g. for the rows of a view. */
	public static void addSessionTemplate( com.infodesire.v20.application.Application application, String datastoreName, DocumentTemplate template ) {
		sessionTemplates.put( template.getName(), template );
	}

	public static synchronized void addFactory( TemplateFactory factory ) {
		factories.add( factory );
	}

	/** The session template of the name, null when none was added. */
	public static DocumentTemplate getSessionTemplate( String name ) {
		return sessionTemplates.get( name );
	}

	/** The loaded template of the name, null when no factory made one. */
	public static DocumentTemplate getTemplate( String name ) {
		return templates.get( name );
	}

	/** The names of the loaded templates. */
	public static java.util.Set<String> getTemplateNames() {
		return new java.util.TreeSet<>( templates.keySet() );
	}

	/** The template of the name in the application's datastore; null when no factory made one. */
	public static DocumentTemplate getTemplate( com.infodesire.v20.application.Application application, String datastoreName,
		String name ) {
		return getTemplate( name );
	}

	/** Asks the registered factories for their templates. */
	public static synchronized void load() {
		for( TemplateFactory factory : new ArrayList<>( factories ) ) {
			for( DocumentTemplate template : factory.create() ) {
				templates.put( template.getName(), template );
			}
		}
	}

	/** Asks the registered factories for their templates again, as the host does when its templates changed. */
	public static void reload() {
		load();
	}
}
