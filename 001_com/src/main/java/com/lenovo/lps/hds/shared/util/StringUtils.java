/*
 * Gathers static string helpers: list conversions handed to ListUtils, literal counting and
 * replacing, quoting with backslash escapes and its reverse, whitespace cleanup, two kinds of
 * case-insensitive wildcard matching, whole-text loading from readers, streams and files, and
 * conversions between strings, bytes and hex. No method keeps state, so any may be called in any
 * order from any thread. The byte conversions use ISO-8859-1, where one char is one byte, and fall
 * back to the platform charset only if that name is rejected, while loading and toDisplayString()
 * decode with the platform charset. Some methods, such as isEmpty(), trim() and count(), accept
 * null, while many others throw NullPointerException on it, so each method's own null rule
 * matters.
 */
package com.lenovo.lps.hds.shared.util;

import com.lenovo.lps.hds.shared.util.collection.ListUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util class for strings.
 */  
public class StringUtils {  
   /**
    * Create an iterator from a  string.
    * This invokes ListUtils.stringToIterator()
    * @param s The string.
    * @return The iterator.
    */
   public static Iterator stringToIterator(String s) {
      return ListUtils.stringToIterator(s);
   }
   /**
    * Convert a string to an array of object.
    * This invokes ListUtils.stringToArray() method. 
    * @param s The string.
    * @return The array of object parsed from the string 
    */
   public static Object[] stringToArray(String s) {
      return ListUtils.stringToArray(s);      
   }
   /**
    * Convert a string to an array of strings.
    * @param str String to convert (should contain substrings delimted by delim).
    * @param delim Delimiter.
    * @return Array of String substrings of str.
    */
   public static String[] stringToArray(String str, String delim) {
      // Every character of delim is a separator on its own, and empty tokens between adjacent
      // separators are skipped: "a,,b" with "," gives {"a","b"}.
      StringTokenizer tokenizer = new StringTokenizer(str, delim);
      // countTokens() sizes the array exactly, so every slot gets filled; leading and trailing
      // separators are skipped too, so ",a," with "," gives {"a"}, a separator-only str gives an
      // empty array, and a null str throws NullPointerException.
      String[] result = new String[tokenizer.countTokens()];
      int count = 0;
      while(tokenizer.hasMoreTokens()){
         result[count] = tokenizer.nextToken();
         count++;
      }
      return result;
   }
   /**
    * Convert an array of objects to a string.
    * This invokes ListUtils.arrayToString() method.
    * @param array  The array of objects
    * @return The string representation.   
    */   
   public static String arrayToString(Object[] array) {
      return ListUtils.arrayToString(array);
   }

   /**
    * Returns how many times the second parameter appears in the first parameter,
    * if either of the string params are null, it returns 0.
    * The part is matched literally, not as a regex.
    */
   public static int count(String whole, String part) {
      int count = 0;

      if ((whole != null) && (part != null)) {
         int length = part.length();

         // An empty part would be found at every index, and a part longer than whole can't occur,
         // so both return 0 at once: count("abc", "") and count("ab", "abc") are 0.
         if ((length == 0) || (length > whole.length())) {
            return count;
         }

         int index = -1;
         int start = 0;

         for(;;) {
            // indexOf returns the first match at or after start, and start only grows, so each
            // occurrence is counted at most once.
            index = whole.indexOf(part, start);

            if (index == -1) {
               return count;
            } else {
               count++;              
            }

            // The search resumes after the whole match, so occurrences never overlap: "aa" occurs
            // 2 times in "aaaa", not 3.
            start = index + length;
         }
      }

      return count;
   }
   
   /**
    * Convert an iterator of objects to a string.
    * This invokes ListUtils.iteratorToString() method.
    * @param it  The iterator of objects.
    * @return The string representation.
    */
   public static String iteratorToString(Iterator it) {
      return ListUtils.iteratorToString(it);
   }
   /**
    * Determine if string is in the list.
    * This invokes ListUtils.isStringInList() method.
    * @param str  The string.
    * @param list  The list.
    * @return True the string is in the list, false otherwise.
    * @see com.lenovo.lps.hds.shared.util.collection.ListUtils
    */   
   public static boolean isStringInList(String str, List list) {
      return ListUtils.isStringInList(str, list);
   }
   
