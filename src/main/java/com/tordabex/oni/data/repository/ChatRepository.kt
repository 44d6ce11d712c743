/*
 * Converts between domain Message objects and MessageEntity rows. Saving stores the role as its
 * enum name; reading turns the names back with valueOf and parses the JSON columns.
 */
package com.tordabex.oni.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordabex.oni.data.local.dao.MessageDao
import com.tordabex.oni.data.local.entity.MessageEntity
import com.tordabex.oni.domain.model.AssistantAction
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the conversation in Room; a message's actions and metadata are stored as Gson JSON.
 */
@Singleton
class ChatRepository @Inject constructor(
    private val messageDao: MessageDao,
    private val gson: Gson
) {
    /**
     * TypeTokens keep the generic types, so Gson rebuilds a List<AssistantAction> and a
     * Map<String, String> instead of untyped lists and maps.
     */
    private val actionsType = object : TypeToken<List<AssistantAction>>() {}.type
    private val metadataType = object : TypeToken<Map<String, String>>() {}.type

    suspend fun saveMessage(message: Message) {
        messageDao.insertMessage(
            MessageEntity(
                id = message.id,
                content = message.content,
                role = message.role.name,
                timestamp = message.timestamp,
                actionsJson = gson.toJson(message.actions),
                metadataJson = gson.toJson(message.metadata)
            )
        )
    }

    suspend fun getRecentMessages(limit: Int): List<Message> {
        // Keeps the DAO's oldest-first order; MessageRole.valueOf throws if a stored role name is
        // not in the enum.
        return messageDao.getRecentMessages(limit).map { entity ->
            Message(
                id = entity.id,
                content = entity.content,
                role = MessageRole.valueOf(entity.role),
                timestamp = entity.timestamp,
                actions = gson.fromJson(entity.actionsJson, actionsType),
                metadata = gson.fromJson(entity.metadataJson, metadataType)
            )
        }
    }

    /**
     * Deletes every message row; reminders live in their own table and stay.
     */
    suspend fun clearHistory() {
        messageDao.deleteAll()
    }
}
