/*
 * Decides which installed apps skip the tunnel. The constructor installs built-in defaults and
 * then calls loadRules, which overwrites them from bypass-rules.json in the app's files directory
 * when that file exists. shouldBypass answers per package name from the never, pause-package and
 * pause-keyword rules. getInstalledPackageNames lists installed packages through the package
 * manager and a chain of filter steps, and returns their names.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BypassRules {
  public final Context context;
  public final PackageManager packageManager;
  public Set bypassPackages;
  public List bypassKeywords;
  public List bypassPrefixes;
  public Set neverPackages;
  public Set storePackages;
  public Set pausePackages;
  public List pauseKeywords;
  /**
   * Emptied after each reload that reaches the end; nothing shown here reads or fills it.
   */
  public final HashMap cache;

  public BypassRules(Context context) {
    if(context == null) {
      throw new NullPointerException();
    }
    this.context = context;
    this.packageManager = context.getPackageManager();
    EmptySet emptySet = EmptySet.INSTANCE;
    this.bypassPackages = emptySet;
    EmptyList emptyList = EmptyList.INSTANCE;
    this.bypassKeywords = emptyList;
    // Prefixes and stores are replaced only when the file has those keys, so these defaults
    // survive a file that leaves them out.
    this.bypassPrefixes = ArrayUtils.listOf("ru.");
    this.neverPackages = emptySet;
    this.storePackages = Collections.singleton("ru.vk.store");
    this.pausePackages = emptySet;
    this.pauseKeywords = emptyList;
    this.cache = new HashMap();
    this.loadRules();
  }

  /**
   * A missing key or a non-array value gives the shared empty list, so optional keys never throw
   * here; otherwise the list keeps the array's order.
   */
  public static final List readStringList(JSONObject j, String key) throws JSONException {
    JSONArray arr = j.optJSONArray(key);
    if(arr != null) {
      int length = arr.length();
      ArrayList list = new ArrayList(length);
      for(int i = 0; i < length; ++i) {
        list.add(arr.getString(i));
      }
      return list;
    }
    return EmptyList.INSTANCE;
  }

  public final boolean shouldBypass(String packageName) {
    // The app's own package and any package in neverPackages are never bypassed. The bypass
    // packages, keywords and prefixes are not read here.
    if(!packageName.equals(this.context.getPackageName()) && !this.neverPackages.contains(packageName)) {
      String packageNameLower = packageName.toLowerCase(Locale.ROOT);
      if(!this.pausePackages.contains(packageName)) {
        List pauseKeywords = this.pauseKeywords;
        // An empty pause-keyword list means only an exact pausePackages entry can return true.
        if((pauseKeywords == null || !pauseKeywords.isEmpty())) {
          Iterator i = pauseKeywords.iterator();
          while(true) {
            if(!i.hasNext()) {
              return false;
            }
            Object k = i.next();
            // Keywords were lowercased on load and the name is lowercased with Locale.ROOT, so
            // matching ignores case; for example "Bank" matches "com.mybank.app".
            if(StringChecks.contains(packageNameLower, ((String)k))) {
              break;
            }
          };
        }
        else {
          return false;
        }
      }
      // Reached when the name is in pausePackages or a keyword matched it.
      return true;
    }
    return false;
  }

  public final void loadRules() {
    try {
      File f = new File(this.context.getFilesDir(), "bypass-rules.json");
      if(!f.exists()) {
        return;
      }
      JSONObject j = new JSONObject(FileHelpers.readText(f));
      this.bypassPackages = IterableUtils.toSet(BypassRules.readStringList(j, "packages"));
      List keywords = BypassRules.readStringList(j, "keywords");
      ArrayList list = new ArrayList(IterableUtils.collectionSize(keywords));
      // Lowercasing once here lets shouldBypass compare without converting each keyword on every
      // call.
      for(String item : ((Iterable<String>)keywords)) {
        item.getClass();
        String lower = item.toLowerCase(Locale.ROOT);
        list.add(lower);
      }
      this.bypassKeywords = list;
      // Keys absent from the file leave these two fields unchanged, while the other rule fields
      // become empty.
      if(j.has("prefixes")) {
        this.bypassPrefixes = BypassRules.readStringList(j, "prefixes");
      }
      this.neverPackages = IterableUtils.toSet(BypassRules.readStringList(j, "never"));
      if(j.has("stores")) {
        this.storePackages = IterableUtils.toSet(BypassRules.readStringList(j, "stores"));
      }
      this.pausePackages = IterableUtils.toSet(BypassRules.readStringList(j, "pause_packages"));
      keywords = BypassRules.readStringList(j, "pause_keywords");
      ArrayList list1 = new ArrayList(IterableUtils.collectionSize(keywords));
      for(String item : ((Iterable<String>)keywords)) {
        item.getClass();
        String lower = item.toLowerCase(Locale.ROOT);
        list1.add(lower);
      }
      this.pauseKeywords = list1;
      // Reached only after every field has been assigned.
      this.cache.clear();
      return;
    }
    catch(Exception e) {
      Log.w("SKINVPN", "bypass rules", e);
      return;
    }
  }

  public final Set getInstalledPackageNames() {
    int sdk = Build.VERSION.SDK_INT;
    int flags;
    // API 28 and later ask for signing certificates, and older releases ask for signatures.
    if(sdk >= 28) {
      flags = PackageManager.GET_SIGNING_CERTIFICATES;
    }
    else {
      flags = PackageManager.GET_SIGNATURES;
    }
    EmptySet emptySet = EmptySet.INSTANCE;
    PackageManager pm = this.packageManager;
    List<PackageInfo> installedPackages;
    try {
      // From API 33 the flags must go through the PackageInfoFlags overload.
      installedPackages = sdk < 33 ? pm.getInstalledPackages(flags) : pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(((long)flags)));
    }
    catch(Exception e) {
      Log.w("SKINVPN", "list packages", e);
      // A failure to list packages gives an empty set and not an exception.
      return emptySet;
    }
    installedPackages.getClass();
    // Each package passes PackageStep 0, then NonEmptyFilter, then PackageStep 1, lazily as the
    // iterator advances.
    KindIterable packages = new KindIterable(0, installedPackages);
    PackageStep firstStep = new PackageStep(this, 0);
    StepSequence firstFiltered = new StepSequence(packages, firstStep, 1);
    NonEmptyFilter nonEmptyFilter = new NonEmptyFilter();
    StepSequence nonEmpty = new StepSequence(firstFiltered, nonEmptyFilter, 1);
    PackageStep secondStep = new PackageStep(this, 1);
    StepSequence selected = new StepSequence(nonEmpty, secondStep, 1);
    Iterator i = new StepIterator(selected);
    if(!i.hasNext()) {
      return emptySet;
    }
    String packageName = ((PackageInfo)i.next()).packageName;
    if(!i.hasNext()) {
      return Collections.singleton(packageName);
    }
    // LinkedHashSet keeps the iteration order and drops repeated names. Zero or one result uses
    // the cheaper empty or singleton set.
    LinkedHashSet names = new LinkedHashSet();
    names.add(packageName);
    do {
      names.add(((PackageInfo)i.next()).packageName);
    } while(i.hasNext());
    return names;
  }
}
