package com.renvodor.dialogues.services

import com.renvodor.dialogues.dataObjects.Dialog

class DialogRecencyComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int {
        // Comparing second against first sorts newest first. Both arguments must be Dialogs with
        // at least one message.
        return compareValues((second as Dialog).messages.last().dateCreated, (first as Dialog).messages.last().dateCreated)
    }
}
