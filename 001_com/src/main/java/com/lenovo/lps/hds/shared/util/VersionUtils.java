package com.lenovo.lps.hds.shared.util;

import com.lenovo.lps.hds.shared.util.collection.PropertiesBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Static helpers that build version text from build property files, the product file at
 * PRODUCT_PROPFILE and RPM version files. Each reader returns null rather than throwing when its
 * source is missing or unreadable.
 */
public class VersionUtils {

  public static final String copyright = "Copyright (C) 2009 Example Corp. All Rights Reserved.";

  public static final String PROP_BUILD_DATE = "build.date"; // Build date
  public static final String PROP_BUILD_TIME = "build.time"; // Build time
  public static final String PROP_BUILD_VERSION = "build.version"; // Build version #
  public static final String PROP_BUILD_NUMBER = "build.number"; // Build #
  public static final String PROP_BUILD_STREAM = "build.stream"; // Stream
  public static final String PROP_BUILD_TRANSACTION = "build.transaction"; // Transaction
  public static final String PROP_BUILD_USER = "build.user.name"; // Build user
  public static final String PROP_BUILD_COMPUTER = "build.computer"; // Build computer

  /**
   * This is an absolute path, so PropertiesBean.load uses it as given instead of resolving it
   * against the working directory.
   */
  public static final String PRODUCT_PROPFILE = "/opt/camiant/QBUS.properties";

  /**
   * Read the build version from a properties file.
   *
   * @return The version of this application or null if unable to determine.
   */
  public static String getPropFileVersion(String propFile) {
    String version = null;

    InputStream stream = null;
    // When a project JAR is set, the file is read from inside that JAR; otherwise it is looked up
    // as a system resource.
    if (projectJarFile == null) {
      stream = JarFileLoader.getSystemResourceAsStream(propFile);
    } else {
      stream = JarFileLoader.getResourceFromJar(projectJarFile, propFile);
    }

    // A missing resource and a failed load both leave version null.
    if (stream != null) {
      try {
        PropertiesBean props = new PropertiesBean();
        props.load(stream);
        version = props.getProperty(PROP_BUILD_VERSION);
      } catch (IOException x) {
      }
    }

    return version;
  }

  /**
   * Read the build version string info from a properties file.
   *
   * @return The version string for this application or null if unable to determine.
   */
  public static String getPropFileVersionString(String propFile, String displayName) {
    String ver, date, time, num, sname, trans, user, comp, versionStr = null;

    // This lookup always uses a system resource; projectJarFile is not consulted here.
    InputStream stream = JarFileLoader.getSystemResourceAsStream(propFile);
    if (stream != null) {
      try {
        PropertiesBean props = new PropertiesBean();
        props.load(stream);
        ver = props.getProperty(PROP_BUILD_VERSION);
        date = props.getProperty(PROP_BUILD_DATE);
        time = props.getProperty(PROP_BUILD_TIME);
        num = props.getProperty(PROP_BUILD_NUMBER);
        sname = props.getProperty(PROP_BUILD_STREAM);
        trans = props.getProperty(PROP_BUILD_TRANSACTION);
        user = props.getProperty(PROP_BUILD_USER);
        comp = props.getProperty(PROP_BUILD_COMPUTER);

        // A value of 0 means these are not set
        if ("0".equals(num)) {
          num = null;
        }
        if ("0".equals(trans)) {
          trans = null;
        }
        // UNKNOWN means no stream name was set
        if ("UNKNOWN".equals(sname)) {
          sname = null;
        }

        // Nothing is built without a version, so the result stays null even when other build
        // fields exist.
        if (ver != null) {
          // Example: display name "qi.jar", version 1.2, build 34, stream main, transaction 5 and
          // both date and time set give "qi.jar V1.2, Build #34, Src: main[5] (date time)".
          versionStr = displayName + " V" + ver;
          // Source details take priority over the builder. User and computer are shown only when
          // number, stream and transaction are all null after the "0" and "UNKNOWN" checks. A
          // present but empty value still selects this branch and appends nothing.
          if (num != null || sname != null || trans != null) {
            if (!StringUtils.isEmpty(num)) {
              versionStr += ", Build #" + num;
            }
            if (!StringUtils.isEmpty(sname)) {
              versionStr += ", Src: " + sname;
              // The transaction is only shown alongside a stream name.
              if (!StringUtils.isEmpty(trans)) {
                versionStr += "[" + trans + "]";
              }
            }
          } else if (!StringUtils.isEmpty(user)) {
            versionStr += ", Builder: " + user;
            if (!StringUtils.isEmpty(comp)) {
              versionStr += "[" + comp + "]";
            }
          }
          // Date and time are appended only as a pair.
          if (!StringUtils.isEmpty(date) && !StringUtils.isEmpty(time)) {
            versionStr += " (" + date + " " + time + ")";
          }
        }
      } catch (IOException x) {
      }
    }
    return versionStr;
  }

