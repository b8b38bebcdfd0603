// Stand-in for the host's annotation marking a message bean property that holds a repository item id; its
// configuration names the component describing the item's repository and type.
package atg.repository.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface RepositoryItemProperty {
  String configuration();
}
