package de.norvovex.controlling.drill.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillInstance;
import com.infodesire.v20.document.Document;

import de.norvovex.controlling.drill.ProjectileDrillDimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Project states (the Active value of a project) as values of the drill-down.
 */
public class ProjectStates extends DrillValues {

  private final Set<String> states = new LinkedHashSet<>();

  /** The states all projects are in. */
  public ProjectStates( Application application ) {
    // Loads all projects just to collect the states they are in.
    this( new Projects( application ) );
  }

  /** The states given. */
  public ProjectStates( Collection values ) {
    super( ProjectileDrillDimension.PROJECT_STATE );
    for ( Object value : values ) {
      // Every state is stored as String.valueOf of the value, so a null value becomes the text
      // "null".
      states.add( String.valueOf( value ) );
    }
  }

  /** The states the projects are in. */
  public ProjectStates( Projects projects ) {
    // Passes through the Collection constructor, so the collected states are converted by
    // String.valueOf as well.
    this( statesOf( projects ) );
  }

  private static Set<String> statesOf( Projects projects ) {
    Set<String> states = new LinkedHashSet<>();
    for ( Document project : projects.getDocuments() ) {
      states.add( project.stringValue( "Active" ) );
    }
    return states;
  }

  @Override
  public boolean admits( Document project ) {
    // The project's Active text must equal a stored state exactly.
    return states.contains( project.stringValue( "Active" ) );
  }

  @Override
  public Collection getInstances() {
    // New State objects are built on every call.
    List<State> instances = new ArrayList<>();
    for ( String state : states ) {
      instances.add( new State( state ) );
    }
    return instances;
  }

  /** One state as a value of the dimension. */
  class State implements DrillInstance, Comparable<State> {

    private final String state;

    State( String state ) {
      this.state = state;
    }

    @Override
    public int compareTo( State other ) {
      // The state is never null here, since every stored state came from String.valueOf.
      return state.compareTo( other.state );
    }

    @Override
    public DrillDimension getDimension() {
      return ProjectStates.this.getDimension();
    }

    @Override
    public Object getValue() {
      return state;
    }

    @Override
    public String toString() {
      return state;
    }
  }
}
