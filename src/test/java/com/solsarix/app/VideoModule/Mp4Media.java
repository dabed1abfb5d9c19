// Stand-in for the device's media framework in the video tests (MediaExtractor, MediaMuxer, AAC codecs).
package com.solsarix.app.VideoModule;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device's media framework for the video tests: MediaExtractor reads the samples of real MP4
 * files (through mp4parser) and of what MediaMuxer wrote, with several tracks selected at once;
 * MediaMuxer keeps the samples and their times; AAC codecs pass bytes through. Enough for
 * Transcoder to run its passes; pictures are never decoded.
 */
public final class Mp4Media {

    /** One track: its format and samples (bytes, time in microseconds, flags). */
    static final class Media {
        final MediaFormat format;
        /**
         * The three lists run in parallel: entry i of each describes the same sample, so media and
         * Muxer.writeSampleData both append to all three together.
         */
        final List<byte[]> samples = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();

        Media(MediaFormat format) {
            this.format = format;
        }

        /** The time of the latest sample (the encoders' last, empty, sample comes at 0). */
        long durationUs() {
            // For a 10 fps track of 20 samples read by media, times run from 0 to 1,900,000, so
            // this returns 1,900,000 µs, while the KEY_DURATION that media sets is 2,000,000.
            long latest = 0;
            for (long time : times) latest = Math.max(latest, time);
            return latest;
        }
    }

    /** What the muxer wrote, by the content of the file it wrote. */
    private static final Map<String, List<Media>> written = new ConcurrentHashMap<>();

