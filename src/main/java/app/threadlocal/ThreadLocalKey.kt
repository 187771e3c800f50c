/*
 * Key that equals another exactly when both wrap the same ThreadLocal instance.
 */
package app.threadlocal

import app.coroutine.ElementKey

data class ThreadLocalKey(val threadLocal: ThreadLocal<*>) : ElementKey
