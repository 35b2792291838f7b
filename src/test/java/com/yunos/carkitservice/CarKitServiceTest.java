/*
 * Drives CarKitService through the IRemoteCarKit binder it returns, against a HeadUnit peer
 * listening on localhost whose received events the tests read by their type string. connect()
 * stores the peer's address in the "carinfo" preferences and fires a connectivity broadcast, which
 * starts the link. Client records each callback the service sends, and await runs the main looper
 * until a check yields a value. readBack creates a second service to show what the first persisted
 * to preferences.
 */
package com.yunos.carkitservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.replay.CarLinkState;
import com.yunos.carkitsdk.ConnectionStatusInfo;
import com.yunos.carkitsdk.TransferInfo;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.IRemoteCallback;
import unnamed.IRemoteCarKit;

@RunWith(RobolectricTestRunner.class)
public class CarKitServiceTest {
    /**
     * Files to send and receive live here; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered as client 7 by connect().
     */
    private final Client client = new Client();
    private ServiceController<CarKitService> controller;
    private CarKitService service;
    private IRemoteCarKit api;
    private HeadUnit head;

    /**
     * Each test gets a freshly created service and talks to it only through the interface from
     * onBind, as a bound client would.
     */
    @Before
    public void bind() {
        controller = Robolectric.buildService(CarKitService.class).create();
        service = controller.get();
        api = IRemoteCarKit.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Destroys the service only when a test has not already done so (state is null after destroy),
     * then closes the head unit if one was started.
     */
    @After
    public void unbind() throws Exception {
        if (service.state != null) {
            controller.destroy();
        }
        if (head != null) {
            head.close();
        }
    }

    /**
     * The account is read back through a second service, which shows login and logout reach the
     * preferences and are restored on the next create.
     */
    @Test
    public void loginAndLogoutArePersistedAndRestored() throws Exception {
        api.login("alice", "tk");
        SharedPreferences account = prefs("account_status");
        assertTrue(account.getBoolean("islogin", false));
        assertEquals("tk", account.getString("token", null));
        assertEquals("alice", readBack(state -> state.account));

        api.logout();
        assertFalse(account.getBoolean("islogin", true));
        assertNull(service.state.account);
        assertNull(readBack(state -> state.account));
    }

    /**
     * Registering returns 0 for a new id and 2 when it replaces the callback under that id, which
     * then hears onCallbackReplaced; each change sends the id list, as strings, to the registered
     * clients.
     */
    @Test
    public void callbacksAreKeptOnePerClientAndToldTheClientList() throws Exception {
        Client second = new Client();
        Client other = new Client();
        assertEquals(0, api.registerCallback(7, client));
        assertEquals(Arrays.asList("7"), last(client.lists));
        assertEquals(2, api.registerCallback(7, second));
        assertEquals(1, client.replaced);
        api.registerCallback(8, other);
        assertEquals(Arrays.asList("7", "8"), last(second.lists));
        assertEquals(Arrays.asList("7", "8"), last(other.lists));

        // The second client, now removed, hears no more lists; the replaced first client heard
        // only its own registration.
        api.unregisterCallback(7);
        assertEquals(Arrays.asList("8"), last(other.lists));
        assertEquals(Arrays.asList("7", "8"), last(second.lists));
        assertEquals(1, client.lists.size());
    }

    /**
     * The phone name is persisted, sent to the head unit as "a" in its "m9" greeting, and reported
     * with status 1, the device name and port to the clients.
     */
    @Test
    public void connectingGreetsTheHeadUnitAndTellsEveryClient() throws Exception {
        api.setPhoneName("Bob");
        assertEquals("Bob", readBack(state -> state.phoneInfo.a));
        connect();
        assertEquals("Bob", await(() -> head.events("m9")).get(0).getString("a"));
        ConnectionStatusInfo status = last(client.statuses);
        assertEquals(1, status.status);
        assertEquals("Car-1", status.deviceName);
        assertEquals(head.port(), status.port);

        Client late = new Client();
        api.registerCallback(8, late);
        // A client registering after the link is up is told the current status at once, and the
        // head unit hears of the added id in "qr".
        assertEquals(1, last(late.statuses).status);
        assertEquals(8, await(() -> head.events("qr")).get(0).getJSONArray("added").getIntValue(0));
        api.unregisterCallback(8);
        // Unregistering sends "y10" to the head unit with the client id as taskId.
        assertEquals(8, await(() -> head.events("y10")).get(0).getLongValue("taskId"));
    }

    /**
     * The head unit accepts the "iv" offer by default and receives the bytes; "hello" gives length
     * 5, and peerId carries the client id 7.
     */
    @Test
    public void aSentFileArrivesWholeAtTheHeadUnit() throws Exception {
        connect();
        api.sendFile(7, 0, file("a.txt", "hello"), "a");
        assertEquals("hello", new String(await(() -> head.received(1))));
        JSONObject offer = head.events("iv").get(0);
        assertEquals("a.txt", offer.getString("fileName"));
        assertEquals(5, offer.getLongValue("length"));
        assertEquals(7, offer.getLongValue("peerId"));
        TransferInfo done = await(() -> client.transfer(3));
        assertTrue(done.isSender);
        assertEquals(1, client.transfers.get(0).status);
        // A finished send leaves nothing in the sending map.
        assertTrue(service.state.transfers.sending.isEmpty());
    }

    /**
     * The client is offered the head unit's file with the head unit's id as peerTransferId, then
     * asks for it with taskId 9 and the target path.
     */
    @Test
    public void anOfferedFileArrivesWholeAtTheRequestedPath() throws Exception {
        connect();
        int carId = head.offer("xyz".getBytes(), 7, "b.txt", "b");
        TransferInfo offered = await(() -> client.transfer(1));
        assertFalse(offered.isSender);
        assertEquals(carId, offered.peerTransferId);

        File out = new File(folder.getRoot(), "got.txt");
        api.requestTransfer(offered.transferId, out.getPath(), 9, 3, true);
        await(() -> client.transfer(3));
        assertEquals("xyz", new String(Files.readAllBytes(out.toPath())));
        // The "t1" request tells the head unit its own transfer id, the task id and the local
        // address.
        JSONObject request = head.events("t1").get(0);
        assertEquals(carId, request.getIntValue("peerTransferId"));
        assertEquals(9, request.getIntValue("taskId"));
        assertEquals("127.0.0.1", request.getString("address"));
    }

    @Test
    public void cancellingASendTellsTheClientAndTheHeadUnit() throws Exception {
        connect();
        // With autoAccept off the head unit leaves the offer pending, so the send can still be
        // cancelled.
        head.autoAccept = false;
        api.sendFile(7, 0, file("a.txt", "hello"), "a");
        await(() -> head.events("iv"));
        TransferInfo cancel = new TransferInfo(null, null, true, 0, 7, 0, 1, null);
        cancel.errorCode = -3;
        api.updateTransfer(cancel);

        // The client hears the cancel with its error code and with the length 5 of the pending
        // "hello" file.
        TransferInfo told = await(() -> client.transfer(5));
        assertEquals(-3, told.errorCode);
        assertEquals(5, told.fileLength);
        JSONObject j6 = await(() -> head.events("j6")).get(0);
        assertEquals(1, j6.getIntValue("transferId"));
        assertEquals(-3, j6.getIntValue("errorCode"));
        assertTrue(j6.getBooleanValue("isSender"));
        // The cancelled send is gone from the pending offers, and "j6" gives the head unit the
        // phone's transfer id 1.
        assertTrue(service.state.transfers.sendOffers.isEmpty());
    }

    /**
     * Refusing reports the head unit's own id back in "j6", marked as not the sender, and clears
     * the received offers.
     */
    @Test
    public void refusingTheCarsOfferTellsTheHeadUnitItsOwnId() throws Exception {
        connect();
        int carId = head.offer("xyz".getBytes(), 7, "b.txt", "b");
        TransferInfo offered = await(() -> client.transfer(1));
        TransferInfo refuse = new TransferInfo(null, null, false, 0, 7, 0, offered.transferId, null);
        refuse.peerTransferId = carId;
        refuse.errorCode = -4;
        api.updateTransfer(refuse);

        assertEquals(-4, await(() -> client.transfer(5)).errorCode);
        JSONObject j6 = await(() -> head.events("j6")).get(0);
        assertEquals(carId, j6.getIntValue("transferId"));
        assertFalse(j6.getBooleanValue("isSender"));
        assertTrue(service.state.transfers.receiveOffers.isEmpty());
    }

    /**
     * Each relay call becomes one head unit event: login and logout "v1", progress
     * "ProgressUpdate", share "ShareRequest", notifyEvent "ov".
     */
    @Test
    public void theRelaysArriveAtTheHeadUnit() throws Exception {
        connect();
        api.login("alice", "tk");
        api.reportProgress(7, 100, 2, "/p");
        api.shareRequest("id", "key", "dev", "n");
        api.notifyEvent("nav", "start", "{}");
        api.logout();

        // await returns the list only once it holds both "v1" events, login first, then logout.
        List<JSONObject> logins = await(() -> head.events("v1").size() == 2 ? head.events("v1") : null);
        assertEquals("alice", logins.get(0).getString("account"));
        assertTrue(logins.get(0).getBooleanValue("login"));
        assertFalse(logins.get(1).getBooleanValue("login"));
        JSONObject progress = await(() -> head.events("ProgressUpdate")).get(0);
        assertEquals(2, progress.getIntValue("code"));
        assertEquals(100, progress.getLongValue("size"));
        assertEquals("/p", progress.getString("path"));
        assertEquals("key", await(() -> head.events("ShareRequest")).get(0).getString("appKey"));
        assertEquals("start", await(() -> head.events("ov")).get(0).getString("action"));
    }

    /**
     * No car address is stored in this test, so the broadcast brings up no link and linkStatus
     * stays 0.
     */
    @Test
    public void withoutALinkTheSendDoesNothing() throws Exception {
        api.registerCallback(7, client);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(api.getConnectedDevice());
        assertEquals(0, service.state.linkStatus);

        api.sendFile(7, 0, file("a.txt", "hello"), "a");
        api.reportProgress(7, 100, 2, "/p");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a link, sendFile reports nothing and keeps no offer.
        assertTrue(client.transfers.isEmpty());
        assertTrue(service.state.transfers.sendOffers.isEmpty());
    }

    /**
     * disconnect returns 0, closes the link (the head unit sees "EOF") and reports status 0; a
     * later broadcast links again, shown by a second "m9" greeting.
     */
    @Test
    public void disconnectDropsTheLinkUntilTheNextConnect() throws Exception {
        connect();
        assertEquals(0, api.disconnect("x"));
        await(() -> head.events("EOF"));
        assertEquals(0, await(() -> last(client.statuses).status == 0 ? last(client.statuses) : null).status);
        assertNull(api.getConnectedDevice());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> "Car-1".equals(api.getConnectedDevice()));
        await(() -> head.events("m9").size() == 2);
    }

