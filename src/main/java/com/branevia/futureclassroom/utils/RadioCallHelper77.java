/*
 * Captures 16 kHz mono 16-bit audio from the microphone and sends it over UDP to a server as
 * 340-byte packets, each a 20-byte header followed by 320 bytes of PCM. start stores the two
 * addresses, runs init to build the recorder and buffers, starts recording, resets the packet
 * counter and launches a worker thread. The worker reads a whole buffer at a time, cuts it into
 * 320-byte slices and sends each slice with a freshly built header. stopAndRelease sets the
 * worker's stop flag, waits for the thread to end, then releases the recorder. The static counter
 * number is shared by every header getPCMHeader builds.
 */
package com.branevia.futureclassroom.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class RadioCallHelper77 {
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static RadioCallHelper77 instance;
    private AudioRecord mAudioRecord;
    private int mBufferSize;
    private String serverIP, localIP;
    private byte[] pcmData, sendData;
    private int sendCount;

    private int DEFAULT_SAMPLING_RATE = 16000;
    private int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private DatagramSocket mDatagramSocket;
    private DatagramPacket dp;
    public static final int LOCAL_AUDIO_PCM_PORT_UDP = 5120;// 应用音频输入端口
    public static final int SERVICE_PCM_PORT_UDP = 51340;// 服务音频输出端口
    private int SEND_PCM_HEAD_SIZE = 20;// 音频头数据大小
    /**
     * 320 bytes hold 160 16-bit mono samples, which is 10 ms of audio at 16000 Hz.
     */
    private int SEND_PCM_DATA_SIZE = 320;// 音频数据大小 16*20
    private int RECEIVE_INTERCOM_SIZE = 320 + 20;// 音频数据大小+音频头数据大小
    public static long number = 1;// 包序号，到60000时归零

    private PCMRunnable pcmRunnable;
    private Thread pcmThread;


    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static RadioCallHelper77 getInstance() {
        if (instance == null) {
            synchronized (RadioCallHelper77.class) {
                if (instance == null) {
                    instance = new RadioCallHelper77();
                }
            }
        }
        return instance;
    }

    public void start(String serverIP) {
        // Uses the address returned by AppUtil.getIPAddress(true) as the local address written
        // into every packet header.
        start(serverIP, AppUtil.getIPAddress(true));
    }

    public void start(String serverIP, String localIP) {
        this.serverIP = serverIP;
        this.localIP = localIP;
        // init must come first because it creates mAudioRecord and the pcmRunnable that the new
        // thread runs; number is reset so each session's packets are numbered from 1.
        init();
        mAudioRecord.startRecording();
        number = 1;
        pcmThread = new Thread(pcmRunnable);
        pcmThread.start();
    }

    private void init() {
        sendData = new byte[RECEIVE_INTERCOM_SIZE];
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
        // One slice is always added, so the buffer ends up larger than the minimum even when it is
        // an exact multiple: a minimum of 1280 gives sendCount 5, and mBufferSize is then
        // reassigned to 1600, the size used for the recorder and for each read.
        sendCount = mBufferSize / SEND_PCM_DATA_SIZE + 1;
        // 缓冲区按音频数据包大小向上取整
        pcmData = new byte[mBufferSize = sendCount * SEND_PCM_DATA_SIZE ];
        mAudioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE, DEFAULT_SAMPLING_RATE,
                DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT,mBufferSize);
        pcmRunnable = new PCMRunnable();
    }


    /**
     * Needs start to have run first, since it uses pcmRunnable and pcmThread. The join makes sure
     * the worker has stopped reading from the recorder and buffers before they are released and
     * cleared.
     */
    public void stopAndRelease() {
        pcmRunnable.isStop = true;
        try {
            pcmThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.release();
        pcmData = null;
        sendData = null;
    }

    private class PCMRunnable implements Runnable {
        /**
         * volatile so the worker loop sees a flag written on the thread calling stopAndRelease.
         */
        private volatile boolean isStop = false;

        @Override public void run() {
            try {
                // The server address, the local address bytes and the header array are set up once
                // and reused for every packet.
                InetAddress serverAddr = InetAddress.getByName(serverIP);
                byte[] localIpByte = getLocalIpByte(localIP);
                byte[] head = new byte[20];
                while (!isStop) {
                    // Only a positive read result leads to sending; the loop then sends sendCount
                    // packets, slice i taken from offset i * 320.
                    if (mAudioRecord.read(pcmData, 0, mBufferSize) > 0) {
                        for (int i = 0; i < sendCount; i++) {
                            System.arraycopy(pcmData, i * SEND_PCM_DATA_SIZE, sendData,
                                    SEND_PCM_HEAD_SIZE, SEND_PCM_DATA_SIZE);
                            // Each call stamps the next sequence number, so packets are numbered
                            // in sending order: port 5120, length 320, type 4.
                            getPCMHeader(head, localIpByte,
                                    LOCAL_AUDIO_PCM_PORT_UDP, SEND_PCM_DATA_SIZE, 4);
                            System.arraycopy(head, 0, sendData, 0, SEND_PCM_HEAD_SIZE);
                            // The socket is created on the first packet and bound to local port
                            // 5120; later packets reuse the same DatagramPacket, pointed at
                            // sendData again.
                            if (mDatagramSocket == null) {
                                mDatagramSocket = new DatagramSocket(LOCAL_AUDIO_PCM_PORT_UDP);
                                dp = new DatagramPacket(sendData, sendData.length, serverAddr,
                                        SERVICE_PCM_PORT_UDP);
                            } else {
                                dp.setData(sendData);
                            }
                            mDatagramSocket.send(dp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the socket and clears it so the next start binds a new one; the inner
                // catch absorbs failures here, including the case where no socket was ever
                // created.
                try {
                    mDatagramSocket.close();
                    mDatagramSocket = null;
                    dp = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取音频头数据
     */
    public synchronized static void getPCMHeader(byte[] sendData, byte[] localIpByte, int port,
            int length, int type) {
        // Header layout: bytes 0-3 local IP, 4-5 port, 6 type, 7 fixed 0x15, 8-11 sequence, 12-15
        // zero, 16-17 payload length, 18-19 checksum, with multi-byte fields big-endian. The
        // counter goes back to 0 once it reaches 60000.
        if (number == 60000) {
            number = 0;
        }
        sendData[0] = localIpByte[0];
        sendData[1] = localIpByte[1];
        sendData[2] = localIpByte[2];
        sendData[3] = localIpByte[3];
        // Splits the value into two bytes by way of four hex digits: port 5120 gives "1400", so
        // bytes 0x14 and 0x00.
        String portStr = String.format("%04x", port);
        String value1 = portStr.substring(0, 2);// 端口号前两位
        String value2 = portStr.substring(2);// 端口号后两位
        sendData[4] = Integer.valueOf(value1, 16).byteValue();
        sendData[5] = Integer.valueOf(value2, 16).byteValue();
        // The decimal text of type is read as hex, so 4 becomes 0x04, but 10 would become 0x10.
        sendData[6] = Integer.valueOf(type + "", 16).byteValue();
        sendData[7] = Integer.valueOf("15", 16).byteValue();
        sendData[8] = (byte) ((number >> 24) & 0xff);
        sendData[9] = (byte) ((number >> 16) & 0xff);
        sendData[10] = (byte) ((number >> 8) & 0xff);
        sendData[11] = (byte) (number & 0xff);
        sendData[12] = (byte) 0x00;
        sendData[13] = (byte) 0x00;
        sendData[14] = (byte) 0x00;
        sendData[15] = (byte) 0x00;
        // A length of 320 gives "0140", so bytes 0x01 and 0x40.
        String lengthStr = String.format("%04x", length);
        String data1 = lengthStr.substring(0, 2);// 长度参数前两位
        String data2 = lengthStr.substring(2, lengthStr.length());// 长度参数后两位
        sendData[16] = Integer.valueOf(data1, 16).byteValue();
        sendData[17] = Integer.valueOf(data2, 16).byteValue();
        // Adds bytes 0-17 as unsigned values from 0 to 255; at most 18 × 255 = 4590, so the sum
        // always fits in the two checksum bytes.
        int checksum = 0;
        for (int j = 0; j < 18; j++) {
            if (sendData[j] < 0) {// 当前字节位为负数
                checksum = checksum + sendData[j] + 256;
            } else {
                checksum = checksum + sendData[j];
            }
        }
        sendData[18] = (byte) ((checksum & 0xff00) >> 8);
        sendData[19] = (byte) (checksum & 0xff);
        // The method is static and synchronized, so the shared counter advances once per header
        // even when calls come from several threads.
        ++number;
    }

    public static byte[] getLocalIpByte(String localIP) {
        byte[] local_ip = new byte[4];
        String[] str = getLocalIpStringHex(localIP);
        // If the address does not split into four non-empty parts, four zero bytes are returned.
        if (str.length == 4 && str[0] != null && str[1] != null && str[2] != null
                && str[3] != null) {
            local_ip[0] = Integer.valueOf(str[0], 16).byteValue();
            local_ip[1] = Integer.valueOf(str[1], 16).byteValue();
            local_ip[2] = Integer.valueOf(str[2], 16).byteValue();
            local_ip[3] = Integer.valueOf(str[3], 16).byteValue();
        }
        return local_ip;
    }

    /**
     * Converts each decimal part of a dotted address to hex text. Empty parts stay null, input
     * that does not split into four parts gives four nulls, and a non-numeric part throws
     * NumberFormatException.
     */
    public static String[] getLocalIpStringHex(String localIP) {
        String[] str = new String[4];
        String[] ipString = new String[4];// IP地址字符串形式分割值，如ipString[0]=192,ipString[1]=168,……
        if (!TextUtils.isEmpty(localIP))
            ipString = localIP.split("\\.");
        if (ipString.length == 4) {
            if (!TextUtils.isEmpty(ipString[0]))
                str[0] = Integer.toHexString(Integer.valueOf(ipString[0]));
            if (!TextUtils.isEmpty(ipString[1]))
                str[1] = Integer.toHexString(Integer.valueOf(ipString[1]));
            if (!TextUtils.isEmpty(ipString[2]))
                str[2] = Integer.toHexString(Integer.valueOf(ipString[2]));
            if (!TextUtils.isEmpty(ipString[3]))
                str[3] = Integer.toHexString(Integer.valueOf(ipString[3]));
        }
        return str;
    }
}
