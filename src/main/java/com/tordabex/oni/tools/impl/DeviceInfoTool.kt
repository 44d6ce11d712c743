/*
 * Reports device state as plain text for a tool caller. execute normalizes the required "query"
 * parameter, sends it to one section builder, and wraps the resulting string in a ToolResult. Each
 * builder reads a system service or StatFs through the injected Application on every call and
 * keeps no state between calls. getAllInfo joins all five sections, and bytesToGB formats the
 * storage and memory sizes.
 */
package com.tordabex.oni.tools.impl

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import java.text.DecimalFormat
import javax.inject.Inject
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Gets device information like battery, storage, memory, etc.
 */
class DeviceInfoTool @Inject constructor(
    private val context: Application
) : Tool {
    
    override val name: String = "device_info"
    
    override val description: String = "Get information about the device including battery, storage, memory, display, and network status"
    
    /**
     * The schema marks "query" as required, but execute checks it again itself and returns a
     * failed result when it is missing or blank.
     */
    override val parameterSchema: Map<String, ParameterInfo> = mapOf(
        "query" to ParameterInfo(
            description = "What information to retrieve: 'battery', 'storage', 'memory', 'display', 'network', or 'all'",
            required = true
        )
    )
    
    /**
     * Returns false for every params map, because every branch of this tool only reads device
     * state.
     */
    override fun requiresConfirmation(params: Map<String, String>): Boolean = false
    
    override suspend fun execute(params: Map<String, String>): ToolResult {
        // Lowercasing and trimming let " Battery " match "battery". A missing key gives null,
        // which the blank check below rejects.
        val query = params["query"]?.lowercase()?.trim()
        
        if (query.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Query parameter is required. Use 'battery', 'storage', 'memory', 'display', 'network', or 'all'"
            )
        }
        
        // The else branch returns from execute directly, so result is only ever assigned from a
        // known section. The error message echoes the normalized query, not the raw input.
        val result = when (query) {
            "battery" -> getBatteryInfo()
            "storage" -> getStorageInfo()
            "memory" -> getMemoryInfo()
            "display" -> getDisplayInfo()
            "network" -> getNetworkInfo()
            "all" -> getAllInfo()
            else -> return ToolResult(
                success = false,
                output = "Error: Invalid query '$query'. Use 'battery', 'storage', 'memory', 'display', 'network', or 'all'"
            )
        }
        
        return ToolResult(success = true, output = result)
    }
    
    private fun getBatteryInfo(): String {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        
        val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val isCharging = batteryManager.isCharging
        // Any status code other than the four listed, such as an unknown or unsupported value, is
        // shown as "Unknown".
        val status = when (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
            BatteryManager.BATTERY_STATUS_FULL -> "Full"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not charging"
            else -> "Unknown"
        }
        
        return buildString {
            appendLine("Battery Information:")
            appendLine("  Level: $batteryLevel%")
            appendLine("  Status: $status")
            appendLine("  Charging: ${if (isCharging) "Yes" else "No"}")
        }
    }
    
    private fun getStorageInfo(): String {
        // The data directory is the internal app storage partition. Its sizes come from block
        // counts multiplied by the block size.
        val stat = StatFs(Environment.getDataDirectory().path)
        
        val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
        val totalBytes = stat.blockCountLong * stat.blockSizeLong
        // Available blocks count only the space apps may use, so used space here also includes any
        // blocks the filesystem reserves.
        val usedBytes = totalBytes - availableBytes
        
        val totalGB = bytesToGB(totalBytes)
        val usedGB = bytesToGB(usedBytes)
        val availableGB = bytesToGB(availableBytes)
        // The percentage is truncated, not rounded. For example, 64 GiB total with 16.1 GiB
        // available gives 74.8, which is shown as 74.
        val usedPercentage = (usedBytes.toDouble() / totalBytes * 100).toInt()
        
        return buildString {
            appendLine("Storage Information:")
            appendLine("  Total: $totalGB GB")
            appendLine("  Used: $usedGB GB ($usedPercentage%)")
            appendLine("  Available: $availableGB GB")
        }
    }
    
    private fun getMemoryInfo(): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed object in place, so its fields are only meaningful after
        // this call.
        activityManager.getMemoryInfo(memoryInfo)
        
        val totalRAM = memoryInfo.totalMem
        val availableRAM = memoryInfo.availMem
        val usedRAM = totalRAM - availableRAM
        // The same truncation applies here: 8 GiB total with 3 GiB available gives 62.5%, which is
        // shown as 62.
        val usedPercentage = (usedRAM.toDouble() / totalRAM * 100).toInt()
        
        val totalGB = bytesToGB(totalRAM)
        val usedGB = bytesToGB(usedRAM)
        val availableGB = bytesToGB(availableRAM)
        
        return buildString {
            appendLine("Memory Information:")
            appendLine("  Total RAM: $totalGB GB")
            appendLine("  Used: $usedGB GB ($usedPercentage%)")
            appendLine("  Available: $availableGB GB")
            appendLine("  Low memory: ${if (memoryInfo.lowMemory) "Yes" else "No"}")
        }
    }
    
    private fun getDisplayInfo(): String {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        
        // From API 30, getRealMetrics is used, which includes the areas covered by system bars.
        // Older versions use getMetrics, which may exclude them. Both calls are deprecated, so the
        // warnings are suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        val density = displayMetrics.density
        val densityDpi = displayMetrics.densityDpi
        
        // dp equals pixels divided by the density scale. For example, 1080 px at a density of
        // 2.625 gives 411.4, truncated to 411.
        val widthDp = (widthPixels / density).toInt()
        val heightDp = (heightPixels / density).toInt()
        
        // Each side in inches is pixels divided by densityDpi, and the diagonal follows from
        // Pythagoras. For example, 1080x2400 at 420 dpi gives sqrt(2.571² + 5.714²) ≈ 6.27, shown
        // as "6.3". densityDpi is a density bucket, so the result is approximate.
        val diagonalInches = sqrt(
            (widthPixels.toDouble() / densityDpi).pow(2) + 
            (heightPixels.toDouble() / densityDpi).pow(2)
        )
        
        return buildString {
            appendLine("Display Information:")
            appendLine("  Resolution: ${widthPixels}x${heightPixels} pixels")
            appendLine("  Size: ${widthDp}x${heightDp} dp")
            appendLine("  Density: $densityDpi dpi (${density}x)")
            appendLine("  Diagonal: ${DecimalFormat("#.#").format(diagonalInches)}\"")
        }
    }
    
    private fun getNetworkInfo(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // A null capabilities object ends the method early with a two-line "Disconnected" report.
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        
        if (capabilities == null) {
            return "Network Information:\n  Status: Disconnected"
        }
        
        // The first matching transport wins in this order, so a network reporting both WiFi and
        // cellular is labelled WiFi.
        val type = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            else -> "Unknown"
        }
        
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        
        return buildString {
            appendLine("Network Information:")
            appendLine("  Type: $type")
            appendLine("  Connected: Yes")
            // "Yes" requires both the INTERNET and VALIDATED capabilities. A network that has
            // INTERNET but has not been validated is shown as "Limited".
            appendLine("  Internet access: ${if (hasInternet && isValidated) "Yes" else "Limited"}")
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Integer division by 1024 truncates, so 50000 Kbps becomes 48. Any bandwidth
                // under 1024 Kbps becomes 0 and its line is skipped.
                val downstreamSpeed = capabilities.linkDownstreamBandwidthKbps / 1024
                val upstreamSpeed = capabilities.linkUpstreamBandwidthKbps / 1024
                
                if (downstreamSpeed > 0) {
                    appendLine("  Download speed: ~$downstreamSpeed Mbps")
                }
                if (upstreamSpeed > 0) {
                    appendLine("  Upload speed: ~$upstreamSpeed Mbps")
                }
            }
        }
    }
    
    /**
     * Section strings usually end in a newline already, so the added appendLine calls leave blank
     * lines between sections. The final trim strips the trailing newlines.
     */
    private fun getAllInfo(): String = buildString {
        appendLine(getBatteryInfo())
        appendLine()
        appendLine(getStorageInfo())
        appendLine()
        appendLine(getMemoryInfo())
        appendLine()
        appendLine(getDisplayInfo())
        appendLine()
        appendLine(getNetworkInfo())
    }.trim()
    
    private fun bytesToGB(bytes: Long): String {
        // Divides by 1024³, so the units are binary gigabytes. For example, 1,610,612,736 bytes
        // gives 1.5, shown as "1.5". The pattern keeps up to two decimals, and its separator
        // follows the default locale.
        val gb = bytes / (1024.0 * 1024 * 1024)
        return DecimalFormat("#.##").format(gb)
    }
}
