// Stand-in for Restlet (org.restlet), which is not served: marks the method answering GET.
package org.restlet.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * No value element here, unlike Restlet.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface Get {
}