   /**
    * Determine if the parameter means TRUE.
    * @param value String parameter value
    * @return True if the String parameter is not null and 
    * is either "true", "t", "yes", "y", "1" or "on", all case insensitive.
    * False otherwise.
    */
   public static boolean isTrue(String value) {
      // Null is neither true nor false, so isTrue and isFalse can both return false for the same
      // value.
      if (value == null) return false;
      
      // Each word is compared whole, ignoring case only, so "TRUE" and "Yes" match but " true"
      // with a leading space does not.
      return (value.equalsIgnoreCase("true") 
        || value.equalsIgnoreCase("t")
        || value.equalsIgnoreCase("yes")
        || value.equalsIgnoreCase("y")
        || value.equalsIgnoreCase("1")
        || value.equalsIgnoreCase("on"));
   }
   
   /**
    * Determine if the parameter means FALSE.
    * @param value String parameter value
    * @return True if the String parameter is not null and 
    * is either "false", "f", "no", "n", "0" or "off", all case insensitive.
    * False otherwise.
    */
   public static boolean isFalse(String value) {
      if (value == null) return false;
      
      // These are the exact opposites of isTrue's words, so a value such as "maybe" or "" is
      // neither true nor false.
      return (value.equalsIgnoreCase("false") 
        || value.equalsIgnoreCase("f")
        || value.equalsIgnoreCase("no")
        || value.equalsIgnoreCase("n")
        || value.equalsIgnoreCase("0")
        || value.equalsIgnoreCase("off"));
   }
      
   /**
    * Returns the input string with all references to the pattern replaced
    * with the replace string.
    * @param input the input string.
    * @param find the text to find and replace.
    * @param replace the text to be inserted in place of 'find'.
    * @return input, with all instances of 'find' replaced with 'replace'.
    */
   public static String replaceAll(String input, String find, String replace) {
      // A null input or find throws NullPointerException here; an empty find returns input
      // unchanged, because it would match everywhere.
      int i = input.indexOf(find);
      if ((i != -1) && (find.length() > 0)) {
         // A null replacement removes each match.
         if (replace == null) {
        	 replace = "";
         }
         // Matches are replaced in place, so each later index is measured on the text as already
         // changed.
         StringBuffer x = new StringBuffer(input);
         while (i != -1) {
            x.replace(i, i + find.length(), replace);
            // The search resumes after the inserted text, so a replacement that contains 'find' is
            // not replaced again. For example, replacing "a" with "aa" in "aa" gives "aaaa".
            i = x.indexOf(find, i + replace.length());
         }
         return x.toString();
      } else {
         return input;
      }
   }

   /**
    * Returns input with the format stubs in it replaced with the passed
    * in collection of strings.
    * @param input the string containing the stubs.
    * @param stubToken the stub text to replace (i.e. {0}, {1}, etc).
    * @param params the list of text to substitute.
    * @return input, with stubs replaced.
    */
   public static String replaceStubs(String input, String stubToken, String[] params) {
      String curParam;
      // params is read only once a token is found, so a null params throws NullPointerException
      // only when input holds the token.
      int i = input.indexOf(stubToken);
      if ((i != -1) && (stubToken.length() > 0)) {
         StringBuffer x = new StringBuffer(input);
         int paramIndex = 0;
         while (i != -1) {
            curParam = null;

            // Each occurrence of the token takes the next parameter in order. Occurrences beyond
            // params.length, or null entries, become empty. For example, "{0}-{0}-{0}" with
            // {"x","y"} gives "x-y-".
            if (paramIndex < params.length ) {
              curParam = params[paramIndex];        	 
            }
            if (curParam == null ) {
            	curParam = "";
            }            
            paramIndex++;

            // The token is matched literally, not as a regex.
            x.replace(i, i + stubToken.length(), curParam);
            // Skip past the inserted text so that a parameter containing the token is not
            // substituted again.
            i = x.indexOf(stubToken, i + curParam.length());            
         }
         return x.toString();
      } else {
         return input;
      }
   }

   /**
    * Drop all occurences of 'remove' from input.
    * 
    * This acts as a wrapper for the Matcher.replaceAll() method, so the
    * remove string can be a regex statement.
    * 
    * @param input the string to remove from
    * @param remove the string to remove
    * @return a copy of input, with all occurences of remove removed.
    *
    * @see java.util.regex.Matcher#replaceAll(String)
    */
   public static String removeAll(String input, String remove) {
      // 'remove' is compiled as a regex, so characters such as '.' or '*' keep their regex
      // meaning.
      Pattern pRemove = Pattern.compile(remove);
      // An invalid regex in remove has already thrown PatternSyntaxException above, and a pattern
      // that can match empty text still removes only real text: "x*" turns "axxb" into "ab".
      Matcher m = pRemove.matcher(input);
      return m.replaceAll("");
   }

