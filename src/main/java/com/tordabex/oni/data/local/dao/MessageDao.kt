package com.tordabex.oni.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tordabex.oni.data.local.entity.MessageEntity

@Dao
interface MessageDao {
    /**
     * Saving a message again replaces the stored row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity)

    /**
     * The newest [limit] messages, oldest first.
     */
    @Query("SELECT * FROM (SELECT * FROM messages ORDER BY timestamp DESC LIMIT :limit) ORDER BY timestamp ASC")
    suspend fun getRecentMessages(limit: Int): List<MessageEntity>

    @Query("DELETE FROM messages")
    suspend fun deleteAll()
}
