package com.lenovo.lps.hds.shared.util.collection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * An iterator that splits a character sequence into tokens, similar to the
 * StringTokenizer but with more options, most important, the ability to specify
 * quote characters that allow whitespace to be a part of a token. The
 * <code>dequoting</code> option allows quotes to be removed from tokens as they
 * are parsed. The <code>escapeChars</code> option allows characters such as
 * quotes to be included in tokens as long as they are preceeded by an escape
 * character such as a backslash '\'.
 * 
 */
public class QuotingTokenizer implements Iterator, Enumeration {
	CharSequence input;
	String quoteChars = "`\"\'";
	String escapeChars = "\\";
	String delimChars = null;
	boolean whitespaceIsDelim = true;
	boolean dequoting = true;
	boolean returnDelims = false;
	boolean ignoreEmptyTokens = true;

	List tokens = null;
	int index = 0;

	public QuotingTokenizer(CharSequence input) {
		this.input = input;
	}

	public QuotingTokenizer(CharSequence input, String delimChars) {
		this.input = input;
		this.delimChars = delimChars;
		whitespaceIsDelim = false;
	}

	public QuotingTokenizer(CharSequence input, String delimChars,
			boolean returnDelims) {
		this.input = input;
		this.delimChars = delimChars;
		this.whitespaceIsDelim = false;
		this.returnDelims = returnDelims;
	}

	public void setDelimiters(String delimChars, boolean whitespaceIsDelim) {
		this.delimChars = delimChars;
		this.whitespaceIsDelim = whitespaceIsDelim;
	}

	public void setQuoteChars(String quoteChars) {
		this.quoteChars = quoteChars;
	}

	public void setEscapeChars(String escapeChars) {
		this.escapeChars = escapeChars;
	}

	public void setDequoting(boolean val) {
		dequoting = val;
	}

	public void setReturnDelims(boolean val) {
		returnDelims = val;
	}

	public void setIgnoreEmptyTokens(boolean val) {
		ignoreEmptyTokens = val;
	}

	/**
	 * Builds the whole token list in one pass on first use, so setters called after the first
	 * hasNext, next or countTokens have no effect on this tokenizer.
	 */
	private void tokenize() {
		tokens = new ArrayList();
		int len = input.length();
		// start is -1 while no token is open; otherwise it is the index of the token's first
		// character.
		int start = -1;
		for (int pos = 0; pos < len; pos++) {
			if (isDelimChar(input.charAt(pos))) {
				if (start != -1) {
					addToken(start, pos);
					start = -1;
				} else if (!ignoreEmptyTokens) {
					tokens.add("");
				}
				if (returnDelims) {
					tokens
							.add(input.subSequence(pos, pos + 1).toString());
				}
			} else if (isEscapeChar(input.charAt(pos)) && pos + 1 < len
					&& !isDelimChar(input.charAt(pos + 1))) {
				// an escaped character outside quotes is kept in the token as is
				if (start == -1)
					start = pos;
				pos++;
			} else if (isQuoteChar(input.charAt(pos))) {
				/*
				 * If we encounter a quote char, read until the ending quote char
				 * is found. A char following an escape char is skipped.
				 */
				if (start == -1)
					start = pos;
				// The closing quote must be the same character as the opening one, so a backquote
				// inside double quotes is plain text.
				char endQuote = input.charAt(pos);
				// An unterminated quote runs to the end of input and swallows any delimiters after
				// it.
				while ((++pos) < len && input.charAt(pos) != endQuote) {
					if (isEscapeChar(input.charAt(pos)))
						pos++; // ignore the following character
				}
			} else {
				// beginning a non quoted token
				// if new token
				if (start == -1)
					start = pos;
			}
		}
		// Flushes a token that reaches the end of input without a trailing delimiter.
		if (start != -1) {
			addToken(start, len);
		}
	}

