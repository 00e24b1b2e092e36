/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Marks a field that ViewUtils.inject fills with the view of this id.
 */
package com.cnwest.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
