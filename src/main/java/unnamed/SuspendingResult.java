package unnamed;

public final class SuspendingResult extends ContinuationImpl {
   public Object savedFirst;
   public Object savedSecond;
   public Object result;
   public int label;

   public SuspendingResult(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit is set on top of the existing label bits, so the lower bits are kept.
      this.label |= Integer.MIN_VALUE;
      return NetworkUtils.runSuspended(null, this);
   }
}
