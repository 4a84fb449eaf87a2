/*
 * Checks the Contact us, Products and Settings screens, each reached by tapping drawer rows 6, 7
 * and 8 through open(). Contact us must refuse an empty message and otherwise hand a mail intent
 * to a chooser. Products lists five entries whose taps open links. Settings stores the two
 * switches, asks for the overlay permission before the tray switch can turn on, and disables the
 * tray switch while detection is off, even after the screen is opened again.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.fragment.ProductsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact us, Products and Settings, each opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest extends TestSupport {

    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Notes the fragment showing before the tap, then waits for a different fragment that has a
     * view and is not PlaylistsFragment. This way the result is the new screen, not the old one or
     * the starting playlists.
     */
    private Fragment open(final int row) throws Exception {
        final Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        tap((RecyclerView) main.findViewById(R.id.fragment_navigation_drawer), row);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) != before
                && main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView() != null
                && !(main.getSupportFragmentManager().findFragmentById(R.id.container_body)
                instanceof com.go.musix.ui.fragment.PlaylistsFragment));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void contactSendsAMailAndRefusesAnEmptyMessage() throws Exception {
        // Name and subject are filled but the message is left empty.
        Fragment contact = open(6);
        ((EditText) contact.getView().findViewById(R.id.txtName)).setText("Dana");
        ((EditText) contact.getView().findViewById(R.id.txtSubject)).setText("Hi");
        contact.getView().findViewById(R.id.btnSend).performClick();
        // An empty message gives a toast and starts no chooser.
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        assertNull(started(main, Intent.ACTION_CHOOSER));

        ((EditText) contact.getView().findViewById(R.id.txtMessage)).setText("Great app");
        contact.getView().findViewById(R.id.btnSend).performClick();
        // The chooser wraps an ACTION_SENDTO mail intent. Its mailto data holds the support
        // address, and its text is the name, a newline, then the message.
        Intent mail = started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@musix.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dana\nGreat app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productsListsFiveAndATapOpensItsLink() throws Exception {
        Fragment products = open(7);
        RecyclerView list = (RecyclerView) products.getView().findViewById(R.id.rec_view);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 1 opens an ACTION_VIEW intent carrying that product's link constant.
        tap(list, 1);
        Intent view = started(main, Intent.ACTION_VIEW);
        assertEquals(ProductsFragment.JETRADIO, view.getDataString());
    }

    @Test
    public void settingsStoreTheSwitchesAndGuardTheTray() throws Exception {
        PreferenceFragment settings = (PreferenceFragment) open(8);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        SwitchPreference enable = (SwitchPreference) settings.findPreference("enable");
        SwitchPreference showTray = (SwitchPreference) settings.findPreference("showTray");
        ListView rows = settings.getListView();

        // In the settings list row 0 is the "enable" switch and row 1 is "showTray". Clicking row
        // 1 first turns the tray off, since it starts on.
        rows.performItemClick(null, 1, 1);
        assertFalse(prefs.getBoolean("showTray", true));
        started(main, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

        // Without the overlay permission, turning the tray on is refused: the switch stays off and
        // the permission settings screen is started.
        rows.performItemClick(null, 1, 1);
        assertFalse("refused without the overlay permission", showTray.isChecked());
        assertNotNull(started(main, Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        // Once the shadow reports the permission granted, the same click stores the tray as on.
        ShadowSettings.setCanDrawOverlays(true);
        rows.performItemClick(null, 1, 1);
        assertTrue(prefs.getBoolean("showTray", false));

        // Turning detection off stores it as off and disables the tray switch.
        rows.performItemClick(null, 0, 0);
        assertFalse(prefs.getBoolean("enable", true));
        assertFalse(showTray.isEnabled());
        assertFalse(enable.isChecked());

        // Leaving for Contact us and opening Settings again builds a new screen, which still
        // disables the tray switch from the stored "enable" value.
        open(6);
        settings = (PreferenceFragment) open(8);
        assertFalse("reopened with detection off", settings.findPreference("showTray").isEnabled());
    }
}
