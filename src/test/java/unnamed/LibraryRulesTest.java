/*
 * Tests, run off-device, for library pieces: the key-value channel's message codec, a
 * protobuf-lite message-set schema, coroutine continuations and states, a reference-counted task
 * queue, shared singletons, task runnables chosen by a kind number, and small value classes and
 * iterators. Each test builds its inputs directly, often through small local subclasses (Msg,
 * Done, Queue) that record what they are handed, then asserts on returned values or on those
 * recorded side effects. drain turns an iterator into a list, and msg builds a message carrying
 * synthetic length-delimited unknown fields. The only state shared across tests is the singletons
 * checked in sharedInstancesAndPerThreadRandom.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;

/** The bundled library pieces that run without Android. */
public class LibraryRulesTest {
    /**
     * Collects the remaining elements in iteration order into a raw List, so results compare
     * directly with Arrays.asList of any element type.
     */
    static List drain(Iterator it) {
        List list = new ArrayList();
        while (it.hasNext()) list.add(it.next());
        return list;
    }

    // Preferences channel
    @Test
    public void codecRoundTripsItsTypesAndReadsDartsListTypeNumbers() {
        // Uses the codec instance the key-value channel holds, so the round trip covers both its
        // own types and the standard ones it inherits.
        MessageCodec codec = KeyValueApi.codec.codec;
        CodecOutputStream out = new CodecOutputStream();
        Map map = new HashMap();
        map.put("k", 2.5);
        // Everything goes inside one list: two custom objects, a map, an int, a long beyond int
        // range (2^40 = 1099511627776), null and a non-ASCII string, so each value also passes
        // through the nested list path.
        codec.writeValue(out, Arrays.asList(new StoreOptions("prefs", true),
                new StoredValue("[\"a\"]", ValueType.PLATFORM_ENCODED), map, 7, 1L << 40, null, "é"));
        List back = (List) codec.readValue(ByteBuffer.wrap(out.toByteArray()));
        StoreOptions o = (StoreOptions) back.get(0);
        assertEquals("prefs", o.name);
        assertTrue(o.flag);
        StoredValue v = (StoredValue) back.get(1);
        assertEquals("[\"a\"]", v.value);
        assertSame(ValueType.PLATFORM_ENCODED, v.type);
        // List equality also checks element classes: 7 must come back an Integer and 1L << 40 a
        // Long, because Integer.equals(Long) is false.
        assertEquals(Arrays.asList(map, 7, 1L << 40, null, "é"), back.subList(2, 7));
        // As Dart writes its list types: 129, then the number as an int64.
        byte[] dart = {(byte) 129, 4, 1, 0, 0, 0, 0, 0, 0, 0};
        // The int64 after tag 4 is 1 in little-endian order, and the codec is expected to map it
        // to JSON_ENCODED.
        assertSame(ValueType.JSON_ENCODED, codec.readValue(ByteBuffer.wrap(dart)));
        // Changing the low byte makes the number 99, which matches no ValueType and is expected to
        // read as null rather than throw.
        dart[2] = 99;
        assertNull(codec.readValue(ByteBuffer.wrap(dart)));
    }

    // Protobuf lite
    static final class Msg extends GeneratedMessageLite {
        /**
         * Method 4 answers a fresh Msg, which newInstance is expected to hand back below. Every
         * other method number answers a builder over this message.
         */
        public Object dynamicMethod(int method) { return method == 4 ? new Msg() : new MessageBuilder(this); }
        /**
         * Sizing is delegated to the schema, so getSerializedSize on the schema is what the tests
         * measure.
         */
        public int computeSerializedSize(MessageSchema schema) { return schema.getSerializedSize(this); }
        public void writeTo(CodedOutputStream output) { }
    }

