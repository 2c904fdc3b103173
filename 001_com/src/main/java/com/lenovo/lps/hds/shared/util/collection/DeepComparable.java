package com.lenovo.lps.hds.shared.util.collection;

import java.util.ArrayList;

/**
 * The DeepComparable interface provides the abstraction required to perform deep visual comparisons between two objects of
 * the same type. The notion of deep is not necessarily recursive - it could involve multiple fields of a single object (ie:
 * a complex type containing multiple value types).
 */
public interface DeepComparable extends Comparable {

  /**
   * Do a deep compare against another object to determine if they are truly equal in all bits and bytes, not just at the
   * ordering object level. And, provide a list of differences if not.
   */
  public void deepCompare(final Object obj, final ArrayList strList);

  /**
   * Compare to another object to determine if the complex fields are equal.
   */
  public boolean compareFields(final Object obj);
}
