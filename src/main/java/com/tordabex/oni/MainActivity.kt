/*
 * Hosts the app's Compose UI, asks at start-up for the runtime permissions not yet granted, and
 * parses and logs deeplinks from incoming intents. onCreate sets an edge-to-edge window, requests
 * permissions, handles the starting intent's deeplink and then sets the content, in that order.
 * onNewIntent sends later intents down the same deeplink path. Permissions go through a launcher
 * built when the activity is constructed.
 */
package com.tordabex.oni

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.tordabex.oni.deeplink.DeeplinkHandler
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    // Permission results are read but not acted on
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.forEach { (permission, isGranted) ->
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Request permissions
        requestPermissions()

        // Handle deeplinks from intent
        handleDeeplinkIntent(intent)

        setContent {
            OniTheme {
                OniApp()
            }
        }
    }

    /**
     * Runs when a new intent reaches this existing activity instance, so its deeplink is parsed
     * just as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplinkIntent(intent)
    }

    /**
     * A null intent, or a null result from DeeplinkHandler.parse, ends the method quietly.
     * Otherwise only the action and fromNumber are logged.
     */
    private fun handleDeeplinkIntent(intent: Intent?) {
        if (intent == null) return
        val deeplink = DeeplinkHandler.parse(intent) ?: return
        Log.d("MainActivity", "Deeplink received: action=${deeplink.action}, from=${deeplink.fromNumber}")
    }

    /**
     * Collects only permissions whose check is not PERMISSION_GRANTED and asks for them all in one
     * system request.
     */
    private fun requestPermissions() {
        val permissionsToRequest = mutableListOf<String>()

        // RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
        }

        // READ_CALENDAR and WRITE_CALENDAR
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Only READ_CALENDAR is checked. If it is granted but WRITE_CALENDAR is not, neither
            // is requested.
            permissionsToRequest.add(Manifest.permission.READ_CALENDAR)
            permissionsToRequest.add(Manifest.permission.WRITE_CALENDAR)
        }

        // POST_NOTIFICATIONS (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is
            // skipped on older devices.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // READ_CONTACTS
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS)
        }

        // READ_* media permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // READ_MEDIA_IMAGES stands in as the check for all three media permissions. For
                // example, with images granted and video denied, none of the three is requested.
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES)
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO)
                permissionsToRequest.add(Manifest.permission.READ_MEDIA_AUDIO)
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        // When everything is already granted, for example on a later launch, no request is made
        // and no dialog appears.
        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        }
    }
}
