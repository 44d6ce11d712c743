/*
 * Room database with the messages and reminders tables at schema version 1. Schema export is off,
 * and each table is reached through its own DAO method.
 */
package com.tordabex.oni.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.tordabex.oni.data.local.dao.MessageDao
import com.tordabex.oni.data.local.dao.ReminderDao
import com.tordabex.oni.data.local.entity.MessageEntity
import com.tordabex.oni.data.local.entity.ReminderEntity

@Database(entities = [MessageEntity::class, ReminderEntity::class], version = 1, exportSchema = false)
abstract class OniDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun reminderDao(): ReminderDao
}
