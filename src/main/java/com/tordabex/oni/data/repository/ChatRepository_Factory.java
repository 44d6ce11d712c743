/*
 * Builds a ChatRepository for Dagger from a MessageDao and a Gson, each taken from its own
 * Provider. The instance factory pulls both values on every get call, while create wraps providers
 * and newInstance constructs directly from values a caller already holds.
 */
package com.tordabex.oni.data.repository;

import com.tordabex.oni.data.local.dao.MessageDao;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatRepository_Factory implements Factory<ChatRepository> {
  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<Gson> gsonProvider;

  public ChatRepository_Factory(Provider<MessageDao> messageDaoProvider,
      Provider<Gson> gsonProvider) {
    this.messageDaoProvider = messageDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ChatRepository get() {
    // Both providers are asked again on each call, so whether repositories share a DAO or Gson
    // depends on how those bindings are scoped.
    return newInstance(messageDaoProvider.get(), gsonProvider.get());
  }

  public static ChatRepository_Factory create(Provider<MessageDao> messageDaoProvider,
      Provider<Gson> gsonProvider) {
    return new ChatRepository_Factory(messageDaoProvider, gsonProvider);
  }

  public static ChatRepository newInstance(MessageDao messageDao, Gson gson) {
    return new ChatRepository(messageDao, gson);
  }
}
