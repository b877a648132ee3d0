package com.fenrivan.sdk.phone.common

import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Enumeration
import java.util.Properties

/**
 * Loads the system build.prop from the root directory once per process and answers lookups from
 * that snapshot.
 */
class BuildProperties private constructor() {
    private val properties: Properties

    /**
     * Checks if is provided in the Properties object.
     * Performs the same check as Properties, which is to say it returns true
     * if another build property is in use.
     *
     * @param key The name of the build property.
     * @return if the build property name exists.
     */
    fun containsKey(key: Any): Boolean {
        return properties.containsKey(key)
    }

    /**
     * Checks if is provided in the Properties object.
     * Performs the same check as Properties, which is to say it returns true
     * if another build property is in use.
     *
     * @param value The value of the property
     * @return if the build property value exists.
     */
    fun containsValue(value: Any): Boolean {
        return properties.containsValue(value)
    }

    /**
     * Searches for a property with the specified key in this property list.
     * If the key is not found in this property list, the default property list,
     * and its defaults, recursively, are then checked. The method returns
     * null if the property is not found.
     *
     * @param name The name of the build property for which to search.
     * @return the value in this property list with the specified key value.
     */
    fun getProperty(name: String?): String? {
        return properties.getProperty(name)
    }

    /**
     * Searches for a property with the specified key in this property list.
     * If the key is not found in this property list, the default property list,
     * and its defaults, recursively, are then checked. The method returns
     * the default value argument if the property is not found.
     *
     * @param name The name of the build property to search for.
     * @param defaultValue The default value to use if the property is not found.
     * @return the value in this property list with the specified key value.
     */
    fun getProperty(name: String?, defaultValue: String?): String? {
        return properties.getProperty(name, defaultValue)
    }

    /**
     * Returns a Set view of the mappings contained in this Properties.
     *
     * @return a Set view of the mappings contained in this Properties.
     */
    fun entrySet(): Set<Map.Entry<Any, Any>> {
        // This view, like keySet() and values(), is backed by the Properties object, so changes to
        // one show in the other.
        return properties.entries
    }

    /**
     * Returns true if this Properties contains no elements.
     *
     * @return true if this Properties contains no elements.
     */
    fun isEmpty(): Boolean {
        return properties.isEmpty()
    }

    /**
     * Returns an Enumeration of the keys contained in this Properties.
     * @return an Enumeration of the keys contained in this Properties.
     */
    fun keys(): Enumeration<*> {
        return properties.keys()
    }

    /**
     * Returns an Set of the keys contained in this Properties.
     * @return an Set of the keys contained in this Properties.
     */
    fun keySet(): MutableSet<*> {
        return properties.keys
    }

    /**
     * Returns the size of this Properties
     * @return the size of this Properties
     */
    fun size(): Int {
        return properties.size
    }

    /**
     * Returns a Collection view of the values contained in this Properties.
     * @return a Collection view of the values contained in this Properties.
     */
    fun values(): MutableCollection<*> {
        return properties.values
    }

    companion object {
        /**
         * Stays null if loading fails, so the next getInstance() call tries to read the file
         * again.
         */
        private var ourInstance: BuildProperties? = null

        /**
         * Returns a singleton of BuildProperties.
         *
         * @return a singleton of BuildProperties.
         * @throws IOException If there was an error loading the build properties
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getInstance(): BuildProperties? {
            // Not synchronized: two threads arriving together can each build and load an instance.
            if (ourInstance == null) {
                ourInstance = BuildProperties()
            }
            return ourInstance
        }
    }

    /**
     * Runs on first getInstance(); an IOException from reading build.prop leaves the constructor
     * and reaches the caller.
     */
    init {
        properties = Properties()
        FileInputStream(
            File(
                Environment.getRootDirectory(),
                "build.prop"
            )
        ).use { properties.load(it) }
    }
}
