/*
 * Orders messages newest first by swapping the arguments, so messages with a null dateCreated sort
 * last.
 */
package com.renvodor.dialogues.viewModels

import java.util.Comparator

class MessageDateComparator : Comparator<MessageViewModel> {

    override fun compare(o1: MessageViewModel, o2: MessageViewModel): Int {
        return compareValues(o2.dateCreated, o1.dateCreated)
    }
}
