/*
 * Round-trip tests of a sound link. SinVoicePlayer turns a string into tones, and Robolectric's
 * ShadowAudioTrack listener collects every PCM buffer written to an AudioTrack. WaveDecode is then
 * fed that PCM frame by frame until it reports a code, whose bytes are compared with the sent
 * string. The player and the decoder are built with matching settings, and the round trip depends
 * on that. One test sends a multi-line word with non-ASCII letters. The other sends 125
 * characters, then checks that PcmPlayer writes no PCM at all for 126.
 */
package com.vallarix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallarix.encoder.PcmPlayer;
import com.vallarix.encoder.SinVoicePlayer;
import com.vallarix.jni.WaveDecode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundWaveTest {

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // Each buffer the players write is appended to played. A new test instance is made for
        // each test, so played starts empty each time.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        WaveDecode.init(7000, 2, 44100, 44100);
    }

    /** Plays the word as the provisioning screen does and returns the PCM written to the track. */
    private byte[] send(String word) throws InterruptedException {
        // The latch lets send wait up to 10 seconds for onPlayEnd, so the collected bytes are read
        // only after playback has ended; a timeout fails the test.
        CountDownLatch ended = new CountDownLatch(1);
        SinVoicePlayer player = new SinVoicePlayer(7000, 2, 44100);
        player.setListener(new SinVoicePlayer.Listener() {
            @Override
            public void onPlayStart(int estimatedTime) {
            }

            @Override
            public void onPlayEnd() {
                ended.countDown();
            }
        });
        player.play(word, true, 1000);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        player.stop();
        return played.toByteArray();
    }

    /** Feeds half a frame of silence first, so that frames straddle the codes, then the PCM. */
    private static int decode(byte[] pcm) {
        int size = WaveDecode.getFrameSize();
        WaveDecode.fillData(new byte[size / 2]);
        // Chunks are one decoder frame each, and the last may be shorter. For example, with a
        // frame of 4096 bytes and 10000 bytes of PCM, the chunks are 4096, 4096 and 1808. The
        // first nonzero status stops the loop and is returned.
        for (int i = 0; i < pcm.length; i += size) {
            int status = WaveDecode.fillData(Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + size)));
            if (status != 0) {
                return status;
            }
        }
        // 0 means all the PCM was fed without the decoder reporting a code.
        return 0;
    }

    @Test
    public void aWordSentAsTonesIsDecodedBack() throws Exception {
        String word = "home-ssid\npässwörd 42\nx7";
        // ä and ö take two UTF-8 bytes each, so the word is longer in bytes than in characters,
        // and the comparison is done on the decoded UTF-8 text.
        assertEquals(1, decode(send(word)));
        assertEquals(word, new String(WaveDecode.getCodeResult(), UTF_8));
    }

    @Test
    public void theLongestWordThePacketCarriesIsDecodedBackAndALongerOneIsRefused() throws Exception {
        // 125 one-byte characters is the size the test expects to still fit; one character more
        // must be refused.
        String longest = "x".repeat(125);
        assertEquals(1, decode(send(longest)));
        assertEquals(longest, new String(WaveDecode.getCodeResult(), UTF_8));

        // played is emptied so that only the second player's output is measured.
        played.reset();
        PcmPlayer player = new PcmPlayer(7000, 2, 44100);
        player.setSendString(longest + "x");
        player.play();
        assertEquals(0, played.size());
    }
}
