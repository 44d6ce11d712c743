/*
 * Builds the single ToolRegistry the app injects. Dagger supplies each of the ten tool
 * implementations, and the provider registers them one by one into a fresh registry before
 * returning it. Because the provider is scoped @Singleton, this registration runs once per
 * component, and every consumer sees the same set of tools.
 */
package com.tordabex.oni.di

import com.tordabex.oni.assistant.ToolRegistry
import com.tordabex.oni.tools.impl.AppLauncherTool
import com.tordabex.oni.tools.impl.CalendarTool
import com.tordabex.oni.tools.impl.DeviceInfoTool
import com.tordabex.oni.tools.impl.FileSearchTool
import com.tordabex.oni.tools.impl.MessageDraftTool
import com.tordabex.oni.tools.impl.ReminderTool
import com.tordabex.oni.tools.impl.RewriteTool
import com.tordabex.oni.tools.impl.SmartReplyTool
import com.tordabex.oni.tools.impl.SummarizeTool
import com.tordabex.oni.tools.impl.WhatsAppTool
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object ToolModule {

    @Provides
    @Singleton
    fun provideToolRegistry(
        reminderTool: ReminderTool,
        calendarTool: CalendarTool,
        appLauncherTool: AppLauncherTool,
        deviceInfoTool: DeviceInfoTool,
        fileSearchTool: FileSearchTool,
        messageDraftTool: MessageDraftTool,
        summarizeTool: SummarizeTool,
        rewriteTool: RewriteTool,
        smartReplyTool: SmartReplyTool,
        whatsAppTool: WhatsAppTool
    ): ToolRegistry {
        val registry = ToolRegistry()
        // To add a tool, add an injected parameter and a matching register call. A parameter
        // without a call is still constructed but never reaches the registry.
        registry.register(reminderTool)
        registry.register(calendarTool)
        registry.register(appLauncherTool)
        registry.register(deviceInfoTool)
        registry.register(fileSearchTool)
        registry.register(messageDraftTool)
        registry.register(summarizeTool)
        registry.register(rewriteTool)
        registry.register(smartReplyTool)
        registry.register(whatsAppTool)
        return registry
    }
}
