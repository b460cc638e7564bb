package de.norvovex.projectPlanning.gui5;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The undo history of a project planning view. The changes of one action (between start and end)
 * form one step; undo takes back the last step, redo repeats the last step taken back. While
 * suspended, or while a step is undone or redone, added events are not recorded.
 */
public class Undo {

	/**
	 * One recorded change of the view, which can be taken back and repeated.
	 */
	public abstract static class Event {

		/** Takes the change back. */
		abstract void undo();

		/** Makes the change again. */
		abstract void redo();

		/** Describes the change, for debugging. */
		abstract String debug();
	}

	private final LinkedList<List<Event>> undoSteps = new LinkedList<>();

	private final LinkedList<List<Event>> redoSteps = new LinkedList<>();

	/** The events of the running action; null outside start and end. */
	private List<Event> current;

	/** How often suspend was called without resume. */
	private int suspended = 0;

	/** True while a step is undone or redone. */
	private boolean undoing = false;

	/**
	 * Records the event in the running step; an event outside start and end is a step of its own.
	 * Ignored while suspended or while undoing or redoing.
	 */
	public void add( Event event ) {
		// Ignored events are dropped, not queued; events run by undo and redo may call add and
		// would otherwise be recorded again.
		if ( suspended > 0 || undoing ) {
			return;
		}
		if ( current != null ) {
			current.add( event );
		}
		else {
			List<Event> step = new ArrayList<>();
			step.add( event );
			// A lone event clears the redo steps like any new step.
			addStep( step );
		}
	}

	/**
	 * The recorded steps, one line per event, oldest first; null when nothing is recorded.
	 */
	public String debug() {
		if ( !hasUndo() ) {
			return null;
		}
		StringBuilder debug = new StringBuilder();
		// A copy, so adding the running step does not change the history.
		List<List<Event>> steps = new ArrayList<>( undoSteps );
		if ( current != null ) {
			steps.add( current );
		}
		for ( List<Event> step : steps ) {
			for ( Event event : step ) {
				if ( debug.length() > 0 ) {
					debug.append( "\n" );
				}
				debug.append( event.debug() );
			}
		}
		return debug.toString();
	}

	/**
	 * Ends the running step; a step with events becomes the last undo step and clears the redo
	 * steps.
	 */
	public void end() {
		List<Event> step = current;
		current = null;
		// An empty step is dropped, so an action with no change keeps the redo steps.
		if ( step != null && !step.isEmpty() ) {
			addStep( step );
		}
	}

	/** Whether there is a change to undo. */
	public boolean hasUndo() {
		return !undoSteps.isEmpty() || ( current != null && !current.isEmpty() );
	}

	/** Whether a step is being undone or redone right now. */
	public boolean isUndo() {
		return undoing;
	}

	/** Repeats the last step taken back, in its order. */
	public void redo() {
		if ( redoSteps.isEmpty() ) {
			return;
		}
		List<Event> step = redoSteps.removeLast();
		// Reset in finally so a failing event does not leave recording off; the step is then in
		// neither list.
		undoing = true;
		try {
			for ( Event event : step ) {
				event.redo();
			}
		}
		finally {
			undoing = false;
		}
		// Put back directly rather than through addStep, so the remaining redo steps survive.
		undoSteps.add( step );
	}

	/** Forgets every recorded step. */
	public void reset() {
		undoSteps.clear();
		redoSteps.clear();
		current = null;
	}

	/** Records again after suspend; a resume pairs with each suspend. */
	public void resume() {
		// Extra resume calls do nothing; the count never goes below zero.
		if ( suspended > 0 ) {
			suspended--;
		}
	}

	/** Starts the step of an action; the events added until end belong to it. */
	public void start() {
		// A step still open is closed first, so starts never nest and the events so far form their
		// own step.
		end();
		current = new ArrayList<>();
	}

	/** Stops recording until the matching resume. */
	public void suspend() {
		suspended++;
	}

	/**
	 * Takes the last step back, its events in reverse order; events that come from the steps of
	 * the running action are undone first.
	 */
	public void undo() {
		if ( current != null && !current.isEmpty() ) {
			List<Event> step = current;
			// The running action keeps recording, but its later events form a new step.
			current = new ArrayList<>();
			addStep( step );
		}
		if ( undoSteps.isEmpty() ) {
			return;
		}
		List<Event> step = undoSteps.removeLast();
		undoing = true;
		try {
			// Reverse order, so each event is undone against the state it left behind.
			for ( int i = step.size() - 1; i >= 0; i-- ) {
				step.get( i ).undo();
			}
		}
		finally {
			undoing = false;
		}
		redoSteps.add( step );
	}

	private void addStep( List<Event> step ) {
		undoSteps.add( step );
		redoSteps.clear();
	}
}
