/*
 * Checks BuildProperties, a singleton that loads build.prop from the system root directory. The
 * test points Environment's root at a temporary folder and clears the cached instance so
 * getInstance loads anew. The finally block restores both, so other tests see the real root and
 * load a fresh singleton.
 */
package com.fenrivan.sdk.phone.common

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class BuildPropertiesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** Reads build.prop under Environment.getRootDirectory(); a failed load is retried; a missing key is null. */
    @Test
    fun readsBuildPropFromTheRootDirectory() {
        val root = Environment.getRootDirectory()
        val dir = tmp.newFolder("system")
        setStaticField(Environment::class.java, "DIR_ANDROID_ROOT", dir)
        setStaticField(BuildProperties::class.java, "ourInstance", null)
        try {
            assertEquals(dir, Environment.getRootDirectory())
            // With no file yet, getInstance throws IOException and caches nothing, so the next
            // call tries the load again.
            assertThrows(IOException::class.java) { BuildProperties.getInstance() }
            File(dir, "build.prop").writeText("ro.product.model=Pixel 9\n")
            val props = BuildProperties.getInstance()!!
            assertEquals("Pixel 9", props.getProperty("ro.product.model"))
            assertNull(props.getProperty("ro.missing"))
            // A null default also gives null for a missing key.
            assertNull(props.getProperty("ro.missing", null))
        } finally {
            setStaticField(Environment::class.java, "DIR_ANDROID_ROOT", root)
            setStaticField(BuildProperties::class.java, "ourInstance", null)
        }
    }
}
