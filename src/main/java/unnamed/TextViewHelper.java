package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

/**
 * Static wrappers for text calls from API level 28 (PrecomputedText and related methods), so
 * callers must check the API level first.
 */
public abstract class TextViewHelper {
  public static CharSequence toCharSequence(final PrecomputedText text) {
    // PrecomputedText is a CharSequence, so the same object is returned with the wider type.
    return text;
  }

  public static String[] getDigitStrings(DecimalFormatSymbols obj) {
    return obj.getDigitStrings();
  }

  public static PrecomputedText.Params getTextMetricsParams(final TextView text) {
    return text.getTextMetricsParams();
  }

  public static void setFirstBaselineToTopHeight(TextView view, int h) {
    view.setFirstBaselineToTopHeight(h);
  }
}
