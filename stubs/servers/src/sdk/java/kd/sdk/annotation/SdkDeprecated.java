// Sample SDK of the MC stand-in: annotation that the SDK's deprecation mark.
package kd.sdk.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface SdkDeprecated {
}
