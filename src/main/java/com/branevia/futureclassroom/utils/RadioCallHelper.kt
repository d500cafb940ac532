/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM and streams it over UDP to a broadcast
 * server. start() sizes the recorder buffer in init(), begins recording and launches a PCMRunnable
 * thread; that thread reads a buffer, cuts it into 320-byte chunks, prefixes each with a header
 * built in the companion object and sends it from local port 5120.
 * GlobalData.BroadcastInfo.is88Ip() selects one of two formats: a 33-byte header carrying a
 * six-byte key from the cached uuid, or a 20-byte header carrying the local IPv4 address.
 * stopAndRelease() must follow start(), since it uses the runnable and recorder created there.
 */
package com.branevia.futureclassroom.utils

import android.media.AudioFormat
import android.media.AudioRecord
import android.text.TextUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.branevia.futureclassroom.global.GlobalData
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * 广播呼入
 */

class RadioCallHelper {

    private val DEFAULT_SAMPLING_RATE = 16000

    private val DEFAULT_AUDIO_SOURCE = 7    // 录音的音频源

    private val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO // 录音的声道，单声道

    private val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 量化的精度

    private var mAudioRecord: AudioRecord? = null

    /**
     * Starts as the platform minimum buffer size, then is rounded up in init() to a whole number
     * of 320-byte chunks so the read buffer splits evenly.
     */
    private var mBufferSize: Int = 0

    private var pcmData: ByteArray? = null

    private var pcmRunnable: PCMRunnable? = null
    private var pcmThread: Thread? = null

    /**
     * Header length for the active format: 33 bytes from getPCMHeader88 or 20 bytes from
     * getPCMHeader; init() recomputes it on every start.
     */
    private var SEND_PCM_HEAD_SIZE = if (GlobalData.BroadcastInfo.is88Ip()) 33 else 20

    private val SEND_PCM_DATA_SIZE = 320

    /**
     * Number of 320-byte chunks per recorder read, set in init(); the sender loop sends this many
     * packets per read.
     */
    private var sendCount: Int = 0

    private var sendData: ByteArray? = null

    private var dp: DatagramPacket? = null

    private var mDatagramSocket: DatagramSocket? = null

    private var serverIP: String? = null //ipc的ip

    private var localIP: String? = null //本地ip

    /**
     * Total packet size, header plus 320 bytes of audio: 33 + 320 = 353 or 20 + 320 = 340.
     */
    private var RECEIVE_INTERCOM_SIZE = if (GlobalData.BroadcastInfo.is88Ip()) 353 else 340

