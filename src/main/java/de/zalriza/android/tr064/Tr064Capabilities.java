/*
 * A fixed-size set of Feature values held as one boolean per enum ordinal. BoxInfo starts from an
 * empty instance and unions in each probe's state with addAll, while probes are checked against a
 * requested set such as ALL. EMPTY and ALL are shared constants that refuse changes through an
 * identity check.
 */
package de.zalriza.android.tr064;

public class Tr064Capabilities {
  /**
   * Read once when the class loads; every array has this length, so the index loops line up.
   */
  private static final int CAPABILITY_COUNT = Feature.values().length;

  public static final Tr064Capabilities EMPTY = new Tr064Capabilities(false);
  public static final Tr064Capabilities ALL = new Tr064Capabilities(true);

  private boolean[] enabled;

  public Tr064Capabilities() {
    this(false);
  }

  private Tr064Capabilities(boolean value) {
    this.enabled = new boolean[CAPABILITY_COUNT];
    for (int i = 0; i < CAPABILITY_COUNT; ++i) {
      this.enabled[i] = value;
    }
  }

  /**
   * Example: with five features, a feature of ordinal 2 gives false, false, true, false, false.
   */
  public Tr064Capabilities(Feature feature) {
    int index = feature.ordinal();

    this.enabled = new boolean[CAPABILITY_COUNT];
    for (int i = 0; i < CAPABILITY_COUNT; ++i) {
      this.enabled[i] = (i == index);
    }
  }
  
  public void addAll(Tr064Capabilities other) {
    checkWritable();
    
    for (int i = 0; i < CAPABILITY_COUNT; ++i) {
      if (other.enabled[i]) {
        this.enabled[i] = true;
      }
    }
  }
  
  public void add(Feature feature) {
    checkWritable();
    
    this.enabled[feature.ordinal()] = true;
  }
  
  private void checkWritable() {
    if (this == EMPTY) {
      throw new IllegalStateException("Tr064Capabilities.EMPTY is read only.");
    }
    if (this == ALL) {
      throw new IllegalStateException("Tr064Capabilities.ALL is read only.");
    }
  }

  public boolean has(Feature capability) {
    return this.enabled[capability.ordinal()];
  }

  /**
   * True when every feature set in test is also set here; an empty test always yields true.
   */
  public boolean containsAll(Tr064Capabilities test) {
    for (int i = 0; i < CAPABILITY_COUNT; ++i) {
      if (test.enabled[i] && !enabled[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Lists names in enum declaration order, separated by commas without spaces, and returns an
   * empty string when nothing is set.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Feature capability : Feature.values()) {
      if (this.enabled[capability.ordinal()]) {
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(capability.toString());
      }
    }
    return sb.toString();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Tr064Capabilities)) {
      return false;
    }
    Tr064Capabilities other = (Tr064Capabilities)obj;
    for (int i = 0; i < CAPABILITY_COUNT; ++i) {
      if (other.enabled[i] != this.enabled[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Always throws, so instances cannot serve as keys in hash-based collections, even though equals
   * compares contents.
   */
  public int hashCode() {
    throw new UnsupportedOperationException();
  }
}
