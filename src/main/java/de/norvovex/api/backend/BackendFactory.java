package de.norvovex.api.backend;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.rest.restlet.AuthenticationInfo;

import de.norvovex.api.ProjectileBackend;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;

/**
 * Creates the pooled backends: authenticates the user and opens the application the user works in.
 * An AuthenticationException passes on to the borrower.
 */
public class BackendFactory extends BaseKeyedPoolableObjectFactory<AuthenticationInfo, ProjectileBackend> {

    @Override
    public ProjectileBackend makeObject( AuthenticationInfo ai ) throws Exception {
        // The server's application serves only to authenticate and to create the user's
        // application.
        Application server = Server.getServer().getApplication();
        User user = server.getComponentOfType( DirectoryService.class ).authenticate( ai.getLogin(), ai.getPassword() );
        // Each pooled backend holds an application of its own for the authenticated user, kept
        // while it stays in the pool.
        return new ProjectileBackend( server.getComponentOfType( ApplicationFactory.class ).create( user ) );
    }
}
