package de.norvovex.api.backend;

import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.v20.rest.restlet.AuthenticationInfo;

import de.norvovex.api.ProjectileBackend;

/**
 * Outcome of borrowing a backend: the backend with the authentication it was borrowed under, or a
 * failure status with its message. Being a reply, a failed login is sent back as it is.
 */
public class Login extends Reply<Object> {

    private ProjectileBackend backend;
    private AuthenticationInfo athenticationInfo;

    /**
     * A successful login keeps the status Reply sets by default.
     */
    public Login( ProjectileBackend backend, AuthenticationInfo athenticationInfo ) {
        this.backend = backend;
        this.athenticationInfo = athenticationInfo;
    }

    /**
     * A failed login leaves backend and authentication info null, so callers check the status
     * before using them.
     */
    public Login( StatusCode statusCode, String message ) {
        super( statusCode, message );
    }

    /**
     * Null for a failed login.
     */
    public AuthenticationInfo getAthenticationInfo() {
        return athenticationInfo;
    }

    public ProjectileBackend getBackend() {
        return backend;
    }
}
