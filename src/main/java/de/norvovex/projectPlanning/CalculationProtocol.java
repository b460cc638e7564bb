package de.norvovex.projectPlanning;

import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.simple.SimpleReport;

/**
 * What a planning run reports: its log, and with a log report a row for every step.
 */
public class CalculationProtocol {

	/**
	 * The kind of a step of the planning run, with the colour its rows are shown in (null for the
	 * default colour).
	 */
	public enum Status {
		/**
		 * Init rows keep the default colour (null).
		 */
		Init( null ),
		StartDay( "#c0c0c0" ),
		WorkTime( "#c0e0ff" ),
		FixedTime( "#ffe0a0" ),
		Tracked( "#e0c0ff" ),
		Estimation( "#ffc0c0" ),
		Plan( "#c0ffc0" ),
		NoPastPlanning( "#ffffc0" );

		private final String color;

		Status( String color ) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	private final MemoryLog log;
	/**
	 * Stays null until set; CalculateTask passes it to the gui5 planning as it stands.
	 */
	private SimpleReport logReport;

	public CalculationProtocol( MemoryLog log ) {
		this.log = log;
	}

	public MemoryLog getLog() {
		return log;
	}

	/** The report of the run's steps; null if none is kept. */
	public SimpleReport getLogReport() {
		return logReport;
	}

	public void setLogReport( SimpleReport logReport ) {
		this.logReport = logReport;
	}
}
