/*
 * Runtime-visible annotation whose key EventRegistrar looks up in a priority map.
 */
package com.lanvavan.lostsoul.events.handler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventMeta {
	
	String key() default "";
	
}
