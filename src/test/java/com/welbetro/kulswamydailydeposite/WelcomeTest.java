/*
 * Robolectric tests drive WelcomeActivity after an agent logs in, checking what its drawer,
 * buttons, search spinner and lists show against the service's data. Each test gets its activity
 * from loginAsAgent101 and relies on inherited helpers such as waitFor, click, type and
 * nextStarted, and on the inherited stub field. Work queued on the main looper is flushed with
 * idle() before asserting, while results that arrive over the network are polled with waitFor.
 * Some tests stop, restart or take over the service's port to make calls fail.
 */
package com.welbetro.kulswamydailydeposite;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbetro.kulswamydailydeposite.common.CommonUtils;
import com.welbetro.kulswamydailydeposite.view.LoginActivity;
import com.welbetro.kulswamydailydeposite.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough that every row of the lists is laid out
public class WelcomeTest extends ServiceTestSupport {

    /**
     * Casts without checking, so callers must already have waited for the view to exist and be a
     * TextView; otherwise this throws.
     */
    private static String text(WelcomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void openDrawerItem(WelcomeActivity welcome, int id) throws Exception {
        Menu menu = ((NavigationView) welcome.findViewById(R.id.nav_view)).getMenu();
        // Runs the item's action as a tap on the drawer entry would, so the same item-selected
        // handling runs.
        menu.performIdentifierAction(id, 0);
        // Flushes what the selection posted to the main looper, so the new screen is in place when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list holds that many rows, and returns it. */
    private static RecyclerView rowsOf(WelcomeActivity welcome, int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = (RecyclerView) welcome.findViewById(R.id.recycler_view);
            // The list view or its adapter can be missing while the screen is still switching, so
            // both are checked before counting rows.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // Looked up again after the wait, because the lambda cannot hand its result out.
        return (RecyclerView) welcome.findViewById(R.id.recycler_view);
    }

    private static String rowName(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the
        // tall-screen qualifier on the class keeps every asserted row laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_textViewCustomerName)).getText().toString();
    }

    @Test
    public void opensOnTheLoggedInAgentsDetailsWhoseButtonOpensTheCollectionSequence() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        waitFor(() -> welcome.findViewById(R.id.TextViewAgentName) != null);

        assertEquals("101", text(welcome, R.id.TextViewAgentID));
        assertEquals("Ramesh Patil", text(welcome, R.id.TextViewAgentName));
        assertEquals("9822001101", text(welcome, R.id.TextViewMobileNumber));
        assertEquals("15250.00", text(welcome, R.id.TextViewAvailableBalance));

        click(welcome, R.id.btn_Collection_sequence);
        // The button has to lead to the same four-row sequence that the drawer entry opens.
        rowsOf(welcome, 4);
    }

    @Test
    public void collectionSequenceListsPendingFirstAndARowOpensItsDetails() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        openDrawerItem(welcome, R.id.nav_collection_sequence);
        RecyclerView list = rowsOf(welcome, 4);

        // These positions check the order the test name describes, not just that the rows are
        // present.
        assertEquals("Sunil Deshmukh", rowName(list, 0));
        assertEquals("Meena Kulkarni", rowName(list, 1));
        assertEquals("Sunita Jadhav", rowName(list, 2));
        assertEquals("Anil Pawar", rowName(list, 3));

        // Clicking a row replaces the list with that account's details, which are awaited by their
        // installment field.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> welcome.findViewById(R.id.installmentAmt) != null);
        assertEquals("Meena Kulkarni", text(welcome, R.id.customerName));
        assertEquals("DD1001004", text(welcome, R.id.custAccountNo));
        assertEquals("50", text(welcome, R.id.installmentAmt));

        // Back has to return to the full list, not to an empty or reloaded one.
        welcome.onBackPressed();
        rowsOf(welcome, 4);
    }

