/*
 * Checks that an online-music fragment, once attached to an activity, has a presenter that fetches
 * the selected speaker's categories and hands them to setMusicResource. Before the fragment is
 * created, the test reports a connected Wi-Fi network and initialises the JdPlay SDK. It then
 * waits until a device is discovered and selects the first one. After the fetch is started, it
 * polls until the list arrives and checks its size and first name.
 */
package com.hg.newhome.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrafen.support.jdplay.api.JdDeviceManager;
import com.garrafen.support.jdplay.api.JdPlay;
import com.garrafen.support.jdplay.api.data.resource.BCategory;
import com.garrafen.support.jdplay.sdk.JdPlayManager;
import com.hg.newhome.activity.control.MattressTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseOnlineFragmentTest {

    /** An online-music fragment that keeps what its presenter delivers. */
    public static class Online extends BaseOnlineFragment {
        /**
         * Stays null until the presenter delivers, which is the condition the second wait polls
         * for.
         */
        List<?> data;

        @Override
        public void setMusicResource(List<?> data, boolean isFirstPage, boolean hasMoreData) {
            // The paging flags are ignored; only the latest list is kept.
            this.data = data;
        }
    }

    @Test
    public void anAttachedFragmentsPresenterDeliversTheSpeakersCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports a connected Wi-Fi network as the active one before the SDK is initialised.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JdPlayManager.getInstance().initialize(app);
        // Discovery is asynchronous, so this polls until the device manager lists at least one
        // device.
        MattressTest.waitFor(() -> !JdDeviceManager.getInstance(app).getDevices().isEmpty());
        JdPlay.getInstance().selectDevice(JdDeviceManager.getInstance(app).getDevices().get(0).getUuid());

        Activity host = Robolectric.setupActivity(Activity.class);
        Online online = new Online();
        // commitNow attaches the fragment synchronously, so its lifecycle has run before
        // mPresenter is used on the next line.
        host.getFragmentManager().beginTransaction().add(online, "online").commitNow();
        online.mPresenter.getMusicResource(null);
        MattressTest.waitFor(() -> online.data != null);
        // Three categories are expected, and the first one's name is compared as literal text.
        assertEquals(3, online.data.size());
        assertEquals("流行", ((BCategory) online.data.get(0)).getName());
    }
}
