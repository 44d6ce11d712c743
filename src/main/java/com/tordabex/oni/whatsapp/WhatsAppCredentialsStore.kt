/*
 * Keeps the access token, phone number id and business phone in a private SharedPreferences file,
 * with nothing cached in fields. Each getter reads the file again, so WhatsAppApiClient sees a
 * saved value on its next request, and each setter commits at once.
 */
package com.tordabex.oni.whatsapp

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * WhatsApp Cloud API credentials, kept in a private SharedPreferences file.
 */
@Singleton
class WhatsAppCredentialsStore @Inject constructor(
    @ApplicationContext context: Context
) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Getters never return null: an unset key gives an empty string.
     */
    fun getAccessToken(): String = prefs.getString(KEY_ACCESS_TOKEN, "") ?: ""

    fun getPhoneNumberId(): String = prefs.getString(KEY_PHONE_NUMBER_ID, "") ?: ""

    fun getBusinessPhone(): String = prefs.getString(KEY_BUSINESS_PHONE, "") ?: ""

    fun setAccessToken(token: String) {
        // commit writes before returning; its boolean result is not checked.
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).commit()
    }

    fun setPhoneNumberId(id: String) {
        prefs.edit().putString(KEY_PHONE_NUMBER_ID, id).commit()
    }

    fun setBusinessPhone(phone: String) {
        prefs.edit().putString(KEY_BUSINESS_PHONE, phone).commit()
    }

    /**
     * The business phone is not needed here, and a token of only spaces counts as unset.
     */
    fun isConfigured(): Boolean =
        getAccessToken().isNotBlank() && getPhoneNumberId().isNotBlank()

    fun clearAll() {
        // Removes all three keys, so isConfigured is false afterwards.
        prefs.edit().clear().commit()
    }

    companion object {
        private const val PREFS_NAME = "whatsapp_credentials"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_PHONE_NUMBER_ID = "phone_number_id"
        private const val KEY_BUSINESS_PHONE = "business_phone"
    }
}
