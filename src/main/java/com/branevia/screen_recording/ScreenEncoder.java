/*
 * Encodes the screen as H.264 and streams the packets to the desktop. streamScreen sizes the
 * encoder from Device and points a mirroring virtual display of the MediaProjection at the
 * encoder's input surface. It then runs encode until the encoder reports end of stream or a write
 * throws, and releases the codec, display and surface either way. With sendFrameMeta each packet
 * is preceded by a 12-byte header from writeFrameMeta; ptsOrigin is never reset, so a second
 * streamScreen on the same instance keeps the first stream's time origin.
 */
package com.branevia.screen_recording;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Mirrors the screen through the MediaProjection into an H.264 encoder and writes the encoded
 * packets to the video socket, each preceded, when sendFrameMeta is set, by its PTS (8 bytes, -1
 * for codec config packets) and its size (4 bytes).
 */
public class ScreenEncoder {

    private static final int DEFAULT_FRAME_RATE = 60; // fps
    private static final int DEFAULT_I_FRAME_INTERVAL = 10; // seconds
    /**
     * At 60 fps the repeat delay is 1_000_000 * 6 / 60 = 100_000 µs, so the encoder repeats the
     * last frame after 100 ms without a new one.
     */
    private static final int REPEAT_FRAME_DELAY = 6; // repeat after 6 frames
    private static final int MICROSECONDS_IN_ONE_SECOND = 1_000_000;
    private static final long NO_PTS = -1;

    private final MediaProjection mediaProjection;
    private final boolean sendFrameMeta;
    private final int bitRate;
    /**
     * 8 bytes of PTS plus 4 bytes of size; reused for every packet and cleared before each.
     */
    private final ByteBuffer headerBuffer = ByteBuffer.allocate(12);
    private long ptsOrigin;

    public ScreenEncoder(MediaProjection mediaProjection, boolean sendFrameMeta, int bitRate) {
        this.mediaProjection = mediaProjection;
        this.sendFrameMeta = sendFrameMeta;
        this.bitRate = bitRate;
    }

    public void streamScreen(Device device, OutputStream out) throws IOException {
        // Checked before the codec exists, so nothing needs releasing on this path.
        if (mediaProjection == null) {
            throw new IOException("No screen capture permission");
        }
        int width = device.getVideoWidth();
        int height = device.getVideoHeight();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, DEFAULT_I_FRAME_INTERVAL);
        // display the very first frame, and recover from bad quality when no new frames
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, MICROSECONDS_IN_ONE_SECOND * REPEAT_FRAME_DELAY / DEFAULT_FRAME_RATE); // µs

        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // Stays null until created, so the cleanup below knows whether there is a surface to
        // release.
        Surface surface = null;
        VirtualDisplay display;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = codec.createInputSurface();
            // Android 14 refuses a virtual display of a projection that has no callback registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, new Handler(Looper.getMainLooper()));
            display = mediaProjection.createVirtualDisplay("screen_recording", width, height,
                    device.getDensityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        } catch (RuntimeException e) {
            // Setup failed before start(), so the codec is released without stop().
            codec.release();
            if (surface != null) {
                surface.release();
            }
            throw e;
        }
        // Started only once the display feeds its surface; from here on the finally block undoes
        // everything, also for an IOException from a socket write.
        codec.start();
        try {
            encode(codec, out);
        } finally {
            codec.stop();
            if (display != null) {
                display.release();
            }
            codec.release();
            if (surface != null) {
                surface.release();
            }
        }
    }

    /**
     * Waits without a time limit (-1) for each output buffer; negative ids, such as a format
     * change, carry no packet and are only passed over. The end-of-stream flag is read from
     * bufferInfo after every dequeue.
     */
    private void encode(MediaCodec codec, OutputStream out) throws IOException {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean eof = false;
        while (!eof) {
            int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, -1);
            eof = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            try {
                if (outputBufferId >= 0) {
                    ByteBuffer codecBuffer = codec.getOutputBuffer(outputBufferId);
                    if (sendFrameMeta) {
                        // The header goes first and gives remaining(), the exact count of packet
                        // bytes written next.
                        writeFrameMeta(out, bufferInfo, codecBuffer.remaining());
                    }
                    byte[] packet = new byte[codecBuffer.remaining()];
                    codecBuffer.get(packet);
                    out.write(packet);
                    out.flush();
                }
            } finally {
                // Released in finally so a failed write still hands the buffer back to the codec.
                if (outputBufferId >= 0) {
                    codec.releaseOutputBuffer(outputBufferId, false);
                }
            }
        }
    }

    /**
     * Config packets get -1; media packets get their time since the first media packet. Example: a
     * first frame at 5_000_000 µs is sent as 0, a next one at 5_016_666 µs as 16_666. ByteBuffer
     * writes both fields big-endian.
     */
    private void writeFrameMeta(OutputStream out, MediaCodec.BufferInfo bufferInfo, int packetSize) throws IOException {
        headerBuffer.clear();

        long pts;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            pts = NO_PTS; // non-media data packet
        } else {
            if (ptsOrigin == 0) {
                ptsOrigin = bufferInfo.presentationTimeUs;
            }
            pts = bufferInfo.presentationTimeUs - ptsOrigin;
        }

        headerBuffer.putLong(pts);
        headerBuffer.putInt(packetSize);
        out.write(headerBuffer.array(), 0, headerBuffer.position());
    }
}
