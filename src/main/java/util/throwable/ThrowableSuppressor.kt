/*
 * Provides overridable hooks for attaching a suppressed exception and for creating a Random.
 * Suppression goes through a Throwable method found by reflection in a holder object that
 * initialises on first use. If no such method exists, the call does nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.throwable

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

open class ThrowableSuppressor {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found nothing, the safe call skips the invocation, so the exception is
        // simply not attached.
        AddSuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random = FallbackThreadLocalRandom()

    // Throwable.addSuppressed(Throwable), looked up by reflection
    private object AddSuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Picks the first public method named addSuppressed that takes exactly one Throwable
            // parameter.
            addSuppressedMethod = throwableMethods
                .firstOrNull {
                    it.name == "addSuppressed" &&
                            it.parameterTypes.singleOrNull() == Throwable::class.java
                }
        }
    }
}