   /**
    * Drop all quotes from the string.
    * @param input a string to remove quotes from
    * @return a copy of input, with all quotes removed.
    */
   public static String stripQuotes(String input) {
      // The double quote is not a regex meta character, so it is removed literally, and single
      // quotes stay.
      return removeAll(input, "\"");
   }

   /**
    * Remove surrounding quotes from string. 
    */
   public static String dequote(String input) {
      // Both null and "" give null, not an empty string.
      if (isEmpty(input)) {
         return null;
      }
      int len = input.length();
      if ((input.charAt(0) == '\"') && (input.charAt(len - 1) == '\"')) {
         // Without backslashes the inner text is returned as is.
         if (input.indexOf('\\') < 0) { // No escapes to process
            return input.substring(1, len - 1);
         }
         // Only the chars between the outer quotes are scanned, so the quotes themselves never
         // reach buf.
         StringBuffer buf = new StringBuffer();
         for (int i = 1; i < len - 1; i++) {
            if (input.charAt(i) == '\\') {
               // Skip the backslash and take the character after it. \n, \t, \b, \f and \r become
               // control characters, and any other escaped character, such as \" or \\, stands for
               // itself.
               i++;
               // A backslash just before the closing quote has nothing to escape and is dropped.
               if (i >= len -1) {
                  break;
               }
               // Only these five letters become control chars; any other letter after a backslash,
               // such as u, just loses the backslash.
               if (input.charAt(i) == 'n') {
                  buf.append('\n');
               } else if (input.charAt(i) == 't') {
                  buf.append('\t');
               } else if (input.charAt(i) == 'b') {
                  buf.append('\b');
               } else if (input.charAt(i) == 'f') {
                  buf.append('\f');
               } else if (input.charAt(i) == 'r') {
                  buf.append('\r');
               } else {
                  buf.append(input.charAt(i));
               }
            } else {
               buf.append(input.charAt(i));
            }
         }
         return buf.toString();
      } else {
         // A string not both starting and ending with '"' is returned unchanged.
         return input;
      }
   }
   
   /**
    * Add quotes to a string.
    * @param input a String to quote.
    * @return Copy of input with quotes added.
    */
   public static String quote(String input) {
      // Null and "" both become a pair of quotes.
      if (isEmpty(input)) {
         // dequote() turns this back into "", so a null input does not come back as null.
         return "\"\"";
      }
      int len = input.length();
      StringBuffer buf = new StringBuffer();
      buf.append('"');

      // Each control char below grows to two chars: "a", newline, "b" becomes quote, a, backslash,
      // n, b, quote.
      for (int i = 0; i < len; i++) {
         if (input.charAt(i) == '\n') {
            buf.append("\\n");
         } else if (input.charAt(i) == '\t') {
            buf.append("\\t");
         } else if (input.charAt(i) == '\b') {
            buf.append("\\b");
         } else if (input.charAt(i) == '\f') {
            buf.append("\\f");
         } else if (input.charAt(i) == '\r') {
            buf.append("\\r");
         } else {
            // Backslashes and quotes are escaped so that dequote() turns the result back into the
            // input.
            if ((input.charAt(i) == '\\') || (input.charAt(i) == '"')) {
               // A quote inside input thus comes out as backslash and quote: a"b gives "a\"b" once
               // the outer quotes are added.
               buf.append('\\');
            }
            // Other control chars, such as char 1, are copied raw with no escape.
            buf.append(input.charAt(i));
         }
      }

      buf.append('"');
      return buf.toString();
   }


   /**
    * trim whitespace from beginning and ending of a String
    * @param input a string to trim whitespace from
    * @return input, with whitespace at beginning and ending removed
    */
   public static String trim(String input) {
      // Null comes back as null rather than throwing.
      if (input == null) {
         return null;
      }
      int first = 0;
      int len = input.length();

      // Character.isWhitespace is used here rather than String.trim(), so only Unicode whitespace
      // is removed, not every character up to U+0020.
      while ((first < len) && (Character.isWhitespace(input.charAt(first)))) {
         first++;
      }

      // An input made only of whitespace gives "".
      if (first >= len) {
         return "";
      }

      // Here at least the char at first is not whitespace, so last stops at or after first and the
      // result is never empty.
      int last = len - 1;

      // Scanning back from the end stops at the last non-whitespace char, so " a b " gives "a b"
      // with the inner space kept.
      while ((last >= 0) && (Character.isWhitespace(input.charAt(last)))) {
         last--;
      }

      return input.substring(first, last + 1);
   }
   
