/*
 * Supplies XFire's annotation service factory with Jsr181WebAnnotations as its source of
 * web-service annotations.
 */
package com.soltario.xfire.annotations.jsr181;

import org.codehaus.xfire.annotations.WebAnnotations;

public class AnnotationServiceFactory extends org.codehaus.xfire.annotations.AnnotationServiceFactory {

	protected WebAnnotations getAnnotations() {
		return new Jsr181WebAnnotations();
	}
}
