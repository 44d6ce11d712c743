/*
 * Wraps the reminder DAO so callers work with ids and plain fields. It builds new entities with
 * generated ids and timestamps, and turns an id-based delete into the entity-based call the DAO
 * takes.
 */
package com.tordabex.oni.data.repository

import com.tordabex.oni.data.local.dao.ReminderDao
import com.tordabex.oni.data.local.entity.ReminderEntity
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ReminderRepository @Inject constructor(
    private val reminderDao: ReminderDao
) {
    fun getActiveReminders(): Flow<List<ReminderEntity>> {
        return reminderDao.getActiveReminders()
    }

    suspend fun getReminderById(id: String): ReminderEntity? = reminderDao.getReminderById(id)

    suspend fun getAllReminders(): List<ReminderEntity> {
        return reminderDao.getAllReminders()
    }

    suspend fun createReminder(
        title: String,
        description: String,
        triggerTime: Long
    ): ReminderEntity {
        // Each new reminder gets a random UUID string id, starts not completed, and records its
        // creation time in epoch milliseconds.
        val reminder = ReminderEntity(
            id = UUID.randomUUID().toString(),
            title = title,
            description = description,
            triggerTime = triggerTime,
            completed = false,
            createdAt = System.currentTimeMillis()
        )
        reminderDao.insertReminder(reminder)
        // Returns the same object that was inserted, so callers get the generated id without a
        // second lookup.
        return reminder
    }

    suspend fun completeReminder(id: String) {
        // Use markCompleted to update the completed flag by id
        reminderDao.markCompleted(id)
    }

    suspend fun deleteReminder(id: String) {
        // DAO uses entity-based delete; fetch entity first
        val reminder = reminderDao.getReminderById(id)
        // An id with no stored reminder is skipped silently rather than failing.
        if (reminder != null) {
            reminderDao.deleteReminder(reminder)
        }
    }

    suspend fun updateReminder(reminder: ReminderEntity) {
        reminderDao.updateReminder(reminder)
    }
}