	private void addToken(int from, int to) {
		// Dequotes only when the token both starts and ends with the same quote character;
		// "a\"b\"" keeps its quotes because it starts with 'a'.
		if (!dequoting || !isQuoteChar(input.charAt(from))
				|| (input.charAt(from) != input.charAt(to - 1))) {
			tokens.add(input.subSequence(from, to).toString());
		} else {
			// need to transform the string to remove quotes and escape chars as
			// we go
			StringBuffer buf = new StringBuffer();
			// Walks between the outer quotes; escape sequences are translated only here, so
			// undequoted tokens keep their backslashes.
			for (int i = from + 1; i < to - 1; i++) {
				if (isEscapeChar(input.charAt(i))) {
					// An escape as the last inner character makes i reach to - 1, so the closing
					// quote is taken as the escaped character.
					i++;
					if (input.charAt(i) == 'n')
						buf.append('\n');
					else if (input.charAt(i) == 't')
						buf.append('\t');
					else if (input.charAt(i) == 'b')
						buf.append('\b');
					else if (input.charAt(i) == 'f')
						buf.append('\f');
					else if (input.charAt(i) == 'r')
						buf.append('\r');
					else
						buf.append(input.charAt(i));
				} else {
					buf.append(input.charAt(i));
				}

			}
			tokens.add(buf.toString());
		}
	}

	/**
	 * Whitespace and delimChars are checked independently, so both can act as delimiters at once.
	 */
	private boolean isDelimChar(char ch) {
		if (whitespaceIsDelim && Character.isWhitespace(ch))
			return true;
		if (delimChars != null && delimChars.indexOf(ch) != -1)
			return true;
		return false;
	}

	private boolean isQuoteChar(char ch) {
		if (quoteChars == null)
			return false;
		else
			return quoteChars.indexOf(ch) != -1;
	}

	private boolean isEscapeChar(char ch) {
		if (escapeChars == null)
			return false;
		else
			return escapeChars.indexOf(ch) != -1;
	}

	/**
	 * Tokenizing is lazy; every accessor must check tokens first.
	 */
	public final boolean hasNext() {
		if (tokens == null)
			tokenize();
		return index < tokens.size();
	}

	public final boolean hasMoreTokens() {
		return hasNext();
	}

	public final boolean hasMoreElements() {
		return hasNext();
	}

	/**
	 * Returns null when exhausted instead of throwing NoSuchElementException.
	 */
	public final Object next() {
		if (tokens == null)
			tokenize();
		if (index >= tokens.size())
			return null;
		return tokens.get(index++);
	}

	public final String nextToken() {
		return (String) next();
	}

	public final Object nextElement() {
		return next();
	}

	public final int countTokens() {
		if (tokens == null)
			tokenize();
		// Counts only tokens not yet returned.
		return tokens.size() - index;
	}

	/**
	 * Does nothing; tokens cannot be removed.
	 */
	public void remove() {
	}

	public static void main(String[] argv) {
		String[] tests = { "-set attr=val", "-set attr=val1,val2,val3",
				"-set attr=val1;attr2=val2,val3", "-set \"attr=val\"",
				"-set attr=\"val\"", "-set attr=\"val1,val2\"",
				"-set attr1=\"val1,val2\";attr2=\"val3\"",
				"-set \"attr1=val1,val2;attr2=val3\"",
				"-set \"attr1=\\\"val1,val2\\\";attr2=va33\"",
				"-set attr=\"val1, val2\"",
				"-set attr1=\"val1, val2\";attr2=\"val3\"",
				"-set \"attr1=val1,val2; attr2=val3\"",
				"-set \"attr1=\\\"val1, val2\\\"; attr2=val3\"" };
		for (int i = 0; i < tests.length; i++) {
			System.out.println("String to parse is: \"" + tests[i] + "\"");
			QuotingTokenizer tokenizer = new QuotingTokenizer(tests[i]);
			String qual = tokenizer.nextToken();
			String qval = tokenizer.nextToken();
			// Splits the second whitespace token on ';' with whitespace no longer a delimiter, so
			// spaces stay inside assignments.
			QuotingTokenizer qvalTokenizer = new QuotingTokenizer(qval, ";");
			while (qvalTokenizer.hasNext()) {
				String assignment = qvalTokenizer.nextToken();
				QuotingTokenizer assTokenizer = new QuotingTokenizer(
						assignment, "=");
				// Quotes are kept at this level so the value list still holds them when it is
				// split on ',' next, keeping quoted commas together.
				assTokenizer.setDequoting(false);
				String attr = assTokenizer.nextToken();
				String valList = assTokenizer.nextToken();
				QuotingTokenizer vListTokenizer = new QuotingTokenizer(valList,
						",");
				while (vListTokenizer.hasNext()) {
					String val = vListTokenizer.nextToken();
					System.out.println(":qual:attr:val: are :" + qual + ":"
							+ attr + ":" + val + ":");
				}
			}
		}
	}
}
