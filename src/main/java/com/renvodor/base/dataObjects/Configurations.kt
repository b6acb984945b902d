/*
 * Data object holding the app id, written to and read from JSON by Gson.
 */
package com.renvodor.base.dataObjects

class Configurations {
    lateinit var appId: String
}
