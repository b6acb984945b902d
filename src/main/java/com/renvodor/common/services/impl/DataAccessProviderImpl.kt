/*
 * Holds the six data access objects as plain read-only properties that implement
 * DataAccessProvider. The constructor order differs from the interface's declaration order, and
 * ServiceLocator passes the arguments positionally in this order.
 */
package com.renvodor.common.services.impl

import com.renvodor.api.dataAccess.ApplicationDataAccess
import com.renvodor.api.dataAccess.DialogDataAccess
import com.renvodor.api.dataAccess.LocationDataAccess
import com.renvodor.api.dataAccess.PhotoDataAccess
import com.renvodor.api.dataAccess.UserDataAccess
import com.renvodor.api.dataAccess.UserEventsDataAccess
import com.renvodor.common.services.contracts.DataAccessProvider

class DataAccessProviderImpl(
    override val locationDataAccess: LocationDataAccess,
    override val photoDataAccess: PhotoDataAccess,
    override val userDataAccess: UserDataAccess,
    override val userEventsDataAccess: UserEventsDataAccess,
    override val applicationDataAccess: ApplicationDataAccess,
    override val dialogDataAccess: DialogDataAccess
) : DataAccessProvider
