package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.AccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.MySharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Licence and free-trial screens: input rules, the unreachable licence server, the stored licence check. */
@RunWith(RobolectricTestRunner.class)
public class AccessLicenceTest {

    @Before
    public void reset() {
        AppData.isExtendLicence = false;
        // A device always has one; Robolectric starts without.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
    }

    @Test
    public void activationChecksInputAndReportsRefusal() throws Exception {
        LicenceActivity a = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        assertEquals("Device ID: 5e1f2a3b4c5d6e7f", text(a, R.id.deviceCode));
        assertNull(toast()); // nothing stored yet: no licence error

        click(a, R.id.activateButton);
        assertEquals("Enter licence number and email", toast());
        type(a, R.id.licenceKey, "KEY-1");
        type(a, R.id.email, "shop@");
        click(a, R.id.activateButton);
        assertEquals("Enter valid email", error(a, R.id.email));

        type(a, R.id.email, "shop@example.com");
        a.findViewById(R.id.activateButton).performClick(); // the reply waits for the looper
        assertFalse(a.findViewById(R.id.activateButton).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loadingProgressBar).getVisibility());
        awaitToast(", Unable to activate licence");
        assertTrue(a.findViewById(R.id.activateButton).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.loadingProgressBar).getVisibility());
        assertNull(started(a));
    }

    @Test
    public void pasteFillsKeyAndFreeTrialOpensActivation() {
        LicenceActivity a = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("k", "ABCD-1234"));
        click(a, R.id.pasteLicenceButton);
        assertEquals("ABCD-1234", text(a, R.id.licenceKey));
        click(a, R.id.freeTrialButton);
        assertEquals(ActivationActivity.class.getName(), started(a));
    }

    @Test
    public void storedLicenceGoesOnOnlyForThisDeviceBeforeExpiry() {
        String device = "5E1F2A3B4C5D6E7F";
        storeLicence("another-device", day(30));
        LicenceActivity a = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        assertEquals("Invalid licence!", toast());
        assertNull(started(a));

        storeLicence(device, day(0));
        a = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        assertEquals("Licence expired!", toast());
        assertNull(started(a));

        storeLicence(device, day(30));
        a = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        assertEquals(RegistrationActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    private void storeLicence(String device, String expiry) {
        MySharedPrefs prefs = prefs();
        prefs.putString("productSerial", "ANDPOSTABVO");
        prefs.putString("licenceNumber", "LIC-9");
        prefs.putString("licencedDevice", device);
        prefs.putString("expiryDate", expiry);
    }

    @Test
    public void freeTrialChecksEmailAndReportsRefusal() throws Exception {
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        click(a, R.id.activateFreeTrail);
        assertEquals("Enter email address", error(a, R.id.email));
        type(a, R.id.email, "shop.example.com");
        click(a, R.id.activateFreeTrail);
        assertEquals("Invalid email address", error(a, R.id.email));

        type(a, R.id.email, "shop@example.com");
        a.findViewById(R.id.activateFreeTrail).performClick(); // the reply waits for the looper
        assertFalse(a.findViewById(R.id.activateFreeTrail).isEnabled());
        awaitToast(", Unable to activate free trail");
        assertTrue(a.findViewById(R.id.activateFreeTrail).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    @Test
    public void storedTrialShowsExtendForm() {
        prefs().putBoolean("isFreeTrial", true);
        prefs().putString("userEmail", "shop@example.com");
        prefs().putString("licenceNumber", "TRIAL-7");
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertEquals("Extend free trail", text(a, R.id.activateFreeTrail));
        assertEquals("shop@example.com", text(a, R.id.email));
        assertFalse(a.findViewById(R.id.email).isEnabled());
        assertEquals("TRIAL-7", text(a, R.id.licenceNumber));
        assertEquals(View.VISIBLE, a.findViewById(R.id.alreadyActivatedLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.getFreeTrialText).getVisibility());
    }
}
