package de.norvovex.projectile;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

/**
 * The settings of the client, read from its configuration document.
 */
public class ClientSettingsDocument {

	private final Document document;

	public ClientSettingsDocument( Document document ) {
		// Holds the document itself. Every getter reads it at the call, so later changes to the
		// document show at once.
		this.document = document;
	}

	/** Whether confirming the tracked times also puts the employee's travels up for checking (CheckTravelsInTimesWorkflow). */
	public boolean getCheckTravelsInTimesWorkflow() {
		// How an unset field reads is left to booleanValue.
		return document.booleanValue( "CheckTravelsInTimesWorkflow" );
	}

	/** The cost types billed on projects billing travel costs of flights. */
	public ValueList getTravelCostFlight() {
		return document.collectionValue( "TravelCostFlight" );
	}

	/** The cost types billed on projects billing travel costs of hotels. */
	public ValueList getTravelCostHotel() {
		return document.collectionValue( "TravelCostHotel" );
	}

	/** The cost types billed on projects billing travel costs of taxis. */
	public ValueList getTravelCostTaxi() {
		return document.collectionValue( "TravelCostTaxi" );
	}

	/** The cost types billed on projects billing travel costs of trains. */
	public ValueList getTravelCostTrain() {
		return document.collectionValue( "TravelCostTrain" );
	}

	/** The cost types of drives that are billed on projects billing travel costs of vehicles. */
	public ValueList getTravelCostVehicle() {
		return document.collectionValue( "TravelCostVehicle" );
	}
}