    /** Registers the AAC codecs Transcoder asks for; call before a transcode. */
    public static void install() {
        // Sets input and output buffers of 65,536 bytes. The codec copies each input buffer
        // straight to its output, so decoded and encoded AAC are the same bytes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    /** The length of the picture track of a file the muxer wrote, in microseconds, or -1. */
    public static long videoDurationUs(File file) throws IOException {
        return durationUs(file, "video/");
    }

    /** The length of the sound track of a file the muxer wrote, in microseconds, or -1. */
    public static long audioDurationUs(File file) throws IOException {
        return durationUs(file, "audio/");
    }

    /**
     * Finds the file by its bytes, so it must be the one Muxer.stop wrote, unchanged. The answer
     * comes from the first track whose MIME type starts with kind, such as "video/avc" for
     * "video/".
     */
    private static long durationUs(File file, String kind) throws IOException {
        List<Media> tracks = written.get(key(Files.readAllBytes(file.toPath())));
        if (tracks == null) return -1;
        for (Media media : tracks) {
            if (media.format.getString(MediaFormat.KEY_MIME).startsWith(kind)) return media.durationUs();
        }
        return -1;
    }

    private static String key(byte[] content) {
        // Builds the key from the hex of Arrays.hashCode, a colon and the byte count; Muxer.stop
        // stores under it, and the lookups recompute it from file contents.
        return Integer.toHexString(Arrays.hashCode(content)) + ":" + content.length;
    }

    private static List<Media> read(byte[] content) {
        // Files written by the muxer are not MP4, so they come from the map; anything else is
        // parsed as MP4 by mp4parser from memory. Lists from the map are returned as stored,
        // shared with the muxer that made them.
        List<Media> tracks = written.get(key(content));
        if (tracks != null) return tracks;
        tracks = new ArrayList<>();
        try {
            Movie movie = MovieCreator.build(new MemoryDataSourceImpl(content));
            for (Track track : movie.getTracks()) {
                tracks.add(media(track));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return tracks;
    }

    private static Media media(Track track) {
        // A track whose handler is "vide" becomes AVC video. Any other track is read as audio, so
        // its sample entry must be an AudioSampleEntry or the cast throws.
        long timescale = track.getTrackMetaData().getTimescale();
        boolean video = "vide".equals(track.getHandler());
        MediaFormat format;
        if (video) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    (int) track.getTrackMetaData().getWidth(), (int) track.getTrackMetaData().getHeight());
            double seconds = (double) track.getDuration() / timescale;
            // The frame rate is samples over seconds, rounded: 20 samples over 2.0 s gives 10.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(track.getSamples().size() / seconds));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        } else {
            AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) entry.getSampleRate(), entry.getChannelCount());
        }
        Media media = new Media(format);
        // MP4 sync tables number samples from 1, hence i + 1, and a null table means every sample
        // is a key sample. binarySearch relies on the table being in ascending order.
        long[] sync = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        long time = 0;
        int largest = 0;
        for (int i = 0; i < track.getSamples().size(); i++) {
            Sample sample = track.getSamples().get(i);
            ByteBuffer bytes = sample.asByteBuffer();
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            largest = Math.max(largest, data.length);
            media.samples.add(data);
            // Converts timescale units to microseconds, rounding down. At timescale 44100 with
            // 1024-unit samples, the third sample starts at 2048 and gets 2048 * 1000000 / 44100 =
            // 46439 µs.
            media.times.add(time * 1000000L / timescale);
            boolean key = sync == null || Arrays.binarySearch(sync, i + 1) >= 0;
            media.flags.add(key ? MediaExtractor.SAMPLE_FLAG_SYNC : 0);
            time += durations[i];
        }
        // Set to the largest sample, so a reader that sizes its buffer from KEY_MAX_INPUT_SIZE can
        // hold any sample of the track; time now holds the end of the last sample, which gives the
        // full length.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, largest);
        format.setLong(MediaFormat.KEY_DURATION, time * 1000000L / timescale);
        return media;
    }

    /**
     * Reads like Clips' descriptor reader: positional reads leave the descriptor's offset where it
     * was, and the loop ends when the buffer is full or a read returns nothing.
     */
    private static byte[] content(FileDescriptor fd) {
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer content = ByteBuffer.allocate((int) channel.size());
            while (content.hasRemaining() && channel.read(content, content.position()) > 0) {
            }
            return content.array();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] content(String path) {
        try {
            return Files.readAllBytes(new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path).toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each extractor holds the tracks of the opened source, the selected tracks in the order they
     * were chosen, and next[i], the index of track i's next sample. Reading walks all selected
     * tracks merged by time.
     */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private List<Media> tracks = new ArrayList<>();
        private final List<Integer> selected = new ArrayList<>();
        private int[] next = new int[0];

        /** Also tells the retriever the length, as Transcoder reads it from there. */
        private void open(byte[] content) {
            tracks = read(content);
            next = new int[tracks.size()];
            long longest = 0;
            for (Media media : tracks) longest = Math.max(longest, media.durationUs());
            // Registered under Clips.digest of the bytes, which is the key Clips.describe's
            // transform gives a descriptor of the same file. The value is in milliseconds from the
            // latest sample time, so 1,900,000 µs becomes "1900".
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Clips.digest(content)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(longest / 1000));
        }

        @Implementation
        protected void setDataSource(String path) {
            open(content(path));
        }

        @Implementation
        protected void setDataSource(String path, Map<String, String> headers) {
            open(content(path));
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            open(content(uri.toString()));
        }

        @Implementation
        protected void setDataSource(FileDescriptor fd) {
            open(content(fd));
        }

        /**
         * The whole file is read; offset and length are not used.
         */
        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            open(content(fd));
        }

        @Implementation
        protected int getTrackCount() {
            return tracks.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Returns a copy, so callers that change the returned format leave the stored one
            // unchanged.
            return new MediaFormat(tracks.get(index).format);
        }

        @Implementation
        protected void selectTrack(int index) {
            // Selecting a track twice adds nothing, and list order decides ties in
            // getSampleTrackIndex.
            if (!selected.contains(index)) selected.add(index);
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected.remove(Integer.valueOf(index));
        }

        /** The selected track whose next sample comes first, or -1 at the end of all of them. */
        @Implementation
        protected int getSampleTrackIndex() {
            int first = -1;
            for (int index : selected) {
                Media media = tracks.get(index);
                if (next[index] >= media.samples.size()) continue;
                // Exhausted tracks are skipped above. The strict < keeps the earlier-selected
                // track on equal times: with video selected before audio and both at 0, video
                // comes first.
                if (first < 0 || media.times.get(next[index]) < tracks.get(first).times.get(next[first])) first = index;
            }
            return first;
        }

        @Implementation
        protected long getSampleTime() {
            int index = getSampleTrackIndex();
            // -1 here, and flags 0 below, mark the end, once every selected track is exhausted or
            // none is selected.
            return index < 0 ? -1 : tracks.get(index).times.get(next[index]);
        }

        @Implementation
        protected int getSampleFlags() {
            int index = getSampleTrackIndex();
            return index < 0 ? 0 : tracks.get(index).flags.get(next[index]);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int index = getSampleTrackIndex();
            if (index < 0) return -1;
            byte[] sample = tracks.get(index).samples.get(next[index]);
            // Writes the sample at offset, then leaves position at offset and limit at its end, so
            // the caller sees exactly the sample. A sample larger than capacity minus offset makes
            // put throw BufferOverflowException.
            buffer.limit(buffer.capacity()).position(offset);
            buffer.put(sample);
            buffer.position(offset);
            buffer.limit(offset + sample.length);
            return sample.length;
        }

        @Implementation
        protected boolean advance() {
            int index = getSampleTrackIndex();
            if (index < 0) return false;
            // Only the track that supplied the current sample moves on; the result says whether
            // any selected sample is left.
            next[index]++;
            return getSampleTrackIndex() >= 0;
        }

        /** Each selected track goes to its last key sample at or before the time. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            for (int index : selected) {
                Media media = tracks.get(index);
                int at = 0;
                // Scans samples up to timeUs and keeps the last one with a sync flag; mode is
                // ignored. With no key sample at or before the time, the track restarts at 0. For
                // example, with keys at 0 and 300000 µs, seeking to 450000 lands on the sample at
                // 300000.
                for (int i = 0; i < media.samples.size() && media.times.get(i) <= timeUs; i++) {
                    if (media.flags.get(i) != 0) at = i;
                }
                next[index] = at;
            }
        }

        @Implementation
        protected void release() {
        }
    }

    @Implements(MediaMuxer.class)
    public static class Muxer {
        private String path;
        private final List<Media> tracks = new ArrayList<>();

        @Implementation
        protected void __constructor__(String path, int format) {
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            // A track's index is its position in the list, starting at 0, and writeSampleData
            // expects that index.
            tracks.add(new Media(format));
            return tracks.size() - 1;
        }

        @Implementation
        protected void setOrientationHint(int degrees) {
        }

        @Implementation
        protected void setLocation(float latitude, float longitude) {
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
            byte[] data = new byte[info.size];
            // Copies info.size bytes from info.offset through a duplicate, so the caller's buffer
            // keeps its position and limit. A key-frame flag becomes SAMPLE_FLAG_SYNC, so an
            // Extractor reading the tracks back can seek to it.
            ByteBuffer source = buffer.duplicate();
            source.position(info.offset);
            source.get(data);
            Media media = tracks.get(track);
            media.samples.add(data);
            media.times.add(info.presentationTimeUs);
            media.flags.add((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0);
        }

        /** Writes the samples to the file, and tells the retriever its length. */
        @Implementation
        protected void stop() {
            // The file holds the samples of all tracks back to back, then the path's bytes; it is
            // not an MP4. Because of the path, outputs with the same samples at different paths
            // differ in content. The file can be read back only through the written map.
            try (FileOutputStream out = new FileOutputStream(path)) {
                for (Media media : tracks) {
                    for (byte[] sample : media.samples) out.write(sample);
                }
                out.write(path.getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            long longest = 0;
            for (Media media : tracks) longest = Math.max(longest, media.durationUs());
            // Stores the tracks under the key of what was just written, then the length in
            // milliseconds under the path: a video whose latest sample is at 1,900,000 µs gives
            // "1900".
            written.put(key(content(path)), tracks);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(longest / 1000));
        }

        @Implementation
        protected void release() {
        }
    }

    private Mp4Media() {
    }
}
