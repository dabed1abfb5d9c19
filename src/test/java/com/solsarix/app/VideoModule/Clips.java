/*
 * Builds small, real MP4 files for the video tests and records what Robolectric's media shadows
 * should report about them. video encodes a picture track with jcodec into a temporary sibling
 * file, reads it back with mp4parser, adds a generated AAC track and writes the combined movie to
 * the requested file. describe must run after that file exists, because one of its keys is a
 * digest of the file's bytes. Open file descriptors are mapped to that same digest form, so a
 * path, a file Uri or a descriptor all reach the same entries.
 */
package com.solsarix.app.VideoModule;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/** Small MP4 clips for the video tests, and what Robolectric's media shadows report about them. */
public final class Clips {

    /**
     * Gives a 64×64 picture at 10 frames per second; CameraDevice sizes its VideoResult from WIDTH
     * and HEIGHT.
     */
    public static final int WIDTH = 64, HEIGHT = 64, FPS = 10;

    /** A clip of the given number of seconds: a picture track (10 fps) and an AAC sound track. */
    public static File video(File file, int seconds) throws IOException {
        File pictures = new File(file.getParentFile(), file.getName() + ".pictures.mp4");
        FileChannelWrapper channel = NIOUtils.writableChannel(pictures);
        SequenceEncoder encoder = SequenceEncoder.createWithFps(channel, Rational.R(FPS, 1));
        // The loop encodes seconds * FPS frames, so 2 seconds gives 20. Each frame's first plane
        // is filled with i * 4 so that consecutive frames differ; the byte cast wraps, so frame 64
        // repeats frame 0.
        for (int i = 0; i < seconds * FPS; i++) {
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 4));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        channel.close();
        Movie movie = MovieCreator.build(pictures.getAbsolutePath());
        // Uses one AAC frame per 1024 samples at 44,100 Hz, rounded down: 2 seconds gives 88200 /
        // 1024 = 86 frames.
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts(seconds * 44100 / 1024))));
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(file)) {
            container.writeContainer(out.getChannel());
        }
        pictures.delete();
        return file;
    }

    /** AAC frames (mono, 44.1 kHz) with ADTS headers. */
    private static byte[] adts(int frames) {
        byte[] payload = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
        // Each frame is a 7-byte header plus the 6-byte payload, 13 bytes, so frames * 13 bytes
        // are allocated.
        int length = 7 + payload.length;
        ByteBuffer b = ByteBuffer.allocate(frames * length);
        for (int i = 0; i < frames; i++) {
            // The frame length is split over the fourth to sixth header bytes. For 13, the fourth
            // byte gets 13 >> 11 = 0 beside 0x40, the fifth gets 13 >> 3 = 1, and the sixth gets
            // (13 & 7) << 5 = 0xA0 combined with 0x1F into 0xBF.
            b.put((byte) 0xFF).put((byte) 0xF1).put((byte) 0x50).put((byte) (0x40 | (length >> 11)))
                    .put((byte) (length >> 3)).put((byte) (((length & 7) << 5) | 0x1F)).put((byte) 0xFC).put(payload);
        }
        return b.array();
    }

    /** Seconds of an MP4 as mp4parser reads them. */
    public static double seconds(File file) throws IOException {
        Movie movie = MovieCreator.build(file.getAbsolutePath());
        double longest = 0;
        for (com.googlecode.mp4parser.authoring.Track track : movie.getTracks()) {
            // Each track's length is its duration in timescale units divided by its timescale, and
            // the longest track wins. 86 AAC frames last about 1.997 s, so a 2-second clip reports
            // its picture track's length.
            longest = Math.max(longest, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return longest;
    }

    /**
     * Tells the shadows of MediaMetadataRetriever and MediaExtractor about a clip of the given
     * length, under its path, its file Uri and (for file descriptors) its content, as a device would
     * read them from the file.
     */
    public static void describe(File file, int millis) throws IOException {
        // Sets a process-wide transform so that a retriever or extractor given a descriptor looks
        // it up by the SHA-1 of the file's bytes; the offset is ignored.
        DataSource.setFileDescriptorTransform((fd, offset) -> contentKey(fd));
        for (String key : new String[]{file.getAbsolutePath(), "file://" + file.getAbsolutePath(), contentKey(file)}) {
            DataSource source = DataSource.toDataSource(key);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            for (long time : new long[]{0, 1}) {
                ShadowMediaMetadataRetriever.addFrame(source, time, frame);
            }
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
            video.setLong(MediaFormat.KEY_DURATION, millis * 1000L);
            video.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
            video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
            video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
            // Uses one 1024-byte block per frame: 2000 ms gives 2000 * 10 / 1000 = 20 blocks,
            // 20480 bytes.
            ShadowMediaExtractor.addTrack(source, video, new byte[millis * FPS / 1000 * 1024]);
            MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            audio.setLong(MediaFormat.KEY_DURATION, millis * 1000L);
            audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);
            // millis * 44 approximates the sample count at 44.1 kHz and is rounded down to whole
            // 1024-byte blocks before multiplying back: 2000 ms gives 88000 / 1024 = 85 blocks,
            // 87040 bytes.
            ShadowMediaExtractor.addTrack(source, audio, new byte[millis * 44 / 1024 * 1024]);
        }
    }

    private static String contentKey(File file) throws IOException {
        return digest(Files.readAllBytes(file.toPath()));
    }

    /** Reads the file behind a descriptor without moving or closing it. */
    private static String contentKey(FileDescriptor fd) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer content = ByteBuffer.allocate((int) channel.size());
            // Loops because one read may return fewer bytes than asked for; it stops when the
            // buffer is full or a read returns nothing.
            while (content.hasRemaining() && channel.read(content, content.position()) > 0) {
            }
            return digest(content.array());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key Robolectric's media shadows know a file descriptor by, from the file's content. */
    static String digest(byte[] content) {
        try {
            // Keys are "sha1:" followed by 40 lowercase hex digits. Mp4Media's extractor registers
            // durations under the same form, so both meet in the retriever's table.
            StringBuilder key = new StringBuilder("sha1:");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Clips() {
    }
}