   /**
    * removes extra space chars from input string. By extra space I mean
    * if you have "a    b" then it will make the string "a b". Also converts
    * tabs to spaces, so "a \t b" will make "a b"
    *
    * @param input string to remove extra space from
    * @return input, with bulk whitespace removed
    */
   public static String removeMultipleWhitespace( String input ) {
      // A null input throws NullPointerException at length(), since there is no null check here.
      StringBuffer output = new StringBuffer();
      boolean lastWasSpace = false;

      for ( int i = 0; i < input.length(); i++ ) {
         char c = input.charAt( i );

         // Every whitespace run, leading and trailing runs included, becomes one space: "  a\t\tb
         // " becomes " a b ".
         if ( Character.isWhitespace( c ) ) {
            // lastWasSpace carries across iterations, so a run of any length writes its single
            // space on its first whitespace char only.
            if ( ! lastWasSpace ) {
               output.append( ' ' );
            }

            lastWasSpace = true;
             
         } else {
            lastWasSpace = false;
            output.append( c );
         }
      }

      return output.toString();
   }
		
   /**
    * Convert inpt String to a valid identifier - remove white space etc.
    * @param input String to convert.
    * @return Identifier.
    */
   public static String makeIdentifier(String input) {
      // Null comes back as null, while an input with no identifier chars gives "".
      if (input == null) {
         return null;
      }
      StringBuffer output = new StringBuffer();

      for (int i = 0; i < input.length(); i++) {
         char c = input.charAt(i);
         // Only characters valid inside a Unicode identifier are kept; all others are dropped.
         if (Character.isUnicodeIdentifierPart(c)) {
            output.append(c);
         }
      }
      // The first char is checked like the rest, so the result may start with a digit: "1 a-b"
      // gives "1ab".
      return output.toString();
   }
   
   /**
    * Determine if the string is empty.
    * @param string The string, could be null.
    * @return true if the string is null or is of zero length.
    *   false, otherwise. 
    */
   public static boolean isEmpty(String string) {
      // Whitespace counts as content, so " " is not empty, though isBlank(" ") is true.
      return (string == null || string.length() == 0);
   }  
      
   /**
    * Determine if the string is blank
    * @param string The string.
    * @return true if the string is of zero length, or contains only whitespace.
    *   false, otherwise. 
    */
   public static boolean isBlank(String string) {
      // The pattern must match the whole string, so an empty string counts as blank. The character
      // class covers any whitespace run, for example " \t " is blank.
      Pattern pWhitespace = Pattern.compile("^[\\s\\t]*$");
      // A null string throws NullPointerException from matcher(), unlike isEmpty(), and the
      // pattern is compiled anew on every call.
      Matcher m = pWhitespace.matcher(string);
      return m.matches();
   }
      
