// Stand-in for the host's annotation marking a message bean's site id property (on the getter).
package atg.multisite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface SiteId {
  /** The site repository component path, if the id names a repository item. */
  String value() default "";
}
