package com.google.android.exoplayer2.source.hls

import android.util.SparseArray
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.ConnectionPoolConfig
import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Holds one object in held, and its kind depends on the constructor: an ArrayList, a Random or a
 * ConnectionPoolConfig. Each method casts held to the kind it needs, so calling it on another kind
 * throws ClassCastException.
 */
class ObjectHolder {
    @JvmField
    val held: Any

    constructor(capacity: Int) {
        held = ArrayList<Any?>(capacity)
    }

    constructor(type: Int, extra: Int) {
        held = when (type) {
            1 -> Random(System.currentTimeMillis())
            3 -> ConnectionPoolConfig(TaskRunner.INSTANCE, TimeUnit.MINUTES)
            else -> SparseArray<Any?>()
        }
    }

    constructor(timeUnit: TimeUnit) {
        held = ConnectionPoolConfig(TaskRunner.INSTANCE, timeUnit)
    }

    fun addSpread(o: Any?) {
        if (o == null) {
            return
        }
        // Null input adds nothing. Types other than array, collection, iterable or iterator throw
        // UnsupportedOperationException.
        when (o) {
            is Array<*> -> if (o.isNotEmpty()) {
                val list = held as ArrayList<Any?>
                // Grows the list once up front instead of once per element.
                list.ensureCapacity(list.size + o.size)
                Collections.addAll(list, *o)
            }
            is Collection<*> -> (held as ArrayList<Any?>).addAll(o)
            is Iterable<*> -> for (item in o) {
                (held as ArrayList<Any?>).add(item)
            }
            is Iterator<*> -> while (o.hasNext()) {
                (held as ArrayList<Any?>).add(o.next())
            }
            else -> throw UnsupportedOperationException(
                StringBuilder("Don't know how to spread ").append(o.javaClass).toString()
            )
        }
    }

    // Gaussian sample scaled by 1/3, drawn again until it lies strictly inside (-1, 1)
    fun nextFraction(): Double {
        val value = (held as Random).nextGaussian() / 3
        // With a standard deviation of 1/3, |value| >= 1 lies beyond three sigma, which is about
        // 0.27% of draws, so the recursion rarely goes deeper than one call.
        return if (value > -1 && value < 1) value else nextFraction()
    }

    // Random int in [from, to]; the gaussian variant leans towards from
    fun randomInt(from: Int, to: Int, gaussian: Boolean): Int {
        // For example, from=2 and to=5 give range=4, so offsets are 0..3. Since |nextFraction()| < 1,
        // the gaussian offset also stays below range. nextInt throws when to < from.
        val range = to - from + 1
        val offset = if (gaussian) {
            (Math.abs(nextFraction()) * range).toInt()
        } else {
            (held as Random).nextInt(range)
        }
        return offset + from
    }
}