   /**
    * Wildcard match.
    * @param input Input string to match
    * @param wild Wildcard expression, where a 'star' will sub for any
    * sequence characters including zero or more. No other special
    * wildcard characters (like '?' for single characters) are currently
    * supported.  Note that this is case insensitive
    * @return if input matches wild.
    */
   public static boolean isWildMatch(String input, String wild) {
      int posWild;
      int posInput;
 
      // Only input is checked for null; a null wild throws NullPointerException below.
      if (input == null) {
         return false;
      }
      // Both sides are lower-cased first, so the match ignores case.
      wild = wild.toLowerCase();
      input = input.toLowerCase();
 
      // An exact match after lower-casing returns true before any '*' handling.
      if (input.equals(wild)) {
         return true;
      }
 
      // Without a '*', only the exact match above can succeed.
      posWild = wild.indexOf('*');
      if (posWild == -1) {
         return false;
      }
 
      // A literal prefix before the first '*' must sit at the very start of the input. After it is
      // checked, both strings are cut to begin at that '*'.
      if (posWild > 0) {
         if (! input.startsWith(wild.substring(0, posWild))) {
            return false;
         }
 
         wild = wild.substring(posWild);
         // Both sides are cut by the same count because the prefix matched exactly: "ab*" against
         // "abc" leaves "*" and "c".
         input = input.substring(posWild);
      }
 
      // Each pass strips leading stars and consumes one literal segment, and both strings only get
      // shorter, so the loop ends.
      for (;;) {
         // Skip over any leading '*'
         while ((wild.length() >= 1) && (wild.charAt(0) == '*')) {
            wild = wild.substring(1);
         }
 
         // A trailing '*' matches whatever input remains.
         if (wild.length() == 0) {
            // Everything is matched by a final *
            return true;
         }
 
         posWild = wild.indexOf('*');
         // Without another '*', the rest of wild must be the input's tail: "*c" matches "abc" but
         // "*b" does not.
         if (posWild == -1) {
            // No more * to match, check for final segment
            return input.endsWith(wild);
         }
 
         // A middle segment takes its first occurrence in the input, and the input then resumes
         // just after it. For "*b*d" against "abcd", "b" is found at 1 and "cd" is left for the
         // final segment.
         posInput = input.indexOf(wild.substring(0, posWild));
         // A middle segment missing from the rest of input fails the whole match, as with "*x*"
         // against "abc".
         if (posInput == -1) {
            return false;
         }
 
         wild = wild.substring(posWild);
         // Taking the earliest occurrence leaves the most input for the segments after it, so no
         // later position needs to be tried.
         input = input.substring(posInput + posWild);
      }
   } 
   
   /**
    * Wildcard match - Using real wildcard matching (? matching a single char
    * and  * matching zero or many chars.)
    * 
    * @param input Input string to match.
    * @param wild Wildcard expression. (? matches single char, * matches
    *   0 or many chars, . matches a literal period.)  Not case
    *   sensetive.
    * @return if input matches wild.
    */
   public static boolean isReallyWildMatch(String input, String wild) {
      // A null input gives false before wild is read, so a null wild throws only when input is not
      // null.
      if (input == null) {
         return false;
      }
      
      wild = wild.toLowerCase();
      input = input.toLowerCase();
      
      if (input.equals(wild)) {
         return true;
      }
      
      // We need to escape characters that are regex meta characters, but not
      // wildcard meta characters. Every other char is quoted literally,
      // * becomes .* for general wildcard and ? becomes . for single wildcard
      StringBuffer regex = new StringBuffer();
      // Each char of wild becomes one regex piece, so "a?c*" builds \Qa\E.\Qc\E.*, and '.', '[' or
      // a backslash in wild match only themselves.
      for (int i = 0; i < wild.length(); i++) {
         char c = wild.charAt(i);
         if (c == '*') {
            // Without DOTALL, '.' skips line terminators, so a '*' or '?' can't match across a
            // newline in input.
            regex.append(".*");
         } else if (c == '?') {
            regex.append('.');
         } else {
            regex.append(Pattern.quote(String.valueOf(c)));
         }
      }
      wild = regex.toString();

      // String.matches needs the whole input to match the pattern, so "a?" matches "ab" but not
      // "abc".
      return input.matches(wild);
   }

   /**
    * Compare two String[] instances.
    * @param array0 First String[].
    * @param array1 Second String[].
    * @return true if the two arrays contain the same elements,
    * in any order, false otherwise.
    */
   public static boolean arraysAreEqual(String[] array0, String[] array1) {
	   int index0, index1; 
	   String[] array2;
	   
	   // A null array throws NullPointerException here, and a null element of array0 throws at
	   // equals() below.
	   if (array0.length != array1.length) return false;
	    
	   // Copy array1 so that nulling out matched entries does not change the caller's array.
	   array2 = new String[array1.length];
	   System.arraycopy(array1, 0, array2, 0, array2.length);
		    
	   for (index0 = 0; index0 < array0.length; index0++) {
	      boolean found = false;
	      for (index1 = 0; index1 < array2.length; index1++) {
	         // Each matched slot in the copy is set to null so it cannot match twice. Duplicates
	         // must therefore appear equally often: {"a","a"} against {"a","b"} is false. The copy
	         // keeps array1 itself unchanged.
	         if (array0[index0].equals(array2[index1])) {
	            found = true;
	            array2[index1] = null;
	            break;
	         }
	      }
	      if (!found) {
	         return false;
	      }
	   }
	   // Each element of array0 took a distinct slot of the copy and the lengths match, so every
	   // element of array1 was used exactly once.
	   return true;
   }   
   /**
    * Return a string representation of a Reader
    * @param r The Reader
    * @return The string representation of the Reader
    */
   public static String loadFromReader(Reader r) throws IOException {
      // StringWriter gathers the chunks in memory, so the whole content must fit on the heap.
      StringWriter w = new StringWriter();

      // The 100-char buffer only sets the chunk size; the reader is drained until -1 whatever its
      // length.
      char[] buf = new char[100];

      // read() returns a count of chars, not bytes, or -1 at end of input.
      int bytesRead = r.read(buf);

      while (bytesRead != -1) {
         // Each chunk is written with its real count, so a short last read adds no stale chars
         // left in the buffer.
         w.write(buf, 0, bytesRead);
         bytesRead = r.read(buf);
      }

      // The reader stays open; loadFromStream() and loadFromFile() close the readers they make.
      return w.toString();
   }   
   
