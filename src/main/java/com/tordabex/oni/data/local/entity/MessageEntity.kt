package com.tordabex.oni.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored chat message; actions and metadata are kept as JSON.
 */
@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val id: String,
    val content: String,
    val role: String,
    val timestamp: Long,
    val actionsJson: String,
    val metadataJson: String
)
