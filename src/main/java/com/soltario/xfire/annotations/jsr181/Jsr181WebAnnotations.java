/*
 * Subclass of XFire's Jsr181WebAnnotations that adds no members of its own.
 */
package com.soltario.xfire.annotations.jsr181;

public class Jsr181WebAnnotations extends org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations {
}
