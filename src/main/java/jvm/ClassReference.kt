/*
 * Wraps a Java Class as a KClassRef and keeps the class itself.
 */
package jvm

import reflect.KClassRef

class ClassReference(val jClass: Class<*>) : KClassRef
