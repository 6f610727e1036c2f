/*
 * Suspendable block that sends its owner and handle, boxed as a Long, through a SendScope. invoke
 * clones the block bound to the given scope through create and runs invokeSuspend on the clone at
 * once with VoidResult, so the send happens during the call and the original instance's scope
 * stays untouched.
 */
package unnamed;

public final class ContinuationInvoker extends SuspendBlock implements Request {
    public Object scope;
    public final EventSource owner;
    public final long handle;

    public ContinuationInvoker(EventSource owner, long handle, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.handle = handle;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SendScope sendScope = (SendScope) scope;
        ContinuationInvoker continuationInvoker = (ContinuationInvoker) create((Continuation) completion, sendScope);
        VoidResult result = VoidResult.INSTANCE;
        continuationInvoker.invokeSuspend(result);
        return result;
    }

    @Override
    public final Continuation create(Continuation completion, Object scope) {
        // Each run gets its own instance, so separate invocations never share a scope field.
        ContinuationInvoker continuationInvoker = new ContinuationInvoker(this.owner, this.handle, completion);
        continuationInvoker.scope = scope;
        return continuationInvoker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SendScope sendScope = (SendScope) this.scope;
        VpnHelper.checkResult(result);
        Long boxedHandle = new Long(this.handle);
        sendScope.send(this.owner, boxedHandle);
        return VoidResult.INSTANCE;
    }
}
