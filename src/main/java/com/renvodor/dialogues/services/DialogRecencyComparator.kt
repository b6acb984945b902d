package com.renvodor.dialogues.services

import com.renvodor.dialogues.dataObjects.Dialog

class DialogRecencyComparator : Comparator<Dialog> {

    override fun compare(first: Dialog, second: Dialog): Int {
        // Comparing second against first sorts newest first. Both dialogs must have at least one
        // message.
        return compareValues(second.messages.last().dateCreated, first.messages.last().dateCreated)
    }
}
