package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;

public class Config {

	public Config( Application application ) {
	}
}
