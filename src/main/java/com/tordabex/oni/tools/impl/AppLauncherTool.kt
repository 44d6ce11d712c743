package com.tordabex.oni.tools.impl

import android.app.Application
import android.content.Intent
import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject

/**
 * Opens an installed app by the label shown in the launcher.
 */
class AppLauncherTool @Inject constructor(
    private val context: Application
) : Tool {

    override val name: String = "open_app"

    override val description: String = "Open an installed app by its name"

    override val parameterSchema: Map<String, ParameterInfo> = mapOf(
        "app_name" to ParameterInfo(
            description = "The name of the app as shown in the launcher",
            required = true
        )
    )

    override fun requiresConfirmation(params: Map<String, String>): Boolean = false

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val appName = params["app_name"]?.trim().orEmpty()

        val packageManager = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        // Only activities listed in the launcher are candidates; the first one whose label
        // equals the name, ignoring case, is opened.
        @Suppress("DEPRECATION")
        val match = packageManager.queryIntentActivities(launcherIntent, 0)
            .firstOrNull { it.loadLabel(packageManager).toString().equals(appName, ignoreCase = true) }
            ?: return ToolResult(
                success = false,
                output = "App '$appName' not found"
            )

        val label = match.loadLabel(packageManager).toString()
        val packageName = match.activityInfo.packageName

        // Started from the Application context, so the activity needs a new task.
        val intent = Intent(launcherIntent)
            .setClassName(packageName, match.activityInfo.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)

        return ToolResult(
            success = true,
            output = "Opened $label",
            data = mapOf("package_name" to packageName)
        )
    }
}