    @Test
    public void searchByNameListsTheMatchesAndARowOpensItsDetails() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        openDrawerItem(welcome, R.id.nav_list_accounts);
        ((Spinner) welcome.findViewById(R.id.spinner_search_title)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        type(welcome, R.id.searchEditText, "Patil & Sons");
        click(welcome, R.id.searchBtn);
        waitForAlert("No account found"); // the "&" reaches the service as text
        type(welcome, R.id.searchEditText, "SUN");
        click(welcome, R.id.searchBtn);
        // The second query must replace the earlier failed result and give exactly two rows, in
        // this order.
        RecyclerView list = rowsOf(welcome, 2);

        assertEquals("Sunita Jadhav", rowName(list, 0));
        assertEquals("Sunil Deshmukh", rowName(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> welcome.findViewById(R.id.custInstallmentBalance) != null);
        assertEquals("DD1001002", text(welcome, R.id.custAccountNo));
        assertEquals("1500", text(welcome, R.id.custInstallmentBalance));
    }

    @Test
    public void marathiGivesMarathiDrawerTitlesAndEnglishBringsThemBack() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        openDrawerItem(welcome, R.id.nav_change_language);
        // Fetched once before switching, so the asserts show the same menu object is retitled in
        // each language.
        Menu menu = ((NavigationView) welcome.findViewById(R.id.nav_view)).getMenu();

        welcome.findViewById(R.id.radioButtonMarathi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("एजंट तपशील", menu.findItem(R.id.nav_agent_details).getTitle().toString());
        assertEquals("बाहेर पडा", menu.findItem(R.id.nav_logout).getTitle().toString());
        assertEquals("भाषा बदला", welcome.getTitle().toString()); // the screen itself is drawn anew

        welcome.findViewById(R.id.radioButtonEnglish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agent Details", menu.findItem(R.id.nav_agent_details).getTitle().toString());
        assertEquals("Change Language", welcome.getTitle().toString());
    }

    @Test
    public void aCallThatFailsAfterTheSequenceWasLeftDoesNotCrash() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        // Frees the service's port, so the raw ServerSocket below can bind the same port taken
        // from CommonUtils.SERVICE_URL.
        stub.stop();
        stub = null;
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches an exception thrown on any thread, including a network callback thread, which
        // would otherwise crash the test process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try (ServerSocket service = new ServerSocket(URI.create(CommonUtils.SERVICE_URL).getPort(), 50,
                InetAddress.getLoopbackAddress())) {
            // If the app never connects, accept throws after 15 s instead of hanging the test.
            service.setSoTimeout(15000);
            openDrawerItem(welcome, R.id.nav_collection_sequence);
            Socket call = service.accept(); // the service holds the call until the screen is left
            // The screen that made the call is left while the call is still open.
            openDrawerItem(welcome, R.id.nav_agent_details);
            // Closing without a reply makes the pending call fail only after its screen is gone.
            call.close();
        }
        // The call's failure callback must have finished before the handler is restored, or a late
        // crash would go unrecorded.
        waitFor(() -> CommonUtils.RetrofitOKHTTPApiClient().dispatcher().runningCallsCount() == 0);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(crash[0]);
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        openDrawerItem(welcome, R.id.nav_logout);

        nextStarted(LoginActivity.class);
        waitFor(welcome::isFinishing); // the service's thread finishes it after starting Login
    }

    @Test
    public void aClosedSessionOpensLogin() throws Exception {
        WelcomeActivity welcome = loginAsAgent101();
        stopService(); // the service restarts: the session is gone
        startService();
        // The app still sends its old session id, which the restarted service no longer knows.
        openDrawerItem(welcome, R.id.nav_collection_sequence);

        nextStarted(LoginActivity.class);
        assertEquals("Session expired, please login again", ShadowToast.getTextOfLatestToast());
        // Checked at once, unlike logout, because here the finish must already have happened when
        // Login was started.
        assertTrue(welcome.isFinishing());
    }
}