    @Test
    public void stopAndDestroyEndTheServiceForGood() throws Exception {
        connect();
        api.stopService("pkg");
        await(() -> head.events("EOF"));
        assertEquals(1, head.events("s9").size());
        // "s9" comes right before the last event, so the stop notice precedes the link closing.
        assertEquals("s9", head.events.get(head.events.size() - 2).getString("type"));

        Socket link = service.state.connection.socket;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The same socket after the broadcast shows a stopped service does not link again.
        assertSame(link, service.state.connection.socket);

        controller.destroy();
        assertNull(service.state);
        // Destroy also drops the state and unregisters every receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void destroyingWhileTheLinkOpensLeavesNoLinkOpen() throws Exception {
        controller.destroy(); // the service that links is created below, with the broadcast sticky
        head = new HeadUnit("Car-1");
        prefs("carinfo").edit().putString("host", "127.0.0.1").putInt("port", head.port()).commit();
        // A sticky broadcast reaches the receiver the new service registers in create, so linking
        // starts with no further broadcast.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller = Robolectric.buildService(CarKitService.class).create();
        Socket link = controller.get().state.connection.socket;
        while (!link.isConnected()) { // the link is up, its CONNECTED not handled yet
            Thread.sleep(10);
        }
        controller.destroy();
        // The head unit seeing "EOF" proves the link was closed although destroy came before
        // CONNECTED was handled.
        await(() -> head.events("EOF"));
    }

