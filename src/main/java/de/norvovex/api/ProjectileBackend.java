package de.norvovex.api;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.Translator;

import de.norvovex.projectile.Projectile;

/**
 * The backend a REST call of one authenticated user works on: that user's application.
 */
public class ProjectileBackend {

    private final Application application;

    public ProjectileBackend( Application application ) {
        this.application = application;
    }

    public Projectile getProjectile() {
        // Answers the central component of the user's own application, not of the server's.
        return application.getComponentOfType( Projectile.class );
    }

    /**
     * Replies are translated in the language of the user's application.
     */
    public Translator getTranslator() {
        // The application itself serves as the translator, so replies follow the user's language.
        return application;
    }
}
