// Stand-in for the host framework (com.infodesire), which can't be had: marks a public field of a plain
// object that is not written when the object is written as JSON (Pojos.createJson).
package com.infodesire.v20.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.FIELD )
public @interface Exclude {
}
