package com.intuit.uxfabric.logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.telephony.TelephonyManager

import java.io.InputStream
import java.nio.charset.StandardCharsets

/**
 * Defined LoggingUtils singleton object containing some methods to read value
 * (ex. line no and method name ) from StackTraceElement, and to load and read JSON structured file output as a string
 */
object LoggingUtils {

    /*
    Offset added to the stack index of the locator method
    for line and method name generation
     */
    private const val TARGET_ELEMENT_INDEX_POSITION = 3

    /**
     * getLineAndMethod: Method used to return the current function location
     *
     * @return Returns map with keys: name, file, function, line
     */
    fun getLineAndMethod(): Map<String, String>{

        // An offset of -1 targets the direct caller. If the locator frame is at index 2, the
        // target is 2 + 3 - 1 = 4: locator 2, getLineAndMethod 3, caller 4.
        return defaultLoggingDelegatesLogLocator_0xDEADFACE(-1)
    }

    /**
     * getLineAndMethod: Method used to return the current function location
     *
     * @param stackPenetration used to retry current location prior to lambda
     */
    fun getLineAndMethod(stackPenetration: Int): Map<String, String>{

        // Each unit above -1 moves one frame further up. For example, 0 gives the caller of the
        // method that called this one.
        return defaultLoggingDelegatesLogLocator_0xDEADFACE(stackPenetration)
    }

    /**
     * defaultLoggingDelegatesLogLocator_0xDEADFACE: Method used to return the current function location
     *
     * @return Returns map with keys: name, file, function, line
     */
    private fun defaultLoggingDelegatesLogLocator_0xDEADFACE(
        stackPenetration: Int
    ): Map<String, String> {
        // If the locator frame is never found, targetIndex stays 0 and the map describes
        // elements[0] rather than the error strings.
        var targetIndex:Int = 0

        // Get the current thread stack trace elements
        val elements = Thread.currentThread().stackTrace

        //Estimate stack trace element index position via method set target index
        for (index in elements.indices) {
            // The search matches the method name as a string, so renaming the locator function
            // breaks it.
            if(elements[index].methodName == "defaultLoggingDelegatesLogLocator_0xDEADFACE") {
                //Assign stack element index to that matching the target method index
                targetIndex = index + TARGET_ELEMENT_INDEX_POSITION + stackPenetration
                break
            }
        }

        val fileInfoMap = HashMap<String, String>()

        // An offset that goes past either end of the stack throws ArrayIndexOutOfBoundsException.
        // That is a subclass of IndexOutOfBoundsException, so it lands in the catch below.
        try{

            // Stack element location map insertion based on stack index position
            fileInfoMap["name"] = elements[targetIndex].className
            fileInfoMap["file"] = elements[targetIndex].fileName
            fileInfoMap["function"] = elements[targetIndex].methodName
            // A negative line number, meaning unknown or a native method, is stored as text like
            // any other.
            fileInfoMap["line"] = elements[targetIndex].lineNumber.toString()

        }catch (e: IndexOutOfBoundsException){

            // In case out of range issue with index position
            fileInfoMap["name"] = "Error in getting namespace"
            fileInfoMap["file"] = "Error in getting file name"
            fileInfoMap["function"] = "Error in getting method name"
            fileInfoMap["line"] = "Error in getting line number"

        }

        return fileInfoMap

    }

    /**
     * loadJSONFromAsset: Load json file as a string
     *
     * @param fileName: used to open filepath for JSON asset file
     * @return Returns json string read from buffer, if any
     */
    @Throws(Exception::class)
    fun loadJSONFromAsset(context: Context, fileName: String): String? {

        var inputStream: InputStream? = null

        // Any failure, including a missing asset, is rethrown wrapped with the original exception
        // as cause.
        return try {
            inputStream = context.resources.assets.open(fileName)

            val size = inputStream.available()

            val buffer = ByteArray(size)

            inputStream.read(buffer)

            String(buffer, StandardCharsets.UTF_8)
        } catch (ex: Exception) {
            throw Exception("json file could not be loaded: $ex", ex)
        } finally {
            // This runs on success and on failure. The stream is null only when open itself threw.
            inputStream?.close()
        }

    }

    /**
     * getBatteryPercentage: Method provided to be used as static call in order to obtain battery
     * percentage of an android device
     *
     * @param context: Android context
     * @return Returns integer value for percentage
     */
    fun getBatteryPercentage(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // The value comes straight from the system with no range checking here.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * getNetworkConnection: Method provided to be used as static call in order to obtain readable
     * connection
     *
     * @param context: Android context
     * @return Returns string with expected connection values: none, cellular, wifi, unavailable
     */
    fun getNetworkConnection(context: Context): String {
        // Any exception in the checks below is swallowed and leaves "none".
        var connection = "none"
        try {
            //get network connection info.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            //get mobile network info
            if (cm != null) {
                // Mobile is checked before Wi-Fi, so a device with both active reports "cellular".
                // CONNECTING counts the same as CONNECTED.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).state == NetworkInfo.State.CONNECTED ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).state == NetworkInfo.State.CONNECTING)) {
                    connection = "cellular"

                    //get wifi info
                } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).state == NetworkInfo.State.CONNECTED ||
                                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).state == NetworkInfo.State.CONNECTING)) {
                    connection = "wifi"
                } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).state == NetworkInfo.State.UNKNOWN) {
                    // Reached only when neither network is connected or connecting and the Wi-Fi
                    // state is UNKNOWN.
                    connection = "unavailable"
                }
            }
        } catch (exp: Exception) {
        }
        return connection
    }

    /**
     * getNetworkOperatorName: Method provided to be used as static call in order to obtain operator
     * name
     *
     * @param context: Android context
     * @return Returns string with operator name
     */
    fun getNetworkOperatorName(context: Context): String {
        var carrierName: String
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A missing service or any exception falls back to "unknown".
            carrierName = manager?.networkOperatorName ?: "unknown"
        } catch (exp: Exception) {
            carrierName = "unknown"
        }

        return carrierName
    }
}