   /**
    * Return a string representation of an input stream.
    * @param s The Stream
    * @return The string representation of the Stream
    */
   public static String loadFromStream(InputStream s)
      throws IOException
   {
      InputStreamReader r = null;
      try {
         // The reader decodes with the platform default charset. Closing it in finally also closes
         // the given stream.
         r = new InputStreamReader(s);
         return loadFromReader(r);
      }
      finally {
         if (r != null) r.close();
      }
   }
      
   /**
    * Return a string representation of a file contents
    * @param fileName  The file name
    * @return The string representation of the file.
    */ 
   public static String loadFromFile(String fileName) throws IOException {
      FileReader r = null;
      try {
         // FileReader decodes with the platform default charset.
         r = new FileReader(fileName);
         return loadFromReader(r);
      } finally {
         // r stays null when the FileReader constructor throws, for example FileNotFoundException
         // for a missing file, and the guard keeps a NullPointerException from hiding that error.
         if (r != null) r.close();
      }
   }  
   
   /**
    * Get the name portion of a class path
    * @param obj the object to get the class from.
    * @return  The generic name of the class, "Array" for an Array object, or "NullObj" for a null object.
    */
   public static String getShortClassName(Object obj) {
      if (obj == null) {
         return "NullObj";
      }

      // Only object arrays give "Array". Primitive arrays fall through to their JVM class name.
      if (obj instanceof Object[]) {
         // Any array of references passes, String[] included, because such arrays are subtypes of
         // Object[].
         return "Array";
      }

	   String classPath = obj.getClass().getName();
	   // For an int[] the name is "[I", which has no dot and comes back whole.
	   return getClassNameFromClassPath(classPath);
   }       

   /**
    * Get the name portion of a class path
    * @param classPath the string of the full class path
    * @return  The name of the class.
    */
   public static String getClassNameFromClassPath(String classPath) {
      // A name with no dot is returned whole. Nested classes keep their "$" part, for example
      // "Outer$Inner".
      int indexOfLastDot = classPath.lastIndexOf('.');
      if (indexOfLastDot < 0) {
         return classPath;
      }
  
      // For "java.util.Map$Entry" the last dot is at index 9, giving "Map$Entry"; a trailing dot
      // gives "".
      String lastPart = classPath.substring(indexOfLastDot+1);
      return lastPart;
   }   

   /**
    * Convert a timeLong in hundredths of seconds, to a String in hours-minutes-secs
    * @param timeLongHundredths    Time in hundredths of seconds
    * @return  The string representation of the time
    */ 
   public static String convertTimeLong2String(long timeLongHundredths) {
      // Hundredths are truncated to whole seconds. For example, 366150 gives 3661 s, which is 1
      // Hours 1 Minutes 1 Seconds.
      long timeLongSecs = timeLongHundredths/100L;
      
      long hours = timeLongSecs/3600L;
 	  // Hours are not wrapped at 24: 90000 seconds give 25 Hours 0 Minutes 0 Seconds.
 	  timeLongSecs -= hours * 3600L;

      // Division truncates toward zero, so negatives give negative parts: -6100 gives 0 Hours -1
      // Minutes -1 Seconds.
      long minutes = timeLongSecs/60L;
  	  timeLongSecs -= minutes * 60L;

      long seconds = timeLongSecs;
	  
	  // Units stay plural for every count, so one hour reads "1 Hours".
	  String timeString = hours + " Hours " + minutes + " Minutes " + seconds + " Seconds";
	  return timeString;
   }
      
