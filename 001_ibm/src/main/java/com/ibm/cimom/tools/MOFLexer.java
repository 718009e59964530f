package com.ibm.cimom.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Stack;

/**
 * Splits a MOF file into MOFTokens for MOFParse. Keywords match without case; a word is
 * returned as an identifier when the parser asks for one (tokenIdentifier, className).
 * The end of the input is reported by MOFLexerException("EOF").
 */
public class MOFLexer {

	MOFStatus status;
	String pathName;
	char[] text = new char[0];
	int pos = 0;
	int lineno = 1;
	/** Tokens given back by the parser, read again before the text. */
	Stack lookAhead = new Stack();

	public MOFLexer(MOFStatus status) {
		this.status = status;
	}

	/**
	 * Reads the whole file: UTF-8, or UTF-16 when it starts with a byte order mark.
	 * @param path the file name
	 * @throws MOFParseException the file cannot be read
	 */
	public void load(String path) throws MOFParseException {
		byte[] b;
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				// read returns -1 at end of file, which ends the loop.
				while ((n = in.read(chunk)) > 0) {
					out.write(chunk, 0, n);
				}
				b = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new MOFParseException("Cannot read file " + path + ": " + e);
		}
		String s;
		try {
			// Byte order marks: FE FF is UTF-16 big endian, FF FE is little endian, and EF BB BF
			// is UTF-8; the mark itself is dropped.
			if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
				s = new String(b, 2, b.length - 2, "UTF-16BE");
			} else if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
				s = new String(b, 2, b.length - 2, "UTF-16LE");
			} else if (b.length >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb
				&& (b[2] & 0xff) == 0xbf) {
				s = new String(b, 3, b.length - 3, "UTF-8");
			} else {
				// With no mark the text is read as UTF-8, and bytes that are not valid UTF-8
				// become replacement characters rather than an error.
				s = new String(b, "UTF-8");
			}
		} catch (IOException e) {
			throw new MOFParseException("Cannot decode file " + path + ": " + e);
		}
		// Loading resets the position, the line count and the given-back tokens, so one lexer can
		// read several files in turn.
		text = s.toCharArray();
		pos = 0;
		lineno = 1;
		lookAhead.clear();
		pathName = path;
		status.fileOpened(path);
	}

	public String getPathName() {
		return pathName;
	}

	public int getLineno() {
		return lineno;
	}

	/**
	 * Gives a token back; the next call of token() returns it.
	 * @param token the token
	 */
	public void setLookAhead(MOFToken token) {
		// This is a stack, so several tokens given back come out last first; push them in reverse
		// order.
		lookAhead.push(token);
	}

	/**
	 * @return the next token, a word always as an identifier with its original text
	 * @throws MOFLexerException the next token is no word (it is given back), or end of input
	 */
	public MOFToken tokenIdentifier() throws MOFLexerException {
		MOFToken t = token();
		if (!t.isWord()) {
			// The token is given back before the throw, so the caller can read it again after
			// recovering.
			setLookAhead(t);
			throw new MOFLexerException(t.where() + ": expected an identifier, found "
				+ t.tokenName());
		}
		// A keyword such as "class" comes back as an identifier, with its text as written.
		return new MOFToken(MOFToken.IDENTIFIER, t.value, t.file, t.line);
	}

	/**
	 * @return the next token, a word as an identifier, any other token as read
	 * @throws MOFLexerException end of input or a lexical error
	 */
	public MOFToken className() throws MOFLexerException {
		MOFToken t = token();
		if (t.isWord()) {
			return new MOFToken(MOFToken.IDENTIFIER, t.value, t.file, t.line);
		}
		return t;
	}

	/**
	 * @return the next token
	 * @throws MOFLexerException "EOF" at the end of the input, or a lexical error
	 */
	public MOFToken token() throws MOFLexerException {
		// Given-back tokens keep the file and line where they were first read.
		if (!lookAhead.isEmpty()) {
			return (MOFToken) lookAhead.pop();
		}
		skipSpace();
		if (pos >= text.length) {
			throw new MOFLexerException("EOF");
		}
		int line = lineno;
		char c = text[pos];
		switch (c) {
			case '{': pos++; return make(MOFToken.OPEN_CUR_BRA, "{", line);
			case '}': pos++; return make(MOFToken.CLOSE_CUR_BRA, "}", line);
			case '(': pos++; return make(MOFToken.OPEN_BRA, "(", line);
			case ')': pos++; return make(MOFToken.CLOSE_BRA, ")", line);
			case '[': pos++; return make(MOFToken.OPEN_SQU_BRA, "[", line);
			case ']': pos++; return make(MOFToken.CLOSE_SQU_BRA, "]", line);
			case ',': pos++; return make(MOFToken.COMMA, ",", line);
			case ';': pos++; return make(MOFToken.SEMICOLON, ";", line);
			case ':': pos++; return make(MOFToken.COLON, ":", line);
			case '=': pos++; return make(MOFToken.EQUAL, "=", line);
			case '"':
				pos++;
				return make(MOFToken.STRING_VALUE, quoted('"'), line);
			case '\'':
				pos++;
				String ch = quoted('\'');
				// The length counts characters after escapes, so '\n' is one character.
				if (ch.length() != 1) {
					throw error("a char constant must hold one character");
				}
				return make(MOFToken.CHAR_VALUE, ch, line);
			case '#':
				pos++;
				String p = word();
				if (!p.equalsIgnoreCase("pragma")) {
					throw error("unknown directive #" + p);
				}
				return make(MOFToken.PRAGMA, "#" + p, line);
			case '$':
				pos++;
				String a = word();
				if (a.length() == 0) {
					throw error("missing alias name after $");
				}
				return make(MOFToken.ALIAS_IDENTIFIER, "$" + a, line);
			default:
				break;
		}
		// A sign or dot starts a number only when a digit or dot follows, as in "-5" or ".5"; a
		// lone "-" falls through to the error below.
		if (isDigit(c) || ((c == '+' || c == '-' || c == '.') && pos + 1 < text.length
			&& (isDigit(text[pos + 1]) || text[pos + 1] == '.'))) {
			return number(line);
		}
		if (isWordChar(c)) {
			String w = word();
			return make(MOFToken.keyword(w), w, line);
		}
		// Stepping past the bad character lets reading go on after the error without meeting it
		// again.
		pos++;
		throw error("unexpected character '" + c + "'");
	}

	MOFToken make(int id, String value, int line) {
		return new MOFToken(id, value, pathName, line);
	}

	MOFLexerException error(String msg) {
		return new MOFLexerException(pathName + ":" + lineno + ": " + msg);
	}

	static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	static boolean isWordChar(char c) {
		return c == '_' || Character.isLetterOrDigit(c);
	}

	/** Skips white space, // and slash-star comments, counting lines. */
	void skipSpace() throws MOFLexerException {
		// Lines are counted on '\n' only; '\r' is skipped as white space.
		while (pos < text.length) {
			char c = text[pos];
			if (c == '\n') {
				lineno++;
				pos++;
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '/' && pos + 1 < text.length && text[pos + 1] == '/') {
				// The newline is left for the outer loop to count.
				while (pos < text.length && text[pos] != '\n') {
					pos++;
				}
			} else if (c == '/' && pos + 1 < text.length && text[pos + 1] == '*') {
				pos += 2;
				while (pos < text.length && !(text[pos] == '*' && pos + 1 < text.length
					&& text[pos + 1] == '/')) {
					if (text[pos] == '\n') {
						lineno++;
					}
					pos++;
				}
				// Reaching the end inside a comment is an error, not the end of input.
				if (pos >= text.length) {
					throw error("unterminated comment");
				}
				pos += 2;
			} else {
				return;
			}
		}
	}

	String word() {
		int start = pos;
		while (pos < text.length && isWordChar(text[pos])) {
			pos++;
		}
		return new String(text, start, pos - start);
	}

	/** Reads up to the closing quote and resolves the escapes. */
	String quoted(char quote) throws MOFLexerException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			// Strings and chars cannot span lines.
			if (pos >= text.length || text[pos] == '\n') {
				throw error("unterminated " + (quote == '"' ? "string" : "char"));
			}
			char c = text[pos++];
			if (c == quote) {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length) {
				throw error("bad escape");
			}
			c = text[pos++];
			switch (c) {
				case 'b': sb.append('\b'); break;
				case 't': sb.append('\t'); break;
				case 'n': sb.append('\n'); break;
				case 'f': sb.append('\f'); break;
				case 'r': sb.append('\r'); break;
				case '"': sb.append('"'); break;
				case '\'': sb.append('\''); break;
				case '\\': sb.append('\\'); break;
				case 'x':
				case 'X':
					int start = pos;
					// At most four hex digits are read: "\x41" gives 'A', and in "\x00410" the
					// last 0 stays as text.
					while (pos < text.length && pos - start < 4
						&& Character.digit(text[pos], 16) >= 0) {
						pos++;
					}
					if (pos == start) {
						throw error("bad \\x escape");
					}
					sb.append((char) Integer.parseInt(new String(text, start, pos - start), 16));
					break;
				default:
					throw error("bad escape \\" + c);
			}
		}
	}

	/**
	 * Reads a number. Binary, octal and hex numbers get their decimal value as text; a
	 * leading sign belongs to the number.
	 */
	MOFToken number(int line) throws MOFLexerException {
		int start = pos;
		String sign = "";
		// A '+' sign is dropped and a '-' kept: "+5" gives "5" and "-5" gives "-5".
		if (text[pos] == '+' || text[pos] == '-') {
			sign = text[pos] == '-' ? "-" : "";
			pos++;
		}
		int digits = pos;
		if (pos + 1 < text.length && text[pos] == '0'
			&& (text[pos + 1] == 'x' || text[pos + 1] == 'X')) {
			pos += 2;
			int h = pos;
			while (pos < text.length && Character.digit(text[pos], 16) >= 0) {
				pos++;
			}
			if (pos == h) {
				throw error("bad hex constant");
			}
			// For example, "0x1F" gives "31" and "-0x10" gives "-16".
			return make(MOFToken.HEX_VALUE,
				new BigInteger(sign + new String(text, h, pos - h), 16).toString(), line);
		}
		while (pos < text.length && isDigit(text[pos])) {
			pos++;
		}
		String d = new String(text, digits, pos - digits);
		// Any dot or exponent makes a real, kept as written, such as "1.5e-3" or ".5".
		if (pos < text.length && (text[pos] == '.' || text[pos] == 'e' || text[pos] == 'E')) {
			if (text[pos] == '.') {
				pos++;
				while (pos < text.length && isDigit(text[pos])) {
					pos++;
				}
			}
			if (pos < text.length && (text[pos] == 'e' || text[pos] == 'E')) {
				pos++;
				if (pos < text.length && (text[pos] == '+' || text[pos] == '-')) {
					pos++;
				}
				while (pos < text.length && isDigit(text[pos])) {
					pos++;
				}
			}
			return make(MOFToken.REAL_VALUE, sign + new String(text, digits, pos - digits), line);
		}
		// Binary is checked before octal, so "010b" is binary 2; the 'b' must end the word,
		// otherwise "12bc" falls to the error below.
		if (pos < text.length && (text[pos] == 'b' || text[pos] == 'B')
			&& (pos + 1 >= text.length || !isWordChar(text[pos + 1]))) {
			pos++;
			// Only 0 and 1 are allowed here, so "12b" fails.
			if (d.replace('0', ' ').replace('1', ' ').trim().length() > 0) {
				throw error("bad binary constant " + new String(text, start, pos - start));
			}
			return make(MOFToken.BINARY_VALUE, new BigInteger(sign + d, 2).toString(), line);
		}
		if (pos < text.length && isWordChar(text[pos])) {
			// The reported text includes the first bad character, so "12ab" reports "12a".
			throw error("bad number " + new String(text, start, pos + 1 - start));
		}
		// A leading zero with more digits means octal: "017" gives "15" and "08" fails.
		if (d.length() > 1 && d.charAt(0) == '0') {
			try {
				return make(MOFToken.OCTAL_VALUE, new BigInteger(sign + d, 8).toString(), line);
			} catch (NumberFormatException e) {
				throw error("bad octal constant " + d);
			}
		}
		// A plain decimal is kept as text, sign included.
		return make(MOFToken.DECIMAL_VALUE, sign + d, line);
	}
}
