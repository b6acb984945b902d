/*
 * Captures the Configurations type so Gson can deserialize into it.
 */
package com.renvodor.base.services

import com.google.gson.reflect.TypeToken
import com.renvodor.base.dataObjects.Configurations

class ConfigurationsTypeToken : TypeToken<Configurations>()
