/*
 * Checks that creating the manifest's application, which Robolectric does before the test runs,
 * leaves an OkHttpExecutor installed as HttpConfig's downloader.
 */
package me.obratix.obratix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.search.OkHttpExecutor;
import xd.HttpConfig;

@RunWith(RobolectricTestRunner.class)
public class ObraTixAppTest {
    @Test
    public void startInstallsTheHttpClient() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ObraTixApp);
        assertTrue(HttpConfig.getDownloader() instanceof OkHttpExecutor);
    }
}