    /**
     * Returns once the service names Car-1 as the connected device, so the link is up and client 7
     * is registered.
     */
    private void connect() throws Exception {
        head = new HeadUnit("Car-1");
        prefs("carinfo").edit().putString("host", "127.0.0.1").putInt("port", head.port()).commit();
        api.registerCallback(7, client);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> "Car-1".equals(api.getConnectedDevice()));
    }

    /** Reads a second service's state, then destroys it so that its link does not race this test's own. */
    private static <T> T readBack(Function<CarLinkState, T> read) {
        ServiceController<CarKitService> other = Robolectric.buildService(CarKitService.class).create();
        try {
            // The second service restores its state from the shared preferences, so what it reads
            // is what the first persisted.
            return read.apply(other.get().state);
        } finally {
            other.destroy();
        }
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String file(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    /**
     * An empty list gives null, so an await on it keeps polling.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Runs the main looper until check gives a value (not null, false or empty), for 5 s at most. */
    private static <T> T await(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
            // Idles the main looper first so posted callbacks run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            // A check thus says "not yet" with null, false or an empty collection.
            if (value != null && !Boolean.FALSE.equals(value)
                    && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
                return value;
            }
            // Fails only past the 5 s deadline; until then it sleeps 10 ms and retries.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Records each callback in arrival order on lists the tests read after idling the main looper.
     */
    private static class Client extends IRemoteCallback.Stub {
        final List<TransferInfo> transfers = new ArrayList<>();
        final List<List<String>> lists = new ArrayList<>();
        final List<ConnectionStatusInfo> statuses = new ArrayList<>();
        int replaced;

        TransferInfo transfer(int status) {
            // The latest report with that status, or null so await keeps waiting.
            return transfers.stream().filter(t -> t.status == status).reduce((a, b) -> b).orElse(null);
        }

        @Override
        public void onFileTransferStatus(TransferInfo info) {
            transfers.add(info);
        }

        @Override
        public void onClientListChanged(List<String> clients) {
            lists.add(clients);
        }

        @Override
        public void onConnectionStatusChanged(ConnectionStatusInfo info) {
            statuses.add(info);
        }

        @Override
        public void onCallbackReplaced() {
            replaced++;
        }
    }
}
