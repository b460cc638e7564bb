package de.norvovex.util.sapexport;

/** The outcome of an export to SAP. */
public enum SAPExportResultType {
	/** The record was written for SAP. */
	SUCCESS,
	/** An earlier export of the document still waits to be taken up. */
	LOCK,
	/** Another customer of the same name exists. */
	DUPLICATE,
	/** The record could not be written. */
	ERROR
}
