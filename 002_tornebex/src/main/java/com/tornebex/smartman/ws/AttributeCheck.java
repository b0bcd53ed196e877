/*
 * Field-level annotation read by reflection at runtime: required rejects null, the length bounds
 * apply to strings, the element bounds apply to object arrays, and the defaults leave each limit
 * open.
 */
package com.tornebex.smartman.ws;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation which is used to validate JAX-WS objects.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AttributeCheck {
	
	public abstract boolean required() default false;
	
	public abstract long minLength() default 0;
	
	public abstract long maxLength() default Integer.MAX_VALUE;
	
	public abstract int minElements() default 0;
	
	public abstract int maxElements() default Integer.MAX_VALUE;

}
