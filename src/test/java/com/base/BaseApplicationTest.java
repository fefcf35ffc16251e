/*
 * Checks under Robolectric that creating the application fills its static state, and that login
 * polling stopped while a check is under way stays stopped. The first test reads BaseApplication's
 * static fields after startup. The second removes the active network, runs one due login check,
 * ends the polling and then drains the main looper.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cinema.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void onCreateSetsUpFontEmoticonsAndImageLoader() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The instance Robolectric created must be the one BaseApplication hands out statically.
        assertSame(app, BaseApplication.getApplication());
        assertNotNull(BaseApplication.typeFaceGlobal);
        assertTrue(ImageLoader.getInstance().isInited());
        // The emoticon map holds 58 keys, "[zemo1]" to "[zemo58]"; the first and last entries are
        // checked against their drawables.
        assertEquals(58, BaseApplication.mEmoticonsId.size());
        assertEquals(R.drawable.zemoji_e1, (int) BaseApplication.mEmoticonsId.get("[zemo1]"));
        assertEquals(R.drawable.zemoji_e58, (int) BaseApplication.mEmoticonsId.get("[zemo58]"));
        assertNotNull(BaseApplication.UPDATE_PATH);
    }

    @Test
    public void loginPollingEndedWhileACheckIsOnItsWayStaysEnded() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // A null active network makes the login check take its offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.beginLoginValidateListener();
        app.runnableLoginValidate.run(); // the check falls due; its (offline) answer is queued
        app.endLoginValidateListener();
        // Idling the main looper runs the answer that was queued before polling ended. The
        // assertion then shows that this answer did not post the check again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.handlerLoginValidate.hasCallbacks(app.runnableLoginValidate));
    }
}
