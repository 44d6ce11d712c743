/*
 * Dagger module that supplies the Room database, its two DAOs and a Gson instance.
 */
package com.tordabex.oni.di

import android.content.Context
import androidx.room.Room
import com.google.gson.Gson
import com.tordabex.oni.data.local.OniDatabase
import com.tordabex.oni.data.local.dao.MessageDao
import com.tordabex.oni.data.local.dao.ReminderDao
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object AppModule {

    /** One Room database for the app, holding the chat history and the reminders. */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): OniDatabase =
        Room.databaseBuilder(context, OniDatabase::class.java, "oni_database").build()

    /**
     * Unscoped: each request asks the single database for its DAO rather than caching one here.
     */
    @Provides
    fun provideMessageDao(database: OniDatabase): MessageDao = database.messageDao()

    @Provides
    fun provideReminderDao(database: OniDatabase): ReminderDao = database.reminderDao()

    /**
     * One shared Gson serves ChatRepository's JSON conversion.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()
}
