package unnamed;

/**
 * Saved state of a suspending call made through VpnHelper.resumeSuspended.
 */
public final class ResumableState extends ContinuationImpl {

  public Object callback;
  public Frame node;
  public Object parent;
  public boolean newState;
  public Object result;
  public int label;

  public ResumableState(final Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    // The high bit of label is set before the call is re-entered with this object as its
    // continuation.
    this.label |= Integer.MIN_VALUE;
    return VpnHelper.resumeSuspended(null, null, false, this);
  }
}
