package com.tellavio.socialfake.tikjoke.converters

import java.util.Date

/**
 * Stores dates as epoch milliseconds; a null stays null both ways.
 */
class DateConverter {
    fun longToDate(value: Long?): Date? = value?.let { Date(it) }

    fun dateToLong(date: Date?): Long? = date?.time
}