   /**
    * Convert byte array to string.
    * @param byteArray byte[].
    * @return String.
    */
   public static String toString(byte[] byteArray) {
      try {
         // ISO-8859-1 maps each byte to one char from 0 to 255. toString and toBytes thus reverse
         // each other for chars below 256.
         return new String(byteArray,"ISO-8859-1");
      } catch (UnsupportedEncodingException x) {
         // This fallback decodes with the platform default charset.
         return new String(byteArray);
      }
   }
   
   /**
    * Convert part of a byte array to string.
    * @param byteArray byte[].
    * @param offset Offset into byte array.
    * @param length Number of bytes to use.
    * @return String.
    */
   public static String toString(byte[] byteArray,int offset,int length) {
      try {
        // Offset and length count bytes, which here are also chars, and a range outside the array
        // throws IndexOutOfBoundsException.
        return new String(byteArray,offset,length,"ISO-8859-1");
      } catch (UnsupportedEncodingException x) {
        return new String(byteArray,offset,length);
      } 
   }
    
   /** Convert byte array to string.
    * Input array is expected to have a 0 byte at end
    * (this is stripped out from output string).
    * @param byteArray byte[].
    * @return String.
    */
   public static String toStringNullTerm(byte[] byteArray) {
        try {
           // The last byte is always dropped, whatever its value. The array must hold at least one
           // byte.
           return new String(byteArray,0,byteArray.length-1,"ISO-8859-1");
        } catch (UnsupportedEncodingException x) {
           return new String(byteArray,0,byteArray.length-1);
        }
   }

   /** Convert string to byte array.
    * @param s String.
    * @return byte[].
    */
   public static byte[] toBytes(String s) {
      // Chars above 255 have no ISO-8859-1 byte and become '?', so toString(toBytes(s)) keeps "é"
      // but turns U+20AC into "?".
      try {
         // With ISO-8859-1 each char becomes exactly one byte, so the array length equals
         // s.length().
         return s.getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException x) {
         return s.getBytes();
      }
   }
   
   /** Convert string to byte array, adding null on end.
    * @param s String.
    * @return byte[].
    */
   public static byte[] toBytesNullTerm(String s) {
      byte[] NoNullT;
      try {
         NoNullT = s.getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException x) {
         NoNullT = s.getBytes();
      }
        
      // The output is one byte longer than the encoded string, and its final byte is 0.
      byte[] ret = new byte[NoNullT.length+1];
      for(int i=0; i < NoNullT.length; i++){
        ret[i] = NoNullT[i];
      }
      // Java already zero-fills new arrays, so the last slot is 0 either way: "ab" gives {0x61,
      // 0x62, 0}, which toStringNullTerm() turns back into "ab".
      ret[NoNullT.length] = 0;
      return ret;
   }

   /** Convert an int to a hex string.
    * @param val Value.
    * @return String.
    */
   public static String toHex(int val) {
      // Bytes are stored most significant first. Casting to byte keeps only the low 8 bits, so
      // sign extension from '>>' does not change the result. For example, 0x1234ABCD gives
      // "1234ABCD".
      byte[] byteValue = new byte[4];
      // The mask keeps only the top byte before the shift: 0x1234ABCD leaves 0x12000000, which >>
      // 24 turns into 0x12.
      byteValue[0] =
         (byte) ((val & 0xFF000000) >> (byte)24);
      byteValue[1] =
         (byte) ((val & 0x00FF0000) >> (byte)16);
      byteValue[2] =
         (byte) ((val & 0x0000FF00) >> (byte)8);
      byteValue[3] =
         (byte) (val & 0x000000FF);

      // Each byte becomes two digits, so the result always has 8 chars: 255 gives "000000FF".
      return toHex(byteValue);
   } 

   /** Convert a long to a byte array of length eight.
    * @param val Value.
    * @return byte[].
    */
   public static byte[] toHex(long val) {
      // This returns the eight bytes, most significant first, not a hex string.
      byte[] byteValue = new byte[8];
      // The top mask is negative as a long and '>>' copies the sign bit, but the byte cast drops
      // those bits: -1 gives eight bytes of 0xFF.
      byteValue[0] =
         (byte) ((val & 0xFF00000000000000L) >> (byte)56);
      byteValue[1] =
         (byte) ((val & 0x00FF000000000000L) >> (byte)48);
      byteValue[2] =
         (byte) ((val & 0x0000FF0000000000L) >> (byte)40);
      byteValue[3] =
         (byte) ((val & 0x000000FF00000000L) >> (byte)32);
      byteValue[4] =
         (byte) ((val & 0x00000000FF000000L) >> (byte)24);
      byteValue[5] =
         (byte) ((val & 0x0000000000FF0000L) >> (byte)16);
      byteValue[6] =
         (byte) ((val & 0x000000000000FF00L) >> (byte)8);
      byteValue[7] =
         (byte) (val & 0x00000000000000FFL);
 
     // toHex(byte[]) turns this array into 16 hex digits.
     return byteValue;
   }
  