    companion object {

        private var instance: RadioCallHelper? = null
        /**
         * Reassigned before every send, but the packet's destination port is fixed when the packet
         * is first created.
         */
        var SERVICE_PCM_PORT_UDP = if (GlobalData.BroadcastInfo.is88Ip()) 8808 else 51340   //发送本地音频数据的端口

        /**
         * Used both as the socket's bound port and as the port written into each header, so the
         * two always match.
         */
        const val LOCAL_AUDIO_PCM_PORT_UDP = 5120    //本地音频数据端口

        /**
         * Sequence counter shared by both header builders; each call writes it and then increments
         * it, and it wraps to 0 after reaching 60000.
         */
        var number = 1L         //发送包的编号

        /**
         * Lazily creates one shared helper with double-checked locking on the class object.
         */
        fun getInstance(): RadioCallHelper? {
            if (instance == null) {
                synchronized(RadioCallHelper::class.java) {
                    if (instance == null) {
                        instance = RadioCallHelper()
                    }
                }
            }
            return instance
        }

        private fun setInstance(helper: RadioCallHelper?) {
            instance = helper
        }

        /**
         * 发送本地音频数据头 表示本地ip和端口号  20字节
         *
         * @param header 写入的包头
         * @param address 本地ip
         * @param localPort 本地端口
         * @param pcmDataLen 音频数据长度
         * @param type 数据类型
         */
        @Synchronized
        fun getPCMHeader(
            header: ByteArray,
            address: ByteArray,
            localPort: Int,
            pcmDataLen: Int,
            type: Int
        ) {

            // When the counter reaches 60000 it resets to 0, so after a wrap the next packet
            // carries 0.
            if (number == 60000L) {
                number = 0
            }

            // 本地IP 4字节
            header[0] = address[0]
            header[1] = address[1]
            header[2] = address[2]
            header[3] = address[3]

            // 本地端口 2字节
            val u = String.format("%04x", localPort)
            // The port is formatted as four hex digits and split into two big-endian bytes, e.g.
            // 5120 gives "1400", which becomes 0x14 and 0x00.
            header[4] = Integer.valueOf(u.substring(0, 2), 16).toByte()
            header[5] = Integer.valueOf(u.substring(2), 16).toByte()
            // The decimal digits of type are read as hex, so the value 4 used by the sender
            // becomes 0x04.
            header[6] = Integer.valueOf(type.toString(), 16).toByte()
            header[7] = Integer.valueOf("15", 16).toByte()

            // Counter stored big-endian in bytes 8 to 11.
            header[8] = (number shr 24 and 0xFF).toByte()
            header[9] = (number shr 16 and 0xFF).toByte()
            header[10] = (number shr 8 and 0xFF).toByte()
            header[11] = (number and 0xFF).toByte()

            // The chained assignment clears bytes 12 to 15.
            header[15] = 0
            header[14] = header[15]
            header[13] = header[14]
            header[12] = header[13]

            val l = String.format("%04x", pcmDataLen)

            // The audio length is stored big-endian, e.g. 320 is formatted as "0140" and becomes
            // 0x01, 0x40.
            header[16] = Integer.valueOf(l.substring(0, 2), 16).toByte()
            header[17] = Integer.valueOf(l.substring(2, l.length), 16).toByte()


            // Checksum is the unsigned sum of bytes 0 to 17 kept in a 16-bit Short, so it wraps
            // modulo 65536.
            var sumHead: Short = 0
            for (i in 0..17) {
                sumHead = (sumHead + (if (header[i] >= 0) header[i] else header[i] + 256).toShort()).toShort()
            }

            // Checksum stored big-endian in the last two header bytes.
            header[18] = ((0xFF00 and sumHead.toInt()) shr 8).toByte()
            header[19] = (0xFF and sumHead.toInt()).toByte()
            number += 1


        }

        fun getPCMHeader88(header: ByteArray, mac: ByteArray, localPort: Int): ByteArray {
            if (number == 60000L) {
                number = 0
            }

            header[0] = 0x42                           //B
            header[1] = 0x43                           //C
            header[2] = 0x41                           //A
            header[3] = 0x01                           //datatype

            header[4] = 0x1A                           //身份证长度

            header[5] = mac[0]                         //设备标识
            header[6] = mac[1]
            header[7] = mac[2]
            header[8] = mac[3]
            header[9] = mac[4]
            header[10] = mac[5]

            val u = String.format("%04x", localPort)
            header[11] = Integer.valueOf(u.substring(0, 2), 16).toByte()
            header[12] = Integer.valueOf(u.substring(2), 16).toByte()

            header[13] = 0                             //purpose
            header[14] = 1

            header[15] = 0x00                          //control
            header[16] = 0x01

            header[17] = if (AudioConfig.is77AdaptationEnable) 0X08 else 0X00                          //version

            header[18] = (number shr 24 and 0xFF).toByte()
            header[19] = (number shr 16 and 0xFF).toByte()
            header[20] = (number shr 8 and 0xFF).toByte()
            header[21] = (number and 0xFF).toByte()

            header[22] = 0x00
            header[23] = 0x00

            header[24] = 0xEA.toByte()
            header[25] = 0x60

            header[26] =
                if (!AudioConfig.is77AdaptationEnable) 0x03 else 0X01           //datatype（音频类型）
            header[27] =
                if (AudioConfig.is77AdaptationEnable) 0X40 else 0xC0.toByte() //soundtype（声音类型 0x40单声道，0xC0双声道）
            header[28] = 0x00
            header[29] = 0x00
            header[30] = 0x00

            // Sums bytes 0 to 30 as unsigned values in an Int; only the low 16 bits are stored.
            var sumDate = 0
            for (i in 0..30) {
                sumDate += if (header[i] >= 0) header[i].toInt() else header[i] + 256
            }

            header[31] = ((0xFF00 and sumDate) shr 8).toByte()
            header[32] = (0xFF and sumDate).toByte()
            number += 1
            return header
        }

        /**
         * 获取本地ip的byte值
         *
         * @param ip 本地ip
         * @return ip的4个字节
         */
        fun getLocalIpByte(ip: String?): ByteArray {
            // Returns four zero bytes if the address is empty or does not split into four parts.
            val localIP = ByteArray(4)
            val localIPStringHex: Array<out String?> = getLocalIpStringHex(ip)
            if (localIPStringHex.size == 4 && localIPStringHex.all { it != null }) {
                val intOne = Integer.valueOf(localIPStringHex[0]!!, 16).toInt()
                localIP[0] = intOne.toByte()
                val intTwo = Integer.valueOf(localIPStringHex[1]!!, 16).toInt()
                localIP[1] = intTwo.toByte()
                val intThree = Integer.valueOf(localIPStringHex[2]!!, 16).toInt()
                localIP[2] = intThree.toByte()
                val intFour = Integer.valueOf(localIPStringHex[3]!!, 16).toInt()
                localIP[3] = intFour.toByte()
            }
            return localIP
        }

        /**
         * Reads the first 12 hex characters as six bytes; a shorter string throws when substring
         * runs past its end.
         */
        fun getHashKeyByte(hashKey: String): ByteArray {
            val hashKeyByte = ByteArray(6)
            var i = 0
            while (i < 6) { // 从Hashkey赋值到hashKeyByte
                val byteString = hashKey.substring(i * 2, i * 2 + 2)
                val b = Integer.parseInt(byteString, 16) // 作用是返回一个用特定基数表示指定字符串的整数值
                hashKeyByte[i] = b.toByte()
                i++
            }
            return hashKeyByte
        }


        /**
         * 获取本地ip字符的十六进制
         *
         * @param localIP 本地ip
         * @return 每段ip的十六进制字符串
         */
        private fun getLocalIpStringHex(localIP: String?): Array<String> {
            // Entries stay null when the address is empty or does not have exactly four parts.
            val localIP16: Array<String?> = arrayOfNulls(4)
            var localIPArray: Array<out String?> = arrayOfNulls(4)
            if (!TextUtils.isEmpty(localIP)) {
                val tmp = localIP!!.split("\\.".toRegex())

                // 表示每个字符串末尾开始计算，不保留尾随长度0的子字符串
                localIPArray = tmp.run {
                    // Drops trailing empty strings after the split, so "1.2.3.4." still yields
                    // four parts.
                    if (isNotEmpty()) {
                        val it = listIterator(size)
                        while (it.hasPrevious()) {
                            if (it.previous().isNotEmpty()) {
                                return@run take(it.nextIndex() + 1)
                            }
                        }
                    }
                    emptyList<String>()
                }.toTypedArray()
            }
            // Each part is parsed as a decimal number; a part that is not a number throws
            // NumberFormatException.
            if (localIPArray.size == 4) {
                if (!TextUtils.isEmpty(localIPArray[0])) {
                    val intOne = localIPArray[0]?.toInt()
                    localIP16[0] = Integer.toHexString(intOne!!)
                }
                if (!TextUtils.isEmpty(localIPArray[1])) {
                    val intTwo = localIPArray[1]?.toInt()
                    localIP16[1] = Integer.toHexString(intTwo!!)
                }
                if (!TextUtils.isEmpty(localIPArray[2])) {
                    val intTwo = localIPArray[2]?.toInt()
                    localIP16[2] = Integer.toHexString(intTwo!!)
                }
                if (!TextUtils.isEmpty(localIPArray[3])) {
                    val intTwo = localIPArray[3]?.toInt()
                    localIP16[3] = Integer.toHexString(intTwo!!)
                }
            }
            // The declared type is non-null, but entries can still be null; getLocalIpByte checks
            // for nulls before using them.
            return localIP16 as Array<String>
        }
    }


