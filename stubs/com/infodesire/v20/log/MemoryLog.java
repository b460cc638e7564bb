// Stand-in for the host framework (com.infodesire), which can't be had: a log kept in memory.
package com.infodesire.v20.log;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.Translator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemoryLog implements Log, Iterable<LogMessage> {

	private final List<LogMessage> messages = new ArrayList<>();

	public MemoryLog() {
	}

	/** A log of the application's user. */
	public MemoryLog( com.infodesire.v20.application.Application application ) {
	}

	public void clear() {
		messages.clear();
	}

	@Override
	public void error( LocalizeableObject message ) {
		log( new LogMessage( LogLevel.ERROR, message ) );
	}

	public Iterator<LogMessage> getMessages() {
		return new ArrayList<>( messages ).iterator();
	}

	public boolean hasErrors() {
		for( LogMessage message : messages ) {
			if( message.getLevel() == LogLevel.ERROR ) {
				return true;
			}
		}
		return false;
	}

	public void info( LocalizeableObject message ) {
		log( new LogMessage( LogLevel.INFO, message ) );
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	@Override
	public Iterator<LogMessage> iterator() {
		return getMessages();
	}

	public void log( LogLevel level, LocalizeableObject message ) {
		log( new LogMessage( level, message ) );
	}

	public void log( LogMessage message ) {
		messages.add( message );
	}

	public void logAll( MemoryLog other ) {
		messages.addAll( other.messages );
	}

	/** The number of messages. */
	public int size() {
		return messages.size();
	}

	/** The messages, one a line, in the translator's language. */
	public String toString( Translator translator ) {
		StringBuilder text = new StringBuilder();
		for( LogMessage message : messages ) {
			text.append( text.length() > 0 ? "\n" : "" ).append( message.getMessage().toString( translator ) );
		}
		return text.toString();
	}

	public void warn( LocalizeableObject message ) {
		log( new LogMessage( LogLevel.WARNING, message ) );
	}
}
