/*
 * A coroutine scope on the main dispatcher whose job is made by start and cancelled by cancel;
 * start must run before coroutineContext or cancel is used, or the lateinit job throws.
 */
package com.renvodor.userEvents.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class EventsCoroutineScope : CoroutineScope{
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun start(){
        job = Job()
    }

    fun cancel(){
        job.cancel()
    }
}
