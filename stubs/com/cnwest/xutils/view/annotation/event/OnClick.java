/*
 * Stand-in replacement for the xUtils-2.x fork (com.cnwest.xutils), written from its callers in
 * this project. Marks a method (View) that ViewUtils.inject sets as the click listener of the
 * views of these ids.
 */
package com.cnwest.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
