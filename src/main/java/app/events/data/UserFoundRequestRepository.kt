/*
 * Wraps UserEventsDataAccess for found requests. Each suspend method passes its arguments to one
 * data-access call and returns that call's Outcome unchanged, with no caching, mapping or error
 * handling of its own. Callers must run these from a coroutine and check every Outcome for
 * failure.
 */
package app.events.data

import app.common.result.Outcome
import com.renvodor.api.dataAccess.UserEventsDataAccess
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.userEvents.dataObjects.UserFoundRequest

class UserFoundRequestRepository constructor(private val userEventsDataAccess: UserEventsDataAccess){

    suspend fun saveFoundRequest(dto: UserFoundRequestDto): Outcome<UserFoundRequest> {
        return this.userEventsDataAccess.addFoundRequest(dto);
    }

    /**
     * Returns the number of people this user has found, as reported by
     * getNumberOfPeopleFoundByUser.
     */
    suspend fun countFoundRequests(userGuid: String): Outcome<Int> {
        return this.userEventsDataAccess.getNumberOfPeopleFoundByUser(userGuid);
    }

    suspend fun countPeopleHiddenFrom(userGuid:String): Outcome<Int> {
        return this.userEventsDataAccess.getNumberOfPeopleUserHidFrom(userGuid);
    }

    suspend fun listFoundRequests(userGuid:String): Outcome<List<UserFoundRequest>> {
        return this.userEventsDataAccess.getUserEvents(userGuid);
    }

    /**
     * A failed Outcome carries no value, and callers must handle that.
     */
    suspend fun findFoundRequest(userGuid: String, requestGuid: String): Outcome<UserFoundRequest>{
        return this.userEventsDataAccess.getUserEvent(userGuid, requestGuid);
    }

    /**
     * The status is passed through as a raw Int, and no range check is made here.
     */
    suspend fun updateFoundRequestStatus(userGuid:String, requestGuid:String, status:Int) : Outcome<UserFoundRequest>{
        return this.userEventsDataAccess.updateFoundRequestStatus(userGuid, requestGuid, status);
    }

    /**
     * Delegates to didIFindUser with a single guid. A failure carries no value.
     */
    suspend fun getFoundRequest(userGuid:String): Outcome<UserFoundRequest>{
        return this.userEventsDataAccess.didIFindUser(userGuid);
    }

    /**
     * Takes no user guid, so the data-access layer decides whose pending events are counted.
     */
    suspend fun countUnansweredRequests(): Outcome<Int> {
        return this.userEventsDataAccess.getNumberOfPendingEvents();
    }
}