  /**
   * This order is the line order of getJarVersionStrings. Each entry is a base name, looked up as
   * "<name>-jar.properties".
   */
  private static final String[] jarNames = {
    "qi", "dyntier", "bod",
    "sbs",
    "ossi-comcast", "ossi-cox", "ossi-dist",
    "mi-mis", "mi-misdb", "mi-mas", "mi-mia",
    "dc",
    "msc",
    "sip", "camiant", "camiant-webapps", "camiant-db", "camiant-snmp", "camiant-ws",
    "camiant-tools", "camiant-platform", "camiant-base"};

  /**
   * Read the build version from a JAR base name properties file, ie: 'msc' for 'msc-jar.properties'
   *
   * @return The version of this application or null if unable to determine.
   */
  public static String getJarVersion(String jar) {
    return getPropFileVersion(jar + "-jar.properties");
  }

  /**
   * Read the build version string from a JAR base name properties file, ie: 'msc' for 'msc-jar.properties'
   *
   * @return The version string of this application or null if unable to determine.
   */
  public static String getJarVersionString(String jar) {
    // The display name is the base name plus ".jar", so "msc" shows as "msc.jar V...".
    return getPropFileVersionString(jar + "-jar.properties", jar + ".jar");
  }

  /**
   * Read the build version information from a set of properties file, each containing the base name of a known JAR or WAR
   * file, ie: 'msc' for 'msc-jar.properties'. The version strings are returned as a single string separated by a newline
   * '\n' character.
   *
   * @return The version string of each application.
   */
  public static String getJarVersionStrings() {
    // The first flag puts separators only between entries, so there is no leading or trailing
    // newline. If no file is found, the result is the empty string.
    boolean first = true;
    StringBuffer retval = new StringBuffer();

    for (int i = 0; i < jarNames.length; i++) {
      String vStr = getJarVersionString(jarNames[ i ]);
      if (vStr != null) {
        if (first) {
          first = false;
        } else {
          retval.append("\n");
        }
        retval.append(vStr);
      }
    }

    return retval.toString();
  }

  /**
   * Read the product (platform or product) version from a file set by "QBUS.properties", ie: 'platform' or 'product'
   *
   * @return The version information for the specified platform or product or null if unable to determine.
   */
  public static String getProductVersion(String name) {
    String version = null;

    try {
      PropertiesBean props = new PropertiesBean();
      // Every call rereads the file; a missing or unreadable file yields null.
      props.load(PRODUCT_PROPFILE);
      // For name "platform" the key is "product.platform.version".
      version = props.getProperty("product." + name + ".version");
    } catch (IOException x) {
    }

    return version;
  }

  /**
   * Read the product (platform or product) version string info from a file set by "QBUS.properties", ie: 'platform' or
   * 'product' The default display name will be used unless the file contains a value.
   *
   * @param name The name of the product
   * @param displayName The default display name to present for the product if the file doesn't dynamically set a name.
   * @return The name and version information for the specified platform or product or null if unable to determine.
   */
  public static String getProductVersionString(String name, String displayName) {
    String version = null;

    try {
      PropertiesBean props = new PropertiesBean();
      props.load(PRODUCT_PROPFILE);
      version = props.getProperty("product." + name + ".version");
      // Without a version nothing is returned, even if a display name is set.
      if (version == null) {
        return null;
      }
      String propDisplayName = props.getProperty("product." + name + ".displayname");
      // A display name in the file overrides the caller's default.
      if (propDisplayName != null) {
        return propDisplayName + " V" + version;
      } else {
        return displayName + " V" + version;
      }
    } catch (IOException x) {
    }

    return null;
  }

  /**
   * Read the product (platform or product) version from a file set by "QBUS.properties", ie: 'platform' or 'product'. Each
   * entry is queried in order until a non-null version value is found.
   *
   * @return The version information for the specified platform or product or null if unable to determine.
   */
  public static String getProductVersion(String[] names) {
    // Names are tried in array order, so earlier entries take priority. Each attempt rereads the
    // product file.
    for (int i = 0; i < names.length; i++) {
      String version = getProductVersion(names[ i ]);
      if (version != null) {
        return version;
      }
    }
    return null;
  }

