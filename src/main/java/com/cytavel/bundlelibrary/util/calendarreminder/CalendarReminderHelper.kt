/*
 * Writes reminder events into the device calendar through the Calendar content provider, and finds
 * or deletes them again. Both add methods first call getCalendarId, which finds or creates a
 * calendar keyed by ACCOUNT_NAME and ACCOUNT_TYPE. They then insert an event row and a reminder
 * row tied to the new event id. The status variant also adds a daily recurrence that ends at the
 * value from formatUntilDate. Times arrive as epoch seconds and are multiplied by 1000 before they
 * reach the provider, while deleteEventsByTitle and hasCalendarEvent scan every event row the
 * provider returns.
 */
package com.cytavel.bundlelibrary.util.calendarreminder

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.cytavel.bundlelibrary.util.calendarreminder.model.entity.AddCalendarEventStatusEnum
import com.cytavel.publicbundle.logger.AppLogger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Keeps no mutable state: each add repeats the calendar lookup against the provider, and the
 * constants below are the only values the methods share.
 */
object CalendarReminderHelper {

    private const val CALENDARS_URI = "content://com.android.calendar/calendars"

    private const val EVENTS_URI = "content://com.android.calendar/events"

    private const val REMINDERS_URI = "content://com.android.calendar/reminders"

    private const val CALENDAR_NAME = "示例"//日历名称

    /**
     * ACCOUNT_NAME and ACCOUNT_TYPE both tag the calendar that insertCalendarAccount creates and
     * filter queryCalendarId, so changing either one leaves the existing calendar unfound and a
     * new one is inserted on the next add.
     */
    private const val ACCOUNT_NAME = "ExampleCalendarAccount"//账户

    private const val ACCOUNT_TYPE = "example.calendar" // 账户类型

    private const val CALENDAR_DISPLAY_NAME = "示例日历"//日历显示名称

    // 先查询已有日历，没有则注册账户后再查询
    private fun getCalendarId(context: Context): Int {
        // Reuses the calendar this object registers; only when none exists is an account inserted
        // and the query repeated.
        var id = queryCalendarId(context)
        if (id < 0) {
            // insertCalendarAccount returns -1 when the provider gives back no URI; otherwise the
            // repeat query filters on the same account values the insert just wrote, so it can see
            // the new calendar.
            id = if (insertCalendarAccount(context) >= 0L) queryCalendarId(context) else -1
        }
        return id
    }

