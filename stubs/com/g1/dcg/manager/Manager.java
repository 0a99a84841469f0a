// Stand-in for the host platform's marker of a service that it serves.
package com.g1.dcg.manager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Manager {
}
