/*
 * Empty open generic class; a subclass of it records T in its generic superclass.
 */
package app.http.client

open class TypeHolder<T>
