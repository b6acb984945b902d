/*
 * Maps stored integer codes to Gender constants, and fromValue throws IllegalArgumentException for
 * any unknown code.
 */
package com.renvodor.userProfile.enums

enum class Gender(val value: Int) {
    Undefined(0),
    Male(1),
    Female(2);

    companion object {
        private val map = values().associateBy(Gender::value)
        fun fromValue(value: Int) = map[value] ?: throw IllegalArgumentException("Value $value is not valid")
    }
}
