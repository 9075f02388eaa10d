package `fun`.harshit.keelflow.ui

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import stubs.device.Device

/** Performs each of [steps]; fails on the first one the device could not do ("no … on screen"). */
fun Device.go(vararg steps: String) = steps.forEach { s -> perform(s).let { assertFalse("$s: $it", it.startsWith("no ")) } }

/** Each of [t] shows on screen, or with [all] anywhere a scroll reaches (a text may be part of a row's). */
fun Device.seen(vararg t: String, all: Boolean = false) = texts(all).let { s -> assertTrue(s.toString(), t.all { x -> s.any { it.contains(x) } }) }
