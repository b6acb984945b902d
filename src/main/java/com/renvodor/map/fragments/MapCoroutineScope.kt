/*
 * Coroutine scope on the default dispatcher; start must run first to create the lateinit job,
 * which cancel later cancels along with its coroutines.
 */
package com.renvodor.map.fragments

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers

class MapCoroutineScope : CoroutineScope {
    private lateinit var job: Job
    fun start() {
        job = Job()
    }

    fun cancel() {
        job.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
}
