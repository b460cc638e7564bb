package de.norvovex.pmkernel.cache;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Where jobs and projects hang in the project tree: the project of a job and the top project of
 * a project, kept by id once found, one cache an application. The documents are read anew.
 */
public class ProjectHierarchyCache {

	/**
	 * Weak keys; the cache holds its application only weakly too, so both can be collected.
	 */
	private static final Map<Application, ProjectHierarchyCache> INSTANCES = new WeakHashMap<>();

	private final WeakReference<Application> application;

	private final Map<String, DocumentLink> projectOfJob = new HashMap<>();

	private final Map<String, DocumentLink> topProject = new HashMap<>();

	private ProjectHierarchyCache( Application application ) {
		// A weak reference, so this cache, held as a value in INSTANCES, does not keep its own key
		// alive.
		this.application = new WeakReference<>( application );
	}

	/** The cache of the application, created on first use. */
	public static synchronized ProjectHierarchyCache getInstance( Application application ) {
		return INSTANCES.computeIfAbsent( application, ProjectHierarchyCache::new );
	}

	/** The project of the job; null for a job without one. */
	public Document getProjectOfJob( Document job ) {
		return job == null ? null : getProjectOfJob( job.getId() );
	}

	/** The project of the job of the id; null for an unknown job or one without project. */
	public synchronized Document getProjectOfJob( String jobId ) {
		// Uses containsKey rather than get, so a job without a project is kept as null and not
		// looked up again.
		if( !projectOfJob.containsKey( jobId ) ) {
			Document job = load( new DocumentLink( "Job", jobId ) );
			projectOfJob.put( jobId, job == null ? null : job.documentLinkValue( "Project" ) );
		}
		// Only the link is kept; the document is read anew on each call.
		return load( projectOfJob.get( jobId ) );
	}

	/** The top project of the project: its TopProject, else the last of its parents; itself at the top. */
	public synchronized Document getTopProject( Document project ) {
		// A null project throws NullPointerException.
		if( !topProject.containsKey( project.getId() ) ) {
			Document top = ( (DocumentBasedEntity) new ProjectDocument( project ).getTopProject() ).getDocument();
			// Kept as long as the application lives; a later move of the project in the tree is
			// not seen here.
			topProject.put( project.getId(), top.createDocumentLink() );
		}
		return load( topProject.get( project.getId() ) );
	}

	/** A document that cannot be read is logged and counts as none. */
	private Document load( DocumentLink link ) {
		Application application = this.application.get();
		// Once the application is collected, every lookup gives null.
		if( link == null || application == null ) {
			return null;
		}
		// Reads without access control, and leaves the passed link set that way.
		link.setAccessControl( false );
		try {
			return application.getDocument( link );
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
			return null;
		}
	}
}
