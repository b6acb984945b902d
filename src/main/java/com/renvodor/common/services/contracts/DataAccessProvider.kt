/*
 * Declares the six API data access objects that ServiceLocator.getDataAccessProvider builds around
 * one shared RequestSender and caches, so callers reach each API area through one provider.
 */
package com.renvodor.common.services.contracts

import com.renvodor.api.dataAccess.ApplicationDataAccess
import com.renvodor.api.dataAccess.DialogDataAccess
import com.renvodor.api.dataAccess.LocationDataAccess
import com.renvodor.api.dataAccess.PhotoDataAccess
import com.renvodor.api.dataAccess.UserDataAccess
import com.renvodor.api.dataAccess.UserEventsDataAccess

interface DataAccessProvider {
    val photoDataAccess: PhotoDataAccess
    val dialogDataAccess: DialogDataAccess
    val userDataAccess: UserDataAccess
    val applicationDataAccess: ApplicationDataAccess
    val locationDataAccess: LocationDataAccess
    val userEventsDataAccess: UserEventsDataAccess
}