    /**
     * localIP defaults to AppUtil.getIPAddress(true) and is used only in the 20-byte format.
     */
    @JvmOverloads
    fun start(serverIP: String?, localIP: String? = AppUtil.getIPAddress(true)) {
        this.serverIP = serverIP
        this.localIP = localIP
        // init() must run first because it creates the recorder and runnable that the next lines
        // use.
        init()
        mAudioRecord!!.startRecording()//开始录制
        // Restarts the packet sequence at 1 for each session.
        number = 1

        pcmThread = Thread(pcmRunnable).also { it.start() }
    }

    private fun init() {
        // Re-reads is88Ip() on each start, so a format change between sessions resizes the
        // buffers.
        RECEIVE_INTERCOM_SIZE = if (GlobalData.BroadcastInfo.is88Ip()) 353 else 340
        SEND_PCM_HEAD_SIZE = if (GlobalData.BroadcastInfo.is88Ip()) 33 else 20
        sendData = ByteArray(RECEIVE_INTERCOM_SIZE)
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT)
        // Always adds one chunk, e.g. a minimum of 1280 bytes gives 1280 / 320 + 1 = 5 chunks and
        // a 1600-byte buffer.
        sendCount = mBufferSize / SEND_PCM_DATA_SIZE + 1
        mBufferSize = SEND_PCM_DATA_SIZE * sendCount
        pcmData = ByteArray(mBufferSize)
        mAudioRecord = AudioRecord(
            DEFAULT_AUDIO_SOURCE,
            DEFAULT_SAMPLING_RATE,
            DEFAULT_CHANNEL_CONFIG,
            DEFAULT_AUDIO_FORMAT,
            mBufferSize
        )
        pcmRunnable = PCMRunnable()
    }

    fun stopAndRelease() {
        // This stops the loop and waits for the sender thread, which closes the socket itself,
        // before the recorder and buffers are released.
        pcmRunnable!!.isStop = true
        pcmThread?.join()
        mAudioRecord!!.release() //释放资源
        pcmData = null
        sendData = null
    }

    /**
     * Runs on pcmThread until isStop is set or an exception occurs, and always closes the socket
     * in its finally block.
     */
    private inner class PCMRunnable : Runnable {

        /**
         * Set from the calling thread in stopAndRelease(); the loop checks it only after each
         * blocking read returns.
         */
        @Volatile
        var isStop = false

        override fun run() {
            try {

                // Resolved once; a failure here ends the thread before any socket is created.
                val dstAddress = InetAddress.getByName(serverIP)   //服务端地址

                var localIP = ByteArray(4)
                var hashKeyByte = ByteArray(6)
                if (GlobalData.BroadcastInfo.is88Ip()) {
                    hashKeyByte = getHashKeyByte(CacheDiskUtils.getInstance().getString("uuid").replace("-", ""))
                } else {
                    localIP = getLocalIpByte(this@RadioCallHelper.localIP)                       //本地ip
                }
                // One header buffer is reused for every packet and rewritten in full each time.
                val startBytes = if (GlobalData.BroadcastInfo.is88Ip()) ByteArray(33) else ByteArray(20)

                while (!isStop) {
                    // Blocks until audio is available; when readSize is not positive, nothing is
                    // sent for that pass.
                    val readSize = mAudioRecord!!.read(pcmData!!, 0, mBufferSize)
                    if (readSize > 0) {

                        for (i in 0 until sendCount) {

                            // Audio is placed after the header space first; the header is then
                            // built and copied in front of it.
                            System.arraycopy(pcmData, i * (SEND_PCM_DATA_SIZE), sendData, SEND_PCM_HEAD_SIZE, SEND_PCM_DATA_SIZE)
                            if (GlobalData.BroadcastInfo.is88Ip()) {
                                getPCMHeader88(startBytes, hashKeyByte, LOCAL_AUDIO_PCM_PORT_UDP)
                            } else {
                                getPCMHeader(startBytes, localIP, LOCAL_AUDIO_PCM_PORT_UDP, SEND_PCM_DATA_SIZE, 4)
                            }
                            System.arraycopy(startBytes, 0, sendData, 0, SEND_PCM_HEAD_SIZE)

                            //发送本地录音的数据  使用UDP发送数据
                            SERVICE_PCM_PORT_UDP = if (GlobalData.BroadcastInfo.is88Ip()) 8808 else 51340
                            // The socket is created on the first send and bound to port 5120, so a
                            // port already in use ends the thread with an exception.
                            if (mDatagramSocket == null) {
                                mDatagramSocket = DatagramSocket(LOCAL_AUDIO_PCM_PORT_UDP)
                                dp = DatagramPacket(sendData, sendData!!.size, dstAddress, SERVICE_PCM_PORT_UDP)
                            } else {
                                // Later packets reuse the same destination, and their length stays
                                // the size of sendData.
                                dp!!.data = sendData
                            }

                            mDatagramSocket!!.send(dp)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any error, including a send failure, ends the loop; the thread does not retry.
                e.printStackTrace()
            } finally {
                // If the socket was never opened, close() hits a null and that exception is caught
                // here.
                try {
                    mDatagramSocket!!.close()
                    mDatagramSocket = null
                    dp = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
