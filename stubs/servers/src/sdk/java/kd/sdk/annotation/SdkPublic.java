// Sample SDK of the MC stand-in: annotation that marks SDK API that is published (recommended).
package kd.sdk.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface SdkPublic {
}
