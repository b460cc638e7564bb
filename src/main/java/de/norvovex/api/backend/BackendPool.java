package de.norvovex.api.backend;

import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.v20.access.authentication.AuthenticationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.ReloadHook;
import com.infodesire.v20.application.ReloadManager;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.rest.restlet.AuthenticationInfo;

import de.norvovex.api.ProjectileBackend;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Holds a pool of ProjectileBackend instances, keyed by authentication info.
 */
public class BackendPool implements ReloadHook {

    /**
     * This shared instance and every other BackendPool built with new register with ReloadManager
     * separately, so each clears only its own pool on reload.
     */
    private static final BackendPool instance = new BackendPool();

    private GenericKeyedObjectPool<AuthenticationInfo,ProjectileBackend> pool;

    public BackendPool() {

        KeyedPoolableObjectFactory<AuthenticationInfo,ProjectileBackend>
                factory = new BackendFactory();

        GenericKeyedObjectPool.Config config = new GenericKeyedObjectPool.Config();
        pool = new GenericKeyedObjectPool<AuthenticationInfo, ProjectileBackend>(factory, config);
        ReloadManager.register(this);
    }

    public static BackendPool getInstance() {
        return instance;
    }

    /**
     * Never returns null; failures come back as a Login carrying a status code instead of a thrown
     * exception, so callers must check isError before using the backend.
     */
    public Login getBackend(
            AuthenticationInfo ai
    ) {
        try {
            ProjectileBackend backend = pool.borrowObject(ai);
            return new Login(backend, ai);

        } catch ( AuthenticationException ex ) {
            LocalizeableObject messageObject = ex.getMessageObject();
            return new Login( StatusCode.LOGIN_FAILED, messageObject == null ? null : messageObject.toString() );

        } catch ( Exception ex ) {
            BsmLogger.log(ex);
            return new Login( StatusCode.SYSTEM_ERROR, ex.getMessage() );
        }
    }

    /**
     * Does nothing for a failed Login, which has no backend, so it is always fine to call from a
     * finally block.
     */
    public void returnBackend( Login loginStatus ) {
        if ( loginStatus != null && loginStatus.getBackend() != null && loginStatus.getAthenticationInfo() != null ) {
            returnBackend( loginStatus.getAthenticationInfo(), loginStatus.getBackend() );
        }
    }

    public void returnBackend( AuthenticationInfo ai, ProjectileBackend backend ) {
        try {
            pool.returnObject( ai, backend );
        } catch ( Exception ex ) {
            BsmLogger.log(ex);
        }
    }

    /**
     * Drops idle backends only; borrowed ones are still returned to the pool later.
     */
    public void reload() {
        pool.clear();
    }

    public String getUniqueId() {
        return getClass().getSimpleName();
    }

    /**
     * Returns the maximum value for every comparison, so ordering among reload hooks does not
     * depend on this hook's identity.
     */
    @Override
    public int compareTo(ReloadHook o) {
        return Integer.MAX_VALUE;
    }
}
