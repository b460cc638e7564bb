package de.norvovex.project;

import com.infodesire.v20.document.Value;

/**
 * The time state of a project: the time booked on it and its balance, the estimated time of its
 * jobs not booked yet.
 */
public class Status {

  private final Value time;
  private final Value state;

  /**
   * Both numbers are wrapped once here, and the getters hand out these same Value objects on every
   * call.
   */
  public Status( double time, double state ){
    this.time = new Value( time );
    this.state = new Value( state );
  }

  /** The balance: estimated time minus booked time. */
  public Value getState(){
    return state;
  }

  /** The booked time. */
  public Value getTime(){
    return time;
  }
}