    /**
     * 打印各日历的账户信息，返回第一个日历的 id
     */
    private fun queryCalendarId(context: Context): Int {
        val uri = Uri.parse(CALENDARS_URI)
        val cursor = context.contentResolver.query(uri, null,
                "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
                arrayOf(ACCOUNT_NAME, ACCOUNT_TYPE), null)

        // use closes the cursor on every exit, including the return from inside the block; a null
        // cursor falls through to -1.
        cursor?.use {
            val count = it.count
            while (it.moveToNext()) {
                AppLogger.log("calendar","CALENDAR_DISPLAY_NAME：" + it.getString(it.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)))
                AppLogger.log("calendar","NAME：" + it.getString(it.getColumnIndex(CalendarContract.Calendars.NAME)))
                AppLogger.log("calendar","ACCOUNT_NAME：" + it.getString(it.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)))
                AppLogger.log("calendar","ACCOUNT_TYPE：" + it.getString(it.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)))
            }
            if (count > 0) {
                // The logging loop leaves the cursor past the last row, so it must be moved back
                // before _ID is read; with several matching calendars, the first row returned
                // wins.
                it.moveToFirst()
                // Only rows of this object's account qualify; the query filters on the account
                // constants.
                return it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID))
            }
        }
        return -1
    }

    /**
     * 负责到日历提供者中注册一个日历账户，这个方法返回的是日历账户对应的ID
     */
    private fun insertCalendarAccount(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, CALENDAR_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        }
        var uri = Uri.parse(CALENDARS_URI)
        //使用上文定义的账户对象
        uri = uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build()
        val result = context.contentResolver.insert(uri, value)

        return if (result == null) -1 else ContentUris.parseId(result)
    }

    /**
     * 添加日历事件   不带日历事件状态返回
     *  @param title  标题
     *  @param description 描述
     *  @param eventStartMills 事件开始 时间  单位秒
     *  @param eventFinishMills 事件结束  时间  单位秒
     *  @param beforeTime  提前提醒的时间    单位分钟
     */
    fun addCalendarEvent(context: Context?, title: String?, description: String?, eventStartMills: Long, eventFinishMills: Long = 0, beforeTime: Int): Boolean {
        // A null context returns false without touching the provider; getCalendarId may create the
        // calendar as a side effect.
        context?.let {
            val calId = getCalendarId(it)
            if (calId < 0) {
                return false
            }

            // Inputs are epoch seconds, and the Calendar round trip gives back the same
            // millisecond value, so passing milliseconds here would multiply them again and push
            // the event far ahead.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = eventStartMills * 1000 // 这里时间需要转化为ms

            val start = calendar.time.time
            // A finish earlier than the start, including the default 0, becomes start plus 10
            // minutes: a start of 1,000 s gives DTSTART 1,000,000 ms and DTEND 1,600,000 ms. Equal
            // start and finish give a zero-length event.
            if(eventFinishMills < eventStartMills) {
                calendar.timeInMillis = start + 10 * 60 * 1000 // 结束时间为开始时间10分钟后
            } else {
                calendar.timeInMillis = eventFinishMills * 1000
            }
            val end = calendar.time.time

            val event = ContentValues().apply {
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.CALENDAR_ID, calId)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, end)
                put(CalendarContract.Events.HAS_ALARM, 1)//设置事件提醒
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)//时区
            }

            // A null insert result returns false before any reminder is written.
            val newEvent = it.contentResolver.insert(Uri.parse(EVENTS_URI), event)
                    ?: return false //添加事件
            val eventId = ContentUris.parseId(newEvent)

            //事件提醒的设定
            val values = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                // 提前beforeTime分钟有提醒
                put(CalendarContract.Reminders.MINUTES, beforeTime)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }

            // A failed reminder insert still leaves the event row written above in place, so false
            // does not mean the calendar is unchanged.
            val uri = it.contentResolver.insert(Uri.parse(REMINDERS_URI), values) ?: return false //添加事件提醒

            return true
        }
        return false
    }

    /**
     * 添加日历事件   带日历事件状态返回
     *  @param title  标题
     *  @param description 描述
     *  @param eventStartMills 事件开始 时间  单位秒
     *  @param eventFinishMills 事件结束  时间  单位秒
     *  @param beforeTime  提前提醒的时间    单位分钟
     */
    fun addCalendarEventWithStatus(context: Context?, title: String?, description: String?, eventStartMills: Long, eventFinishMills: Long = 0, beforeTime: Int): AddCalendarEventStatusEnum {
        // Same steps as addCalendarEvent, but each stage reports its own failure in order: no
        // calendar, then the event insert, then the reminder insert; a null context gives
        // PARAMS_ERROR.
        context?.let {
            val calId = getCalendarId(it)
            if (calId < 0) {
                return AddCalendarEventStatusEnum.GET_CALENDAR_ACCOUNT_FAIL
            }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = eventStartMills * 1000 // 这里时间需要转化为ms

            val start = calendar.time.time
            if(eventFinishMills < eventStartMills) {
                calendar.timeInMillis = start + 10 * 60 * 1000 // 结束时间为开始时间10分钟后
            } else {
                calendar.timeInMillis = eventFinishMills * 1000
            }
            val end = calendar.time.time

            val event = ContentValues().apply {
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.CALENDAR_ID, calId)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, end)
                put(CalendarContract.Events.HAS_ALARM, 1)//设置事件提醒
                //设置重复规则
                val untilDate = if (eventFinishMills < eventStartMills) "" else formatUntilDate(eventFinishMills)
                if(untilDate.isNotBlank()) {
                    put(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=$untilDate;WKST=SU")
                }
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)//时区
            }

            val newEvent = it.contentResolver.insert(Uri.parse(EVENTS_URI), event)
                    ?: return AddCalendarEventStatusEnum.ADD_CALENDAR_EVENT_FAIL  //添加事件
            val eventId = ContentUris.parseId(newEvent)

            //事件提醒的设定
            val values = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                // 提前beforeTime分钟有提醒
                put(CalendarContract.Reminders.MINUTES, beforeTime)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }

            // This status is returned after the event row exists, so the caller is left with an
            // event that has HAS_ALARM set but no reminder row.
            val uri = it.contentResolver.insert(Uri.parse(REMINDERS_URI), values)
                    ?: return AddCalendarEventStatusEnum.ADD_CALENDAR_REMIND_EVENT_FAIL //添加事件提醒

            return AddCalendarEventStatusEnum.SUCCESS
        }

        return AddCalendarEventStatusEnum.PARAMS_ERROR
    }

    /**
     * Turns epoch seconds into the compact form yyyyMMddTHHmmss by removing dashes and colons and
     * replacing the space with T. SimpleDateFormat uses the device's default time zone, so the
     * result is local time with no trailing Z. Any exception gives an empty string.
     */
    fun formatUntilDate(timeStamp: Long): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val msTimestamp = timeStamp * 1000
            val sd = sdf.format(Date(msTimestamp))
            return sd.replace("-", "").replace(" ", "T").replace(":", "")
        } catch (e: Exception) {
            return ""
        }
    }

    fun deleteEventsByTitle(context: Context?, title: String): Boolean {
        context?.let {
            // No selection is passed, so every event row the provider returns is read, across all
            // calendars and not just the one this object creates.
            val eventCursor = context.contentResolver.query(Uri.parse(EVENTS_URI),null,null,null,null)
            eventCursor?.use {
                try {
                    if (eventCursor.count > 0) {
                        //遍历所有事件，找到title跟需要查询的title一样的项
                        eventCursor.moveToFirst()
                        while (!eventCursor.isAfterLast) {
                            val eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE))
                            // An empty title never matches, so the loop runs out and the method
                            // ends with false.
                            if(!TextUtils.isEmpty(title) && title == eventTitle) {
                                val id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID))//取得id
                                val deleteUri = ContentUris.withAppendedId(Uri.parse(EVENTS_URI), id.toLong())
                                // Returns on the first match, so one call removes at most one
                                // event, even when several events share the title.
                                val rows = context.contentResolver.delete(deleteUri, null, null)
                                if (rows == -1) {//事件删除失败
                                    return false
                                } else {//事件删除成功
                                    return true
                                }
                            }
                            eventCursor.moveToNext()
                        }
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    // Any exception while reading or deleting is printed and reported as false.
                    e.printStackTrace()
                    return false
                }
            }
        }
        return false
    }

    fun hasCalendarEvent(context: Context?, title: String?, description: String?, eventStartSeconds: Long, eventFinishSeconds: Long): Boolean {
        // Stored DTSTART and DTEND are in milliseconds, so the inputs are converted once before
        // the scan.
        val eventStartMills = eventStartSeconds * 1000  // 事件开始时间（以毫秒为单位）
        val eventFinishMills = eventFinishSeconds * 1000  // 事件结束时间（以毫秒为单位）
        context?.let {
            val eventCursor = context.contentResolver.query(Uri.parse(EVENTS_URI),null,null,null,null)
            eventCursor?.use {
                try {
                    if (eventCursor.count > 0) {
                        //遍历所有事件，找到标题、描述和起止时间都一致的项
                        while (eventCursor.moveToNext()) {
                            val eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE))
                            val eventDescription = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION))
                            // A row with a null DTEND, such as a recurring event, gives a null end
                            // and simply does not match.
                            val eventStart = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART)).toLong()
                            val eventEnd = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DTEND))?.toLong()
                            // A null title or description never matches, and times must match
                            // exactly: 1,000 s matches only a stored DTSTART of 1,000,000.
                            if(title != null && title == eventTitle
                                    && description != null && description == eventDescription
                                    && eventStartMills == eventStart
                                    && eventFinishMills == eventEnd) {
                                return true
                            }
                        }
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    return false
                }
            }
        }
        return false
    }
}
