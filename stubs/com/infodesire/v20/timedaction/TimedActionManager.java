// Stand-in for the host framework (com.infodesire), which can't be had: runs the planned executions
// that are due. A TimedAction document is due when its NextExecution has come; after the run,
// LastExecution is set and NextExecution moves on by IntervalMinutes, or is cleared. The mails a run
// collects are kept in the outbox.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimedActionPlugins;

import java.util.ArrayList;
import java.util.List;

public class TimedActionManager {

	private final Application application;
	private final TimedActionPlugins plugins;
	private final List<CollectedMails.Mail> outbox = new ArrayList<>();

	public TimedActionManager( Application application, TimedActionPlugins plugins ) {
		this.application = application;
		this.plugins = plugins;
	}

	/** Runs the action once, at once, beside the user's work. */
	public void addTransientAction( Runnable action ) {
		Thread thread = new Thread( action, "transient action" );
		thread.setDaemon( true );
		thread.start();
	}

	/** The mails sent by the runs so far. */
	public synchronized List<CollectedMails.Mail> getOutbox() {
		return new ArrayList<>( outbox );
	}

	/** Tells of the event on the document; the stand-in holds no actions started by events, so it is logged. */
	public void performEvent( Document document, Object event ) {
		application.log( "event " + event.getClass().getSimpleName() + " on " + document.createDocumentLink() );
	}

	/** Runs every due planned execution once; returns how many ran. */
	public synchronized int runDue() throws Exception {
		Query query = new Query();
		query.setDocumentType( "TimedAction" );
		query.add( Query.exp( "NextExecution", "<=", new Value( new DateTime() ) ) );
		int count = 0;
		for( Document action : application.performQuery( query ).getDocuments() ) {
			long now = System.currentTimeMillis();
			CollectedMails mails = new CollectedMails();
			try {
				plugins.getPlugin( action.stringValue( "Option" ) ).perform( application, new PlannedAction( action ), mails );
				outbox.addAll( mails.getMails() );
			} catch( Exception ex ) {
				application.log( ex );
			}
			action.setValue( "LastExecution", new Value( new DateTime( now ) ) );
			int interval = action.intValue( "IntervalMinutes" );
			action.setValue( "NextExecution", interval > 0 ? new Value( new DateTime( now + interval * 60000L ) ) : new Value() );
			action.save();
			count++;
		}
		return count;
	}
}
