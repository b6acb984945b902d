/*
 * One conversation's messages and partner; Serializable so DialogActivity can read it from intent
 * extras.
 */
package com.renvodor.dialogues.dataObjects

import com.renvodor.base.user.UserInfo
import com.renvodor.dialogues.viewModels.MessageViewModel
import java.io.Serializable

class Dialog : Serializable {

    var messages : MutableList<MessageViewModel> = ArrayList()
    var dialogWithUser: UserInfo? = null

}
