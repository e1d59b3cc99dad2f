/*
 * Drives the TOCOPlayer doorbell API against the local Doorbell, which is restarted before each
 * test so that every test starts from a fresh device. The tests cover connect return codes and
 * reading and writing JSON configs into caller buffers. They also list recordings by date and day,
 * and create, use and revoke a guest share. Results are written as text into byte arrays, which
 * text turns back into a trimmed string.
 */
package com.ixretro.playlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ixretro.playlibrary.TOCOPlayer.DEVICETYPE;
import com.ixretro.standin.Doorbell;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DoorbellTest {
    private static final String DID = "DBL-000123-KXWVT";

    @Before
    public void freshDoorbell() throws Exception {
        Doorbell.start();
    }

    private static int connect(String user, String pwd) {
        // Returns the player handle on success or a negative code, which the tests read as -3 for
        // an unknown id and -2 for a wrong password.
        return TOCOPlayer.TOCO_Connect(5000, DID, user, pwd, "", "", "");
    }

    private static String text(byte[] buf) {
        // trim also strips the zero bytes left after the text in the buffer, since String.trim
        // removes every character up to U+0020, NUL included.
        return new String(buf, StandardCharsets.UTF_8).trim();
    }

    @Test
    public void connectsWithIdAndPasswordThenReadsAndSetsSettings() throws Exception {
        assertEquals(-3, TOCOPlayer.TOCO_Connect(5000, "DBL-999999-NONE", "admin", "888888", "", "", ""));
        assertEquals(-2, connect("admin", "wrong"));
        // Connect returns the handle of the player created here, so the later calls on player act
        // on this connection.
        int player = TOCOPlayer.TOCO_CreatePlayer(null);
        assertEquals(player, connect("admin", "888888"));
        assertEquals(1280, TOCOPlayer.TOCO_GetVideoWidth(player));
        assertEquals(0, TOCOPlayer.TOCO_StartPlay(player));

        byte[] info = new byte[1024];
        assertEquals(0, TOCOPlayer.TOCO_GetAllConfigs(player, info));
        assertEquals("2.1.3", new JSONObject(text(info)).getString("sw_ver"));
        assertEquals(0, TOCOPlayer.TOCO_GetConfig(player, DEVICETYPE.DeviceType_low_battery, info));
        assertEquals("{\"status\":1,\"percent\":85}", text(info));
        String volume = "{\"ring_volume\":40}";
        // The length passed is the JSON's char count, which equals its byte count because the text
        // is ASCII.
        assertEquals(0, TOCOPlayer.TOCO_SetConfig(player, volume, volume.length()));
        assertEquals(0, TOCOPlayer.TOCO_GetConfig(player, DEVICETYPE.DeviceType_ring_volume, info));
        assertEquals(volume, text(info));
        // A config carrying an unknown key is refused with -3.
        assertEquals(-3, TOCOPlayer.TOCO_SetConfig(player, "{\"ring_volume\":10,\"no_such\":1}", 31));
        assertEquals(-3, TOCOPlayer.TOCO_GetConfig(player, DEVICETYPE.DeviceType_sd_format, info));
        // Returns -1 when the 16-byte buffer cannot hold the config JSON.
        assertEquals(-1, TOCOPlayer.TOCO_GetAllConfigs(player, new byte[16]));

        assertEquals(0, TOCOPlayer.TOCO_DisConnect(player));
        // After disconnect the handle is no longer usable, and calls on it return -1.
        assertEquals(-1, TOCOPlayer.TOCO_GetAllConfigs(player, info));
        assertEquals(-1, TOCOPlayer.TOCO_StartPlay(player));
    }

    @Test
    public void listsRecordingsByDate() throws Exception {
        int player = connect("admin", "888888");
        byte[] info = new byte[1024];
        assertEquals(0, TOCOPlayer.TOCO_GetRecDateList(player, info));
        assertEquals("[\"20240301\",\"20240302\"]", text(info));
        assertEquals(0, TOCOPlayer.TOCO_GetRecDayList(player, "20240301", info));
        assertEquals("[\"20240301_081502\",\"20240301_173044\"]", text(info));
        assertEquals(0, TOCOPlayer.TOCO_StartPlayRec(player, "20240301_173044", "GMT+08:00"));
        // Only names from the day list can be played; a name not in it gives -3.
        assertEquals(-3, TOCOPlayer.TOCO_StartPlayRec(player, "20240303_000000", "GMT+08:00"));
    }

    @Test
    public void aShareStringLetsTheGuestConnectUntilRemoved() throws Exception {
        int admin = connect("admin", "888888");
        byte[] share = new byte[256];
        // A 17-byte name is refused with -1111, while the 5-byte "guest" below succeeds.
        assertEquals(-1111, TOCOPlayer.TOCO_GetShareString(admin, "888888", "a name of 17 byte", 3, 0, share));
        // The admin password is checked again here, and a wrong one gives -2 as it does at
        // connect.
        assertEquals(-2, TOCOPlayer.TOCO_GetShareString(admin, "wrong", "guest", 3, 0, share));
        assertEquals(0, TOCOPlayer.TOCO_GetShareString(admin, "888888", "guest", 3, 0, share));
        assertEquals(DID, TOCOPlayer.TOCO_DecodeDid(text(share)));
        // The share string is Base64 (flags 0, Base64.DEFAULT) of a JSON object whose pwd field is
        // the guest password, and TOCO_DecodeDid recovers the device id from the same string.
        JSONObject guest = new JSONObject(new String(Base64.decode(text(share), 0), StandardCharsets.UTF_8));
        assertTrue(connect("guest", guest.getString("pwd")) > 0);

        byte[] users = new byte[512];
        assertEquals(0, TOCOPlayer.TOCO_GetUserList(admin, users));
        JSONObject listed = new JSONArray(text(users)).getJSONObject(0);
        assertEquals("guest", listed.getString("name"));
        // The flag 3 passed to GetShareString comes back as the listed user's flag.
        assertEquals(3, listed.getInt("flag"));
        assertEquals(0, TOCOPlayer.TOCO_RemoveUsers(admin, "[\"guest\"]"));
        // Removing the user revokes the shared password, so the same guest login now fails with
        // -2.
        assertEquals(-2, connect("guest", guest.getString("pwd")));
    }
}
