package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;

/**
 * The row of a process in the project planning tree. A process holds jobs; with a single job the
 * process row stands for that job.
 */
public class ProcessEntry extends Entry {

	public ProcessEntry( Document document, Gui5ProjectPlanning planning ) {
		super( document, planning );
	}

	/** The row of the process with the reference it is shown under. */
	public ProcessEntry( Document document, Gui5ProjectPlanning planning, Gui5Ref ref ) {
		this( document, planning );
		setRef( ref );
	}

	@Override
	public String getEndField() {
		return "EndDatePlanning";
	}

	@Override
	public String getStartField() {
		return "BeginDatePlanning";
	}

	/**
	 * A configured column the process lacks starts with the value of its single job; with several
	 * jobs a number is the sum over the jobs.
	 */
	@Override
	public void initializeSpecialField( String field, Byte type ) {
		Process process = (Process) entity;
		if ( isSingle() ) {
			// Only reached with exactly one job, so index 0 is that job.
			Document job = process.getJobs().get( 0 ).getDocument();
			// A field the job lacks is left unset here.
			if ( job.has( field ) ) {
				set( field, job.getValue( field ) );
			}
		}
		else if ( type == Value.NUMBER || type == Value.INTEGER || type == Value.DURATION || type == Value.MONEY ) {
			// With several jobs only number, integer, duration and money fields are summed; other
			// types stay unset here.
			double sum = 0;
			for ( Job job : process.getJobs() ) {
				sum += job.getDocument().doubleValue( field );
			}
			set( field, new Value( sum ) );
		}
		// The base class runs after the value from the jobs is set, in every branch.
		super.initializeSpecialField( field, type );
	}

	/** Whether the process holds exactly one job, which its row then stands for. */
	public boolean isSingle() {
		// A process without jobs is not single, so initializeSpecialField takes the summing branch
		// and gives 0 for number types.
		return ( (Process) entity ).getJobs().size() == 1;
	}

	/** A single job's planned time by period is shown on the process row. */
	@Override
	public void sendPeriods() {
		// With several jobs, or outside periodic mode, the periods are left as they are.
		if ( isSingle() && planning.isPeriodicMode() ) {
			Job job = ( (Process) entity ).getJobs().get( 0 );
			set( "periods", new Value( JobEntry.createPeriods( planning, job, getFieldValue( "start" ),
					getFieldValue( "end" ) ) ) );
		}
	}

	/** A new process number is the number of the row. */
	@Override
	protected void changed( String field, Value value, Value old ) {
		// Only a row whose non-persistent document shows a Number follows a change of the process
		// number.
		if ( "ProcessNumber".equals( field ) && getNonPersistentDocument().has( "Number" ) ) {
			set( "Number", value );
		}
	}

	@Override
	protected Entity createEntity( Document document ) {
		return new Process( document );
	}

	/** Processes are numbered by their process number. */
	@Override
	protected Value getNumber() {
		return getDocument().getValue( "ProcessNumber" );
	}
}