  /**
   * Read the product (platform or product) version info from a file set by "QBUS.properties", ie: 'platform' or 'product'.
   * Each entry is queried in order until a non-null version string value is found. If a single name is provided and more than
   * one display name specified, then the first display name (index 0) is used as the default. If a display name doesn't exist
   * for the corresponding name, then the first display name (index 0) is used.
   *
   * @param names The names of the products
   * @param displayNames The default display names to present for the products if the file doesn't dynamically set a name.
   * @return The name and version information for the specified platform or product or null if unable to determine.
   */
  public static String getProductVersionString(String[] names, String[] displayNames) {
    for (int i = 0; i < names.length; i++) {
      // displayNames must hold at least one entry, or this read throws
      // ArrayIndexOutOfBoundsException. Index 0 is the default for every name past the end of
      // displayNames, so names {a, b, c} with displayNames {A} all default to A.
      String defDisplayName = displayNames[ 0 ];
      if (i < displayNames.length) {
        defDisplayName = displayNames[ i ];
      }
      String retval = getProductVersionString(names[ i ], defDisplayName);
      if (retval != null) {
        return retval;
      }
    }
    return null;
  }

  /**
   * Read the version of an RPM from the directory where it is installed.
   *
   * @param rpmDir The directory of the RPM
   *
   * @return The version of the product in the specified RPM directory or null if unable to determine.
   */
  public static String getRpmVersion(String rpmDir) {
    // rpmDir is joined under "/opt/camiant/", so "platform" reads "/opt/camiant/platform/version".
    String versionFile = "/opt/camiant/" + rpmDir + "/version";
    try {
      String version = StringUtils.loadFromFile(versionFile);
      if (version == null) {
        return null;
      } else {
        // Trimming removes surrounding whitespace and line breaks from the file contents.
        return version.trim();
      }
    } catch (IOException x) {
      return null;
    }
  }

  /**
   * Read the version string of an RPM from the directory where it is installed.
   *
   * @param rpmDir The directory of the RPM
   * @param displayName The name of the product to print
   *
   * @return The name and version of the product in the specified RPM directory or null if unable to determine.
   */
  public static String getRpmVersionString(String rpmDir, String displayName) {
    String version = getRpmVersion(rpmDir);
    if (version == null) {
      return null;
    } else {
      return displayName + " V" + version;
    }
  }

  /**
   * Read the version string of an RPM from the PRODUCT_PROPFILE
   *
   * @param rpmName Version specified properties that match a given package name, either the full package name or just
   * the name part.
   *
   * @return The name and version of the product matching the package name or null if unable to determine.
   */
  @SuppressWarnings ("rawtypes")
  public static String getRpmProductVersionString(String rpmName) {
    try {
      PropertiesBean props = new PropertiesBean();
      props.load(PRODUCT_PROPFILE);

      // Properties enumerate in hash order, so when several packages match, which one is reported
      // is not fixed.
      for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
        String propName = (String)e.nextElement();
        String propValue = props.getProperty(propName);
        // This is a prefix match: rpmName "foo" also matches a value "foo-1.2-3". That lets either
        // the full package name or just its name part match.
        if (propValue.startsWith(rpmName)) {
          // Only keys containing "package.<digits>.name" are used. For example,
          // "product.platform.package.1.name" maps to "product.platform.version" and
          // "product.platform.displayname". A key without that part comes back unchanged and is
          // skipped.
          String vPropName = propName.replaceAll("package\\.\\d*\\.name", "version");
          if (vPropName.equals(propName)) {
            continue;
          }
          String version = props.getProperty(vPropName);
          String dPropName = propName.replaceAll("package\\.\\d*\\.name", "displayname");
          String displayName = props.getProperty(dPropName);
          // Both version and display name must exist; otherwise the search continues with the next
          // property.
          if (displayName != null && version != null) {
            return displayName.trim() + " V" + version.trim();
          }
        }
      }
    } catch (IOException x) {
    }

