/* Stand-in for Jameica's Lifecycle annotation (host program, not served by any registry): marks how long an instance made by the host lives. */
package de.willuhn.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Lifecycle {
  Type value();

  enum Type {
    /** one instance for the whole run */
    CONTEXT
  }
}
