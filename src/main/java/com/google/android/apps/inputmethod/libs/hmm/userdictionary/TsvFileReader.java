package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.regex.Pattern;

import unnamed.ProgressCallback;

/**
 * TextLoader that reads Tab-Separated Values from a file input stream, and passes them to
 * a {@link DictionaryFormat$TextEntrySink}.
 */
public class TsvFileReader implements DictionaryFormat$TextEntrySource {
  public static final String NATIVE_ENCODING = "UTF-8";
  public final BufferedReader mReader;
  public DictionaryFormat$TextEntrySink mSink;

  public static final int PUBLISH_PROGRESS_INTERVAL = 100;
  public static final Pattern COMMENT_LINE_MARKER_PATTERN = Pattern.compile("");
  public static final String[] FIELD_SEPARATORS = { "\t", " " };

  /**
   * Reads from a file in the native encoding.
   */
  public TsvFileReader(String fileName) throws IOException {
    this(fileName, NATIVE_ENCODING);
  }

  public TsvFileReader(String uriString, String encoding) throws IOException {
    this(new FileInputStream(uriString), encoding);
  }

  /**
   * Reads from input stream encoded in the given encoding, or auto-detects encoding by a
   * byte order mark, if the file contains one.  Fields in a line are separated by tabs, or by
   * spaces if the line contains no tab.
   */
  public TsvFileReader(InputStream inputStream, String encoding) throws IOException {
    // Buffer enough bytes to match and push back a byte order mark.
    PushbackInputStream pbStream = new PushbackInputStream(inputStream, MAX_BOM_SIZE);
    String trueEncoding = detectFileEncoding(pbStream, encoding);
    mReader = new BufferedReader(new InputStreamReader(pbStream, trueEncoding));
  }

  private String detectFileEncoding(PushbackInputStream pbStream, String fallbackEncoding)
      throws IOException {
    byte[] buffer = new byte[MAX_BOM_SIZE];
    int bytesRead = pbStream.read(buffer, 0, MAX_BOM_SIZE);
    // If a match found, ditch the BOM leaving the stream at the first byte beyond that.
    for (Bom bom : BOM_BY_ENCODING) {
      if (bom.matchesBuffer(buffer, bytesRead)) {
        int numBytesToUnread = bytesRead - bom.bytes.length;
        if (numBytesToUnread > 0) {
          pbStream.unread(buffer, bom.bytes.length, numBytesToUnread);
        }
        return bom.encoding;
      }
    }
    if (bytesRead > 0) {
      pbStream.unread(buffer, 0, bytesRead);
    }
    return fallbackEncoding;
  }

  @Override
  public void connect(DictionaryFormat$TextEntrySink sink) {
    mSink = sink;
  }

  /**
   * Closes the BufferedReader.
   */
  public void close() throws IOException {
    mReader.close();
  }

  /**
   * Reads values from the input stream that was specified in the constructor, and
   * passes them to the connected sink.
   * @return Number of entries accepted by the sink.
   */
  public int load(ProgressCallback progressCallback) throws IOException {
    if (mSink == null) {
      throw new NullPointerException("TsvFileReader has not been connected to a sink.");
    }

    String line;
    String[] values;
    int numEntriesImported = 0;

    while ((line = mReader.readLine()) != null) {
      if (line.isEmpty()) {
        continue;
      }
      if (line.length() > MAX_LINE_LENGTH) {
        throw new IOException("Line too long.");
      }
      if (line.indexOf(0) != -1) {
        throw new IOException("Invalid character encountered.");
      }
      if (COMMENT_LINE_MARKER_PATTERN.matcher(line).find()) {
        continue;
      }
      values = splitValues(line);
      if (mSink.write(values)) {
        ++numEntriesImported;
        if (progressCallback != null && numEntriesImported % PUBLISH_PROGRESS_INTERVAL == 0) {
          progressCallback.apply(numEntriesImported);
        }
      }
    }
    if (progressCallback != null) {
      progressCallback.apply(numEntriesImported);
    }
    return numEntriesImported;
  }

  private String[] splitValues(String line) {
    String matchedSeparator = null;
    for (String sep : FIELD_SEPARATORS) {
      if (line.indexOf(sep) >= 0) {
        matchedSeparator = sep;
        break;
      }
    }
    if (matchedSeparator != null) {
      return line.split(matchedSeparator);
    } else {
      return new String[] { line };
    }
  }

  public static final int MAX_BOM_SIZE = 4;
  public static final int MAX_LINE_LENGTH = 1024;

  public static final Bom[] BOM_BY_ENCODING = {
      new Bom(new byte[] {}, "UTF-8"),
      new Bom(new byte[] {}, "UTF-16LE"),
      new Bom(new byte[] {-2, -1}, "UTF-16BE")
  };
}
