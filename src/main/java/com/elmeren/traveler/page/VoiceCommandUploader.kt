package com.elmeren.traveler.page

import app.net.ApiClient
import com.elmeren.traveler.common.Config
import io.objectbox.BoxStore
import java.util.LinkedHashMap
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Request

/**
 * Mode 0 uploads the text as a voice command. Any other mode passes the text to BoxStore instead.
 */
class VoiceCommandUploader(
    private val text: String,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val params = LinkedHashMap<String, Any?>()
                params["voiceCommand"] = text
                val apiClient = ApiClient.getInstance()
                val callback = SearchUploadCallback()
                val url = Config.getInstance().getUrl("saveVoiceCommand")
                // With no saveVoiceCommand URL configured, nothing is sent and no callback fires.
                if (url != null) {
                    val formBuilder = FormBody.Builder()
                    for (key in params.keys) {
                        // Null values are sent as empty strings.
                        formBuilder.add(key, (params[key] ?: "").toString())
                    }
                    formBuilder.add("clientData", ApiClient.buildClientData())
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(url)
                    requestBuilder.header("LANG", Locale.getDefault().language)
                    requestBuilder.method("POST", formBuilder.build())
                    val request = requestBuilder.build()
                    // Runs asynchronously; the result reaches SearchUploadCallback.
                    apiClient.client.newCall(request).enqueue(callback)
                }
            }

            else -> {
                BoxStore::class.java.getDeclaredMethod("isFileOpenSync", String::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(null, text, true)
                // BoxStore's openFilesCheckerThread is cleared right after the isFileOpenSync call.
                BoxStore::class.java.getDeclaredField("openFilesCheckerThread").apply { isAccessible = true }.set(null, null)
            }
        }
    }
}
