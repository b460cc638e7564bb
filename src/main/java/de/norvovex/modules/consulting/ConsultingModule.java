package de.norvovex.modules.consulting;

/**
 * The consulting add-on module, handed out by the host as application.getModule( "Consulting" )
 * when it is installed.
 */
public class ConsultingModule {

	private final DocumentBasedConsultingConfig config;

	public ConsultingModule( DocumentBasedConsultingConfig config ) {
		this.config = config;
	}

	/**
	 * The same object as getConsultingConfig, typed as Object.
	 */
	public Object getConfig() {
		return config;
	}

	public DocumentBasedConsultingConfig getConsultingConfig() {
		return config;
	}
}
