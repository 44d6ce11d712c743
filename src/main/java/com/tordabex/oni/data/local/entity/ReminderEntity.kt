/*
 * Room row for one reminder, keyed by a string id; the queries sort by triggerTime and filter on
 * completed.
 */
package com.tordabex.oni.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val triggerTime: Long,
    val completed: Boolean,
    val createdAt: Long
)
