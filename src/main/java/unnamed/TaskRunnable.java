/*
 * A single Runnable class whose kind selects the job run on payload. The jobs are draining a
 * serial executor queue, prefetching the default font manager, and completing a MethodResult with
 * null. The others are deactivating a Dispatcher, sending delayed lifecycle pause and stop events,
 * and forwarding a status tag to the Dart listener.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.solvario.vpn.SkinVpnService;

public final class TaskRunnable implements Runnable {
    public final int kind;

    public final Object payload;

    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int k = this.kind;
        Object val = this.payload;
        switch (k) {
            case 0:
                SerialExecutorTask drainer = (SerialExecutorTask) val;
                Executor executor = drainer.executor;
                ConcurrentLinkedQueue inbox = drainer.tasks;
                AtomicBoolean running = drainer.draining;
                // The flag lets only one drainer run at a time; a runnable that loses the race
                // returns, and the running drainer reschedules in its finally block if tasks
                // remain.
                if (running.compareAndSet(false, true)) {
                    try {
                        java.lang.Runnable task = (java.lang.Runnable) inbox.poll();
                        if (task != null) task.run();
                    } finally {
                        running.set(false);
                        // Each pass runs one task and then posts a fresh drainer, so three queued
                        // tasks take three executor runs, one after another.
                        if (!inbox.isEmpty()) {
                            TaskRunnable next = new TaskRunnable(0, drainer);
                            executor.execute(next);
                        }
                    }
                }
                return;
            case 1:
                FontHolder resolver = (FontHolder) val;
                resolver.host.jni.prefetchDefaultFontManager();
                return;
            case 2:
                MethodResult cb = (MethodResult) val;
                cb.success(null);
                return;
            case 3:
                Dispatcher helper = (Dispatcher) val;
                helper.setActive(false);
                return;
            case 4:
                LifecycleState state = (LifecycleState) val;
                LifecycleTracker registry = state.registry;
                int pause = state.resumedCount;
                // Pause is sent only when no activity is resumed, and stop only when none is
                // started and pause has already been recorded, so this path sends ON_STOP only
                // after ON_PAUSE.
                if (pause == 0) {
                    state.pauseSent = true;
                    LifecycleEvent event = LifecycleEvent.ON_PAUSE;
                    registry.handleLifecycleEvent(event);
                }
                int stop = state.startedCount;
                if (stop == 0 && state.pauseSent) {
                    LifecycleEvent stopEvent = LifecycleEvent.ON_STOP;
                    registry.handleLifecycleEvent(stopEvent);
                    state.stopSent = true;
                }
                return;
            default:
                String tag = (String) val;
                // pendingState is set while the Dart side listens on "skinvpn/status" and null
                // otherwise, so tags sent while no listener is attached are dropped.
                TunnelListener listener = SkinVpnService.pendingState;
                if (listener != null) listener.onEvent(tag);
                return;
        }
    }
}
