/*
 * Checks library pieces that callers use on their own, under Robolectric so Android classes work
 * in a plain JVM. Each test drives one piece end to end: encrypted device strings and JSON values
 * in SystemConfig, task order and recovery in TaskQueue, the subscription rules of
 * SubscriptionArbiter, the EmulatorCheck binder stub, and the framing and body scrambling of
 * socket messages. The tests share no fields, and the SystemConfig test removes the system
 * property it sets.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;

import com.beldano.sdk.bean.SocketMessageEnums.*;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.SocketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import aidl.EmulatorCheck;
import belnevex.SubscriptionArbiter;
import io.reactivex.Flowable;
import io.reactivex.internal.subscriptions.BooleanSubscription;
import io.reactivex.subscribers.TestSubscriber;
import o0.CryptoHelper;
import r0.DeviceStorage;
import sysconfig.SystemConfig;
import sysconfig.TaskQueue;

/** Library parts callers use directly. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void systemConfigStoresEncrypted() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String imei = "860000000000009";
        // A round trip alone would also pass with plain storage, so the next lines read the raw
        // DeviceStorage value and require that it differs from the IMEI yet decrypts to it with
        // CryptoHelper's key.
        SystemConfig.saveDeviceString(ctx, "dev", "imei", imei);
        assertEquals(imei, SystemConfig.readDeviceString(ctx, "dev", "imei"));
        String stored = DeviceStorage.read(ctx, "dev", "imei", "");
        assertNotEquals(imei, stored);
        assertEquals(imei, CryptoHelper.decrypt(CryptoHelper.getKey(), stored));

        // The JSON goes into a system property with the uid already encrypted, which shows that
        // readJsonValue looks there and decrypts the values it finds.
        System.setProperty("libtest.json", "{\"uid\":\""
                + CryptoHelper.encrypt(CryptoHelper.getKey(), "u42") + "\"}");
        assertEquals("u42", SystemConfig.readJsonValue("libtest.json", "uid"));
        // Mounting external storage lets saveJsonValue write its file. Once the property is
        // cleared, the reads depend on that file alone and must still give both the earlier uid
        // and the new oaid.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemConfig.saveJsonValue("libtest.json", "oaid", "o7");
        assertEquals("o7", SystemConfig.readJsonValue("libtest.json", "oaid"));
        System.clearProperty("libtest.json"); // a new process reads the storage's file
        assertEquals("u42", SystemConfig.readJsonValue("libtest.json", "uid"));
        assertEquals("o7", SystemConfig.readJsonValue("libtest.json", "oaid"));

        // A null context or an empty name or key gives null rather than an error or a default.
        assertNull(SystemConfig.readDeviceString(null, "dev", "imei"));
        assertNull(SystemConfig.readDeviceString(ctx, "", "imei"));
        assertNull(SystemConfig.readDeviceString(ctx, "dev", ""));
        assertNull(SystemConfig.readJsonValue("", "uid"));
        assertNull(SystemConfig.readJsonValue("libtest.json", ""));
    }

    @Test
    public void taskQueueRunsInOrderOnOneWorker() throws Exception {
        // The gate lock is held while all five tasks are queued, and task 0 needs that lock to
        // finish. The worker therefore cannot drain the queue early, and every task waits behind
        // task 0.
        TaskQueue queue = new TaskQueue();
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> threads = Collections.synchronizedSet(new HashSet<>());
        Object gate = new Object();
        synchronized (gate) {
            queue.enqueue(() -> { synchronized (gate) { order.add(0); threads.add(Thread.currentThread()); } });
            for (int i = 1; i < 5; i++) {
                int n = i;
                queue.enqueue(() -> { order.add(n); threads.add(Thread.currentThread()); });
            }
        }
        awaitIdle(queue);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
        assertEquals(1, threads.size());

        // awaitIdle saw the worker field go null, so this enqueue must start a new thread, which
        // is why the set now holds two.
        queue.enqueue(() -> { order.add(5); threads.add(Thread.currentThread()); });
        awaitIdle(queue);
        assertEquals(6, order.size());
        assertEquals(2, threads.size());

        synchronized (gate) {
            // This first task throws once the gate is released. The task after it still runs,
            // which shows that a failing task does not stop the worker.
            queue.enqueue(() -> { synchronized (gate) { throw new IllegalStateException(); } });
            queue.enqueue(() -> order.add(6));
        }
        awaitIdle(queue);
        assertEquals(7, order.size());

        // A task enqueued while the worker finds the queue empty is run too: the worker's look
        // at the empty queue is drawn out so that the enqueue falls into it.
        CountDownLatch emptySeen = new CountDownLatch(1);
        // Only the empty answer is slowed: a non-empty list returns at once, so queued tasks still
        // run without delay.
        queue.tasks = new LinkedList<Runnable>() {
            @Override
            public boolean isEmpty() {
                if (!super.isEmpty()) return false;
                emptySeen.countDown();
                try { Thread.sleep(200); } catch (InterruptedException e) { }
                return true;
            }
        };
        queue.enqueue(() -> { });
        // Waiting on the latch makes sure the first task has run and the worker is inside its
        // empty check before task 7 is queued.
        emptySeen.await();
        queue.enqueue(() -> order.add(7));
        awaitIdle(queue);
        assertEquals(8, order.size());
    }

    /**
     * Polls the worker field every 10 ms and fails if it is still set after 5000 ms, so a worker
     * that never ends cannot hang the suite.
     */
    static void awaitIdle(TaskQueue queue) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (queue.worker != null) {
            assertTrue("worker did not end", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void subscriptionArbiterRules() {
        TestSubscriber<Integer> ts = new TestSubscriber<>();
        Flowable.just(1, 2, 3).subscribe(new SubscriptionArbiter<>(ts));
        ts.assertResult(1, 2, 3);

        // A subscriber created with 0 requests asks for nothing itself, so the request(0) below is
        // the only request the upstream sees.
        TestSubscriber<Integer> ts0 = new TestSubscriber<>(0L);
        SubscriptionArbiter<Integer> a0 = new SubscriptionArbiter<>(ts0);
        BooleanSubscription up0 = new BooleanSubscription();
        a0.onSubscribe(up0);
        // A request of zero must cancel the upstream and deliver an IllegalArgumentException
        // downstream instead of being ignored.
        a0.request(0);
        assertTrue(up0.isCancelled());
        ts0.assertError(e -> e instanceof IllegalArgumentException && e.getMessage().contains("§3.9"));

        TestSubscriber<Integer> ts2 = new TestSubscriber<>();
        SubscriptionArbiter<Integer> a2 = new SubscriptionArbiter<>(ts2);
        BooleanSubscription first = new BooleanSubscription(), second = new BooleanSubscription();
        a2.onSubscribe(first);
        // A second onSubscribe cancels both the new subscription and the one already held, then
        // reports an IllegalStateException.
        a2.onSubscribe(second);
        assertTrue(first.isCancelled() && second.isCancelled());
        ts2.assertError(e -> e instanceof IllegalStateException && e.getMessage().contains("§2.12"));
    }

    @Test
    public void emulatorCheckStubAnswersOverBinder() throws Exception {
        // The stub records runCheck in a field and reports it from isEmulator, so the answer to
        // transaction 1 shows whether transaction 2 ran first.
        EmulatorCheck.EmulatorCheckStub stub = new EmulatorCheck.EmulatorCheckStub() {
            boolean ran;
            public void runCheck() { ran = true; }
            public boolean isEmulator() { return ran; }
        };
        String descriptor = stub.getInterfaceDescriptor();
        // INTERFACE_TRANSACTION is sent without a token and must answer with the descriptor
        // string.
        Parcel reply = call(stub, IBinder.INTERFACE_TRANSACTION, null);
        assertEquals(descriptor, reply.readString());
        call(stub, 2, descriptor).readException();
        reply = call(stub, 1, descriptor);
        reply.readException();
        assertEquals(1, reply.readInt());
    }

    /**
     * Writes the interface token only when one is given, requires transact to return true, and
     * rewinds the reply to position 0 so the caller reads it from the start.
     */
    static Parcel call(IBinder binder, int code, String token) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        if (token != null) {
            data.writeInterfaceToken(token);
        }
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        return reply;
    }

    @Test
    public void socketMessagesPackAndReadBack() {
        int h = 0x1234;
        SocketMessageProtocol[] msgs = {new HeartBeatMsg(), new LoginMsg(h, "{\"t\":1}"),
                new ActiveReportMsg(h, "act"), new GameReportMsg(h, 1, "game"),
                new AdReportMsg(h, 0, "ad"), new SaveUserInfoMsg(h, "user"),
                new GetUserGameMsg(h, "get"), new SaveGameConfigMsg(h, "cfg"),
                new GetGameConfigMsg(h, "key")};
        // Expected command codes, in the same order as msgs.
        short[] cmds = {100, 201, 208, 202, 203, 204, 205, 206, 207};
        SocketMessageLengthProtocol lp = new SocketMessageLengthProtocol();
        for (int i = 0; i < msgs.length; i++) {
            SocketMessageProtocol m = msgs[i];
            // The body is cloned before packing because the final check needs the unscrambled
            // bytes.
            byte[] plain = m.getBody().clone();
            byte[] frame = lp.pack(m.pack());
            assertEquals(14, lp.getHeaderLength());
            assertEquals(14 + plain.length, frame.length);
            // The frame starts with a 2-byte command, the 4-byte header and the 4-byte message id,
            // all big-endian. getBodyLength must then find the body length within the 14 header
            // bytes.
            ByteBuffer b = ByteBuffer.wrap(frame);
            assertEquals(cmds[i], b.getShort());
            assertEquals(m.getHeader(), b.getInt());
            assertEquals(m.getMsgId(), b.getInt());
            assertEquals(plain.length, lp.getBodyLength(Arrays.copyOf(frame, 14), ByteOrder.BIG_ENDIAN));
            byte[] body = Arrays.copyOfRange(frame, 14, frame.length);
            // A non-empty body must differ from the plain bytes once framed. Applying encodeBody
            // to it, with bytes 2 and 3 of the header's byte array, must give the plain bytes
            // back.
            assertTrue(plain.length == 0 || !Arrays.equals(plain, body));
            byte[] key = SocketUtils.intToByteArray(m.getHeader());
            assertArrayEquals(plain, SocketUtils.encodeBody(body, key[2], key[3]));
        }
    }
}