    /** A message whose unknown fields are (field number, value length) pairs. */
    static Msg msg(int... fields) {
        // Arguments come in (field number, length) pairs. An odd trailing argument is dropped by
        // the integer division below.
        Msg m = new Msg();
        int n = fields.length / 2;
        int[] tags = new int[n];
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++) {
            // The wire tag is the field number shifted left 3 with wire type 2 (length-delimited).
            // Field 5 gives 42 and field 200 gives 1602.
            tags[i] = fields[2 * i] << 3 | 2;
            // Each value is that many zero bytes, so only its length affects the size.
            values[i] = new FieldValue(new byte[fields[2 * i + 1]]);
        }
        // The count n equals the number of pairs, matching the lengths of both arrays.
        m.unknownFields = new UnknownFieldStorage(n, tags, values, true);
        return m;
    }

    @Test
    public void messageSetSizesComparesAndMerges() {
        Msg def = new Msg();
        MessageSetSchema s = new MessageSetSchema(new UnknownFieldsHelper(), new FieldInfoSet(), def);
        Msg a = msg(5, 10, 200, 200);
        // 2 + 1 + 1 + (1 + 1 + 10) and 2 + 1 + 2 + (1 + 2 + 200)
        assertEquals(224, s.getSerializedSize(a));
        assertTrue(s.equalsUnknown(a, msg(5, 10, 200, 200)));
        assertEquals(s.unknownHashCode(a), s.unknownHashCode(msg(5, 10, 200, 200)));
        // A value one byte shorter in the second field is enough to break equality.
        assertFalse(s.equalsUnknown(a, msg(5, 10, 200, 199)));
        Msg c = msg(5, 10);
        // Merging the second field into a message that holds only the first should give the same
        // unknown fields as a.
        s.mergeUnknown(c, msg(200, 200));
        assertTrue(s.equalsUnknown(a, c));
        // Even with count cut to 1, the expected size stays 224, the two-field total computed
        // above.
        a.unknownFields.count = 1;
        assertEquals(224, s.getSerializedSize(a));
        // newInstance is expected to build a new message rather than return the default instance
        // itself.
        assertNotSame(def, s.newInstance());
        assertTrue(new MessageBuilder(def).build() instanceof Msg);
        // A message that is not a GeneratedMessageLite, whose dynamicMethod returns a builder over
        // def. A schema built from it should still produce a Msg.
        SerializableMessage notLite = new SerializableMessage() {
            public int computeSerializedSize(MessageSchema schema) { return 0; }
            public void writeTo(CodedOutputStream output) { }
            public Object dynamicMethod(int method) { return new MessageBuilder(def); }
        };
        assertTrue(new MessageSetSchema(new UnknownFieldsHelper(), new FieldInfoSet(), notLite).newInstance() instanceof Msg);
    }

    // Coroutines
    static final class Done implements Continuation {
        /**
         * Holds the raw result last passed to resumeWith, including FailedResult wrappers.
         */
        Object value;
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        public void resumeWith(Object result) { value = result; }
    }

    @Test
    public void awaitFailureComesFromTheStateOrTheJob() {
        CancellationException cancel = new CancellationException();
        Throwable root = new Throwable(), failed = new Throwable();
        // A one-element array lets the anonymous Deferred read a state the test swaps between
        // asserts.
        Object[] state = {new CompletingState(root)};
        Deferred d = new Deferred() {
            public Object getState() { return state[0]; }
            // Returning null means the failure can only come from the state or from the supplied
            // fallback.
            public CancellationException getCancellationException() { return null; }
        };
        AwaitContinuation a = new AwaitContinuation(new Done(), d);
        // A completing state that has a root cause yields that cause, and the fallback is ignored.
        assertSame(root, a.getFailure(() -> cancel));
        state[0] = new CompletingState(null);
        // With no root cause, the exception from the fallback supplier is used instead.
        assertSame(cancel, a.getFailure(() -> cancel));
        state[0] = new FailedResult(failed);
        // A failed result yields its own cause.
        assertSame(failed, a.getFailure(() -> cancel));
    }

    @Test
    public void completedContinuationRejectsOnlyInStateZero() {
        // The complete instance throws from both getContext and resumeWith, yet its toString still
        // answers.
        assertThrows(IllegalStateException.class, () -> CompletedContinuation.complete.getContext());
        assertThrows(IllegalStateException.class, () -> CompletedContinuation.complete.resumeWith(1));
        assertEquals("This continuation is already complete", CompletedContinuation.complete.toString());
        // The resumed instance gives the empty context and accepts resumeWith without throwing.
        assertSame(EmptyCoroutineContext.INSTANCE, CompletedContinuation.resumed.getContext());
        CompletedContinuation.resumed.resumeWith(1);
    }

    @Test
    public void invokerSendsItsHandleUnlessResumedWithAFailure() {
        EventSource owner = new EventSource() {};
        List sent = new ArrayList();
        // Records each send as a [source, value] pair.
        SendScope scope = (source, value) -> sent.add(Arrays.asList(source, value));
        ContinuationInvoker inv = new ContinuationInvoker(owner, 42, new Done());
        // invoke returns the void marker after sending the owner as source and the handle 42,
        // widened to a Long.
        assertSame(VoidResult.INSTANCE, inv.invoke(scope, new Done()));
        assertEquals(Arrays.asList(Arrays.asList(owner, 42L)), sent);
        // The stored scope is expected to be cleared once invoke returns.
        assertNull(inv.scope);
        // create binds a new invoker to the scope. Resuming it with a FailedResult rethrows that
        // same exception and sends nothing, so sent keeps a single entry.
        ContinuationInvoker bound = (ContinuationInvoker) inv.create(new Done(), scope);
        IllegalStateException e = new IllegalStateException();
        assertSame(e, assertThrows(IllegalStateException.class, () -> bound.invokeSuspend(new FailedResult(e))));
        assertEquals(1, sent.size());
    }

    @Test
    public void suspendedFunctionsResumeTheirCompletion() {
        Done done = new Done();
        // ResumableState hands its value straight to the completion.
        new ResumableState(done).resumeWith("v");
        assertEquals("v", done.value);
        RuntimeException e = new RuntimeException();
        // SuspendingResult passes on a FailedResult that carries the same cause, not the bare
        // exception.
        new SuspendingResult(done).resumeWith(new FailedResult(e));
        assertSame(e, ((FailedResult) done.value).cause);
    }

    @Test
    public void closedStatesAndAbort() {
        Throwable t = new Throwable();
        // Closed compares by its cause. With a null cause it hashes to 0 and prints as
        // Closed(null).
        assertEquals(new Closed(t), new Closed(t));
        assertNotEquals(new Closed(t), new Closed(null));
        assertEquals(0, new Closed(null).hashCode());
        assertEquals("Closed(null)", new Closed(null).toString());
        // FlowAbortException is expected to carry an empty stack trace.
        assertEquals(0, new FlowAbortException(null).getStackTrace().length);
        // EmptyState prints Active or New according to its flag.
        assertEquals("Empty{Active}", new EmptyState(true).toString());
        assertEquals("Empty{New}", new EmptyState(false).toString());
    }

    static final class Queue extends RefCountedTaskQueue {
        /**
         * Counts shutdown calls, so the test can check it happens exactly once.
         */
        int shutdowns;
        public long nextWakeTime() { return 0; }
        public void shutdown() { shutdowns++; }
    }

    @Test
    public void taskQueueShutsDownOnceAllRefsAreReleased() {
        Queue q = new Queue();
        q.acquire(true);
        q.release(true);
        // Taking and releasing a single true reference is expected not to shut the queue down.
        assertEquals(0, q.shutdowns);
        q.acquire(false);
        q.acquire(true);
        q.release(false);
        assertEquals(0, q.shutdowns);
        q.release(true);
        // With one false and one true reference held, shutdown is expected only after the second
        // of them is released.
        assertEquals(1, q.shutdowns);
        // With no task deque assigned, runNextTask reports false.
        assertFalse(q.runNextTask());
        int[] ran = {0};
        q.taskQueue = new TaskDeque();
        q.taskQueue.addLast((Task) () -> ran[0]++);
        q.taskQueue.addLast((Task) () -> ran[0]++);
        // Each call runs one task: of the two queued, only the first has run.
        assertTrue(q.runNextTask());
        assertEquals(1, ran[0]);
    }

    @Test
    public void sharedInstancesAndPerThreadRandom() throws Exception {
        assertSame(BackgroundExecutor.getInstance(), BackgroundExecutor.getInstance());
        assertTrue(BackgroundExecutor.getInstance().lock instanceof BackgroundExecutor);
        // The shared pool is expected to keep 4 core threads.
        assertEquals(4, ((ThreadPoolExecutor) BackgroundExecutor.getInstance().pool).getCorePoolSize());
        // Exactly one provider, the default one, is registered.
        assertEquals(1, ServiceProviders.providers.size());
        assertTrue(ServiceProviders.providers.get(0) instanceof DefaultServiceProvider);
        RandomHolderSource r = new RandomHolderSource();
        Random mine = r.getRandom();
        // The same thread gets the same Random on every call, while another thread gets its own.
        assertSame(mine, r.getRandom());
        Random[] other = new Random[1];
        Thread t = new Thread(() -> other[0] = r.getRandom());
        t.start();
        // join makes the other thread's write visible before the identity check.
        t.join();
        assertNotSame(mine, other[0]);
    }

    // Flutter and AndroidX
    @Test
    public void taskRunnableKinds() {
        List<Runnable> queued = new ArrayList<>();
        // queued::add acts as the executor and records what the serial task hands it instead of
        // running it.
        SerialExecutorTask serial = new SerialExecutorTask(queued::add);
        int[] ran = {0};
        serial.tasks.add((Runnable) () -> ran[0]++);
        serial.tasks.add((Runnable) () -> ran[0]++);
        // Kind 0 runs one queued task and hands one runnable to the executor, leaving the second
        // task queued.
        new TaskRunnable(0, serial).run();
        assertEquals(1, ran[0]);
        assertEquals(1, queued.size());
        // With draining already set, kind 0 runs nothing.
        serial.draining.set(true);
        new TaskRunnable(0, serial).run();
        assertEquals(1, ran[0]);
        FontHolder f = new FontHolder(new FlutterEngine());
        // Kind 1 prefetches the default font manager on the holder's engine.
        new TaskRunnable(1, f).run();
        assertTrue(f.host.jni.defaultFontManagerPrefetched);
        Dispatcher d = new Dispatcher();
        // Kind 3 marks the dispatcher inactive.
        new TaskRunnable(3, d).run();
        assertFalse(d.active);
        LifecycleState s = new LifecycleState();
        // Kind 4 with one started count sends only ON_PAUSE and leaves stopSent false.
        s.startedCount = 1;
        new TaskRunnable(4, s).run();
        assertSame(LifecycleEvent.ON_PAUSE, s.registry.lastEvent);
        assertFalse(s.stopSent);
        // At a started count of zero, kind 4 sends ON_STOP and sets stopSent.
        s.startedCount = 0;
        new TaskRunnable(4, s).run();
        assertSame(LifecycleEvent.ON_STOP, s.registry.lastEvent);
        assertTrue(s.stopSent);
    }

    @Test
    public void smallPieces() {
        assertSame(ClipboardFormat.PLAIN_TEXT, ClipboardFormat.fromMimeType("text/plain"));
        // text/html is expected to throw IllegalStateException rather than map to a format.
        assertThrows(IllegalStateException.class, () -> ClipboardFormat.fromMimeType("text/html"));
        List ab = Arrays.asList("a", "b");
        assertEquals("WindowLayoutInfo{ DisplayFeatures[a, b] }", new WindowLayoutInfo(ab).toString());
        // Equality follows the contents and order of the list, not its class.
        assertEquals(new WindowLayoutInfo(ab), new WindowLayoutInfo(new ArrayList(ab)));
        assertNotEquals(new WindowLayoutInfo(ab), new WindowLayoutInfo(Arrays.asList("b", "a")));
        ReflectiveMember r = new ReflectiveMember(42, Integer.class, "x", "()V");
        // getTypeName gives the simple class name of the member's type.
        assertEquals("Integer", r.getTypeName());
        assertSame(r, r.asCallable());
    }

    @Test
    public void iteratorsYieldTheirRanges() {
        // The end is inclusive: 1 to 5 by 2 gives 1, 3, 5. A negative step counts down the same
        // way.
        assertEquals(Arrays.asList(1, 3, 5), drain(new IntRangeIterator(1, 5, 2)));
        assertEquals(Arrays.asList(5, 3, 1), drain(new IntRangeIterator(5, 1, -2)));
        // A positive step from 5 down to 1 yields nothing, and next then throws.
        Iterator empty = new IntRangeIterator(5, 1, 1);
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::next);
        // Kind 1 iterates an array and kind 0 a collection.
        assertEquals(Arrays.asList("a", "b"), drain(new KindIterable(1, new Object[]{"a", "b"}).iterator()));
        assertEquals(Arrays.asList("c"), drain(new KindIterable(0, Arrays.asList("c")).iterator()));
    }
}
