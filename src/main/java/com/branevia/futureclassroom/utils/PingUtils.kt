/*
 * Pings a host once on a background thread and passes the packet-loss percentage to the callback.
 * The callback receives 100 when no loss line is found or parsing throws. The reader and process
 * are closed after the callback returns.
 */
package com.branevia.futureclassroom.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread

class PingUtils {
    companion object {
        fun ping(ip:String, result: (Int) -> Unit) {
            thread {
                var process:Process? = null
                var bufferedReader:BufferedReader? = null
                var packet = 100
                try{
                    var line:String?
                    var index:Int
                    // One packet with a 64-byte payload and a one-second interval.
                    process = Runtime.getRuntime().exec("ping -c 1 -s 64 -i 1 $ip")
                    val inputStream = process!!.inputStream
                    bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    line = bufferedReader.readLine()
                    // Skips output until the summary line containing "packet loss".
                    while (null != line && !line.contains("packet loss")){
                        line = bufferedReader.readLine()
                    }
                    if (line != null){
                        index = line.indexOf("received")
                        // The offset of 10 skips "received" plus ", ", so "1 packets transmitted,
                        // 1 received, 0% packet loss" yields 0.
                        val packetRate = line.substring(index + 10,line.indexOf("%")).toInt()
                        packet = packetRate
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }finally {
                    // Runs on the worker thread, not the caller's thread.
                    result(packet)
                    if (bufferedReader != null) {
                        try {
                            bufferedReader!!.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }

                    if (null != process) {
                        process!!.destroy()
                    }
                }
        }
    }
}
}