    /** Convert a byte array to a hex string.
     * @param val Byte array.
     * @return String.
     */
    public static String toHex(byte[] val) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < val.length; i++) {
        int ival = val[i];
        // Signed bytes are shifted into 0 to 255: -1 becomes 255, which is written as "FF".
        if (ival < 0) {
          ival += 256;
        }
        // Values below 16 are padded so each byte is always two digits: 10 gives "0A".
        if (ival < 16) {
          buf.append("0");
        }
        // Digits are upper case, which fromHex() also accepts, and an empty array gives "".
        buf.append(Integer.toHexString(ival).toUpperCase());
      }
      return buf.toString();
    }     

    /** Convert string in hex format to byte array.
     * @param val String.
     * @return byte[].
     * @throws NumberFormatException If there's a problem converting.
     * (e.g. digits not in hex format).
     */
    public static byte[] fromHex(String val)
      throws NumberFormatException
    {
      // Null comes back as null, while toHex(byte[]) throws NullPointerException on null.
      if (val == null) return null;
      // An odd length rounds up. The last char alone forms the final byte, so "ABC" gives {0xAB,
      // 0x0C}.
      int len = (val.length() + 1) / 2;
      // An empty val gives an empty array, as len is 0.
      byte[] retval = new byte[len];
      for (int i = 0; i < retval.length; i++) {
        // Byte i comes from chars 2i and 2i+1, with end clipped at the string's end for an odd
        // last char.
        int start = i * 2;
        int end = start + 2;
        if (val.length() < end) end = val.length();
        // parseInt also takes a leading '-', so the pair "-1" is stored as 0xFF; any other non-hex
        // char throws NumberFormatException.
        int ival = Integer.parseInt(val.substring(start, end), 16);
          // This maps 128 to 255 onto the signed byte range, for example 0xFF to -1.
          if (ival > 127) ival -= 256;
          retval[i] = (byte) ival;
        }
        return retval;
    }

    /** Convert byte array to string suitable for display.
     * This is required because the byte array may contain control
     * characters (like 00) which we don't want to display.
     * @param val byte[].
     * @return String.
     */
    public static String toDisplayString(byte[] val) {
        StringBuffer text = null;
        // The bytes are decoded with the platform default charset before control characters are
        // replaced.
        text = new StringBuffer(new String(val));
            
        for(int i=0; i < text.length(); i++){
          // Each ISO control character, such as 0x00 to 0x1F, is shown as '.'.
          if(Character.isISOControl(text.charAt(i))){
            // Only chars are swapped, so the length is kept: bytes {0x41, 0x00, 0x42} show as
            // "A.B"; chars 0x7F to 0x9F count as control too.
            text.setCharAt(i,'.');
          }
        }
        return text.toString();        
    }

    /** Determine if String is printable. 
     * @param s String, could be null.
     * @return true if the string is null or contains no control characters.
     */
    public static boolean isPrintable(String s){
      // Null counts as printable.
      if(s == null) return true;
      for(int i=0; i < s.length(); i++){
        // Tabs and newlines are ISO control chars, so "a\tb" is not printable.
        if(Character.isISOControl(s.charAt(i))){
          return false;
        }
      }
      return true;
    }

    /** Is this a number.  
     * @param s String.
     * @return true if string contains only digits, false otherwise.
     */
    public static boolean isNumerical(String s){
      if (s == null) return false;
      // An empty string passes this loop and returns true. Character.isDigit also accepts
      // non-ASCII Unicode digits.
      for(int i=0; i < s.length(); i++){
        // Signs and decimal points fail, so "-1" and "1.5" give false, and length isn't limited,
        // so a true result may still overflow Long.parseLong().
        if (!Character.isDigit(s.charAt(i))) return false;
      }
      return true;
    }

}
