/*
 * Plain constants with no fields; valueOf and ordinal follow these names and this order.
 */
package com.cytavel.bundlelibrary.util.calendarreminder.model.entity

/**
 * How adding a calendar reminder ended: SUCCESS, or the step where it stopped.
 */
enum class AddCalendarEventStatusEnum {
    SUCCESS,
    PARAMS_ERROR,
    GET_CALENDAR_ACCOUNT_FAIL,
    ADD_CALENDAR_EVENT_FAIL,
    ADD_CALENDAR_REMIND_EVENT_FAIL
}
