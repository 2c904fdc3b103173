package com.lenovo.lps.hds.shared.util.collection;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A java.util.Properties-like abstraction for exposing a collection of name=value properties. This collection can be
 * hierarchical, with each entry having a unique property name, optionally followed by a prefix subhierarchy path, and
 * followed by a period ('.'), followed by a property name. For example 'foo.baz' indicates simple property 'baz' in
 * subcollection 'foo'. A PropertiesHierarchy is effectively a tree of maps.
 *
 * PropertiesHierarchy objects are for a specific data type - typically one of String or Object.
 *
 * @param <V> The data type of the value component of the name-value entries in the collection
 *
 */
public
interface PropertiesHierarchy<V> {

  public boolean containsProperty(String name);

  public V getProperty(String name);

  public Set<String> propertyNames();

  /**
   * Unlike the no-argument form, this takes a starting prefix, a caller-supplied set and a
   * recursion flag, and returns a set of names.
   */
  public Set<String> propertyNames(String prefix, Set<String> names, boolean recursive);

  public void putProperty(String name, V value);

  public void removeProperty(String name);

  public PropertiesHierarchy<V> createSubHierarchy(String name);

  public Map<String, V> flattenToMap();

  /**
   * Takes a starting prefix and a caller-supplied map, and returns a map from property name to
   * value of type V.
   */
  public Map<String, V> flattenToMap(String prefix, Map<String, V> map);

  public Properties flattenToProperties();

  public Properties flattenToProperties(final String prefix, final Properties properties);
}
