/*
 * Supplies a ToolRegistry by gathering ten tool instances, each from its own Provider, and passing
 * them in a fixed order to the ToolModule singleton's provideToolRegistry. The constructor and
 * create only store the providers, so no tool is built until get runs. get resolves all ten
 * providers and forwards them to the static provideToolRegistry, which rejects a null registry
 * before returning it. The providers have distinct types, so the fields, constructor, create, get
 * and the module call keep one shared order that the compiler checks.
 */
package com.tordabex.oni.di;

import com.tordabex.oni.assistant.ToolRegistry;
import com.tordabex.oni.tools.impl.AppLauncherTool;
import com.tordabex.oni.tools.impl.CalendarTool;
import com.tordabex.oni.tools.impl.DeviceInfoTool;
import com.tordabex.oni.tools.impl.FileSearchTool;
import com.tordabex.oni.tools.impl.MessageDraftTool;
import com.tordabex.oni.tools.impl.ReminderTool;
import com.tordabex.oni.tools.impl.RewriteTool;
import com.tordabex.oni.tools.impl.SmartReplyTool;
import com.tordabex.oni.tools.impl.SummarizeTool;
import com.tordabex.oni.tools.impl.WhatsAppTool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ToolModule_ProvideToolRegistryFactory implements Factory<ToolRegistry> {
  /**
   * Each provider is held unresolved so that its tool is only created when get is called.
   */
  private final Provider<ReminderTool> reminderToolProvider;

  private final Provider<CalendarTool> calendarToolProvider;

  private final Provider<AppLauncherTool> appLauncherToolProvider;

  private final Provider<DeviceInfoTool> deviceInfoToolProvider;

  private final Provider<FileSearchTool> fileSearchToolProvider;

  private final Provider<MessageDraftTool> messageDraftToolProvider;

  private final Provider<SummarizeTool> summarizeToolProvider;

  private final Provider<RewriteTool> rewriteToolProvider;

  private final Provider<SmartReplyTool> smartReplyToolProvider;

  private final Provider<WhatsAppTool> whatsAppToolProvider;

  /**
   * Parameters come in the same order as the fields and as provideToolRegistry's arguments; each
   * is stored as-is with no null check here.
   */
  public ToolModule_ProvideToolRegistryFactory(Provider<ReminderTool> reminderToolProvider,
      Provider<CalendarTool> calendarToolProvider,
      Provider<AppLauncherTool> appLauncherToolProvider,
      Provider<DeviceInfoTool> deviceInfoToolProvider,
      Provider<FileSearchTool> fileSearchToolProvider,
      Provider<MessageDraftTool> messageDraftToolProvider,
      Provider<SummarizeTool> summarizeToolProvider, Provider<RewriteTool> rewriteToolProvider,
      Provider<SmartReplyTool> smartReplyToolProvider, Provider<WhatsAppTool> whatsAppToolProvider) {
    this.reminderToolProvider = reminderToolProvider;
    this.calendarToolProvider = calendarToolProvider;
    this.appLauncherToolProvider = appLauncherToolProvider;
    this.deviceInfoToolProvider = deviceInfoToolProvider;
    this.fileSearchToolProvider = fileSearchToolProvider;
    this.messageDraftToolProvider = messageDraftToolProvider;
    this.summarizeToolProvider = summarizeToolProvider;
    this.rewriteToolProvider = rewriteToolProvider;
    this.smartReplyToolProvider = smartReplyToolProvider;
    this.whatsAppToolProvider = whatsAppToolProvider;
  }

  @Override
  public ToolRegistry get() {
    // Every call resolves all ten providers anew, so whether registries share tool instances
    // depends on each tool's scope; an exception from any provider stops the registry from being
    // built.
    return provideToolRegistry(reminderToolProvider.get(), calendarToolProvider.get(), appLauncherToolProvider.get(), deviceInfoToolProvider.get(), fileSearchToolProvider.get(), messageDraftToolProvider.get(), summarizeToolProvider.get(), rewriteToolProvider.get(), smartReplyToolProvider.get(), whatsAppToolProvider.get());
  }

  /**
   * Static entry point that only wraps the ten providers in a new factory, with no resolution or
   * checks at this stage.
   */
  public static ToolModule_ProvideToolRegistryFactory create(
      Provider<ReminderTool> reminderToolProvider, Provider<CalendarTool> calendarToolProvider,
      Provider<AppLauncherTool> appLauncherToolProvider,
      Provider<DeviceInfoTool> deviceInfoToolProvider,
      Provider<FileSearchTool> fileSearchToolProvider,
      Provider<MessageDraftTool> messageDraftToolProvider,
      Provider<SummarizeTool> summarizeToolProvider, Provider<RewriteTool> rewriteToolProvider,
      Provider<SmartReplyTool> smartReplyToolProvider,
      Provider<WhatsAppTool> whatsAppToolProvider) {
    return new ToolModule_ProvideToolRegistryFactory(reminderToolProvider, calendarToolProvider, appLauncherToolProvider, deviceInfoToolProvider, fileSearchToolProvider, messageDraftToolProvider, summarizeToolProvider, rewriteToolProvider, smartReplyToolProvider, whatsAppToolProvider);
  }

  /**
   * Usable without a factory instance when the ten tools are already in hand; it delegates to
   * ToolModule.INSTANCE, so the module's own wiring decides what the registry contains.
   */
  public static ToolRegistry provideToolRegistry(ReminderTool reminderTool,
      CalendarTool calendarTool, AppLauncherTool appLauncherTool, DeviceInfoTool deviceInfoTool,
      FileSearchTool fileSearchTool, MessageDraftTool messageDraftTool,
      SummarizeTool summarizeTool, RewriteTool rewriteTool, SmartReplyTool smartReplyTool,
      WhatsAppTool whatsAppTool) {
    // A null return from the module method makes checkNotNullFromProvides throw, so this path
    // never yields a null ToolRegistry.
    return Preconditions.checkNotNullFromProvides(ToolModule.INSTANCE.provideToolRegistry(reminderTool, calendarTool, appLauncherTool, deviceInfoTool, fileSearchTool, messageDraftTool, summarizeTool, rewriteTool, smartReplyTool, whatsAppTool));
  }
}