    return null;
  }

  /**
   * Configuration set by the setters below. Each field is null until set, and the no-argument
   * getters return null for whatever they need that is missing.
   */
  private static String[] productNames = null;
  private static String[] productDisplayNames = null;
  private static String projectPropFile = null;
  private static String projectJarFile = null;
  private static String projectRpmDir = null;
  private static String projectDisplayName = null;

  public static void setProductName(String name) {
    // Wraps a single name so the array-based lookups can be shared.
    productNames = new String[ ]{name};
  }

  public static void setProductNames(String[] names) {
    productNames = names;
  }

  public static void setProductDisplayName(String name) {
    productDisplayNames = new String[ ]{name};
  }

  public static void setProductDisplayNames(String[] names) {
    productDisplayNames = names;
  }

  public static void setProjectPropFile(String name) {
    projectPropFile = name;
  }

  public static void setProjectJarFile(String name) {
    projectJarFile = name;
  }

  public static void setProjectRpmDir(String name) {
    projectRpmDir = name;
  }

  public static void setProjectDisplayName(String name) {
    projectDisplayName = name;
  }

  public static String getProductVersion() {
    if (productNames == null) {
      return null;
    } else {
      return getProductVersion(productNames);
    }
  }

  public static String getProductVersionString() {
    // Both arrays are needed, because the array lookup takes its default display name from
    // productDisplayNames.
    if (productNames == null || productDisplayNames == null) {
      return null;
    } else {
      return getProductVersionString(productNames, productDisplayNames);
    }
  }

  public static String getProjectVersion() {

    String retval = null;

    // The project properties file is tried first. The RPM version file is only a fallback when the
    // properties file yields nothing.
    if (projectPropFile != null) {
      retval = getPropFileVersion(projectPropFile);
      if (retval != null) {
        return retval;
      }
    }

    if (projectRpmDir != null) {
      retval = getRpmVersion(projectRpmDir);
    }

    return retval;
  }

  public static String getProjectVersionString() {
    // Without a display name no string is built, even if a version could be found.
    if (projectDisplayName == null) {
      return null;
    }

    String retval = null;

    if (projectPropFile != null) {
      retval = getPropFileVersionString(projectPropFile, projectDisplayName);
      if (retval != null) {
        return retval;
      }
    }

    if (projectRpmDir != null) {
      retval = getRpmVersionString(projectRpmDir, projectDisplayName);
    }

    return retval;
  }

  /**
   * Product information takes priority; the project string is used only when no product string is
   * available.
   */
  public static String getVersionString() {
    String retval = getProductVersionString();
    if (retval != null) {
      return retval;
    } else {
      return getProjectVersionString();
    }
  }

  /**
   * One or more digit groups separated by single dots, with nothing else. "1.10.3" passes; "1.",
   * ".1" and "1.2a" fail.
   */
  private static final String LEGAL_VERSION_PATTERN = "^\\d+(\\.\\d+)*$";

  /**
   * Compare two self-declared version strings. The version strings need to conform to pattern "\d+(\.\d+)*" that is, one
   * to many whole numeric place holders separated by '.'s where the left most place holder is the most significant.
   * Therefore, "1.1.5.4" can be represented by {1, 1, 5, 4}. Likewise, "1.2.1" can be
   * represented by {1, 2, 1}. It is important to note that the two version strings do not have to have identical lengths.
   * Versions represented as {1,2} and {1,10,3} would correctly convert to 1.2 and 1.10.3, respectively.
   *
   * @param version1
   * @param version2
   * @return An integer less than, equal to, or greater than zero if version1 is less than, equal to, or greater than
   * version2.
   * @throws IllegalArgumentException if version1 or version2 is not a valid version string.
   */
  public static int compareVersions(String version1, String version2) {
    // A null argument throws NullPointerException here rather than IllegalArgumentException.
    if (!version1.matches(LEGAL_VERSION_PATTERN))
      throw new IllegalArgumentException("version1 '" + version1 + "' is not a properly formatted version");

    if (!version2.matches(LEGAL_VERSION_PATTERN))
      throw new IllegalArgumentException("version2 '" + version2 + "' is not a properly formatted version");

    String[] explodedVersion1 = version1.split("\\.");
    String[] explodedVersion2 = version2.split("\\.");

    // The shorter version is padded with zeros, so "1.2" and "1.2.0" compare equal.
    int maxIndex = Math.max(explodedVersion1.length, explodedVersion2.length);

    int subVersion1 = 0;
    int subVersion2 = 0;

    for (int i = 0; i < maxIndex; i++) {

      // A segment larger than Integer.MAX_VALUE passes the pattern but makes parseInt throw
      // NumberFormatException.
      if (i < explodedVersion1.length)
        subVersion1 = Integer.parseInt(explodedVersion1[ i ]);
      else
        subVersion1 = 0;

      if (i < explodedVersion2.length)
        subVersion2 = Integer.parseInt(explodedVersion2[ i ]);
      else
        subVersion2 = 0;

      if (subVersion1 != subVersion2)
        break;
    }

    // The result is the difference of the first unequal segments, not just its sign: "1.2" against
    // "1.10.3" gives 2 - 10 = -8. If all segments match, the last pair is equal and the result is
    // 0.
    return (subVersion1 - subVersion2);
  }

  /**
   * Prints the RPM product version string for the given package name.
   */
  public static void main(String[] args) {
    // Requires one argument, the package name; without it, args[0] throws
    // ArrayIndexOutOfBoundsException.
    System.out.println("RPM product is '" + getRpmProductVersionString(args[ 0 ]) + "'");
  }
}
