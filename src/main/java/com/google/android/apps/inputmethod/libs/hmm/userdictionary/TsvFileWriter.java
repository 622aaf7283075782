/*
 * Writes dictionary rows as UTF-16LE text lines, joining each row's fields with tab characters and
 * ending it with a newline. Output goes out in call order, so writeFileHeader(), which writes BOM
 * and then FILE_HEADER formatted with the description, must be called before the first write() for
 * the header to lead the file. close() flushes the buffer and closes the stream.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import unnamed.FieldJoiner;

/**
 * TextDumper that writes Tab-Separated Values to a file output stream, after a file header
 * written by writeFileHeader().
 */
public class TsvFileWriter implements DictionaryFormat$TextEntrySink {

  public static final String OUTPUT_FILE_ENCODING = "UTF-16LE";
  public static final String BOM = "";
  public static final String FILE_HEADER = "";
  public final BufferedWriter mWriter;

  public TsvFileWriter(String fileName) throws FileNotFoundException, UnsupportedEncodingException {
    this(new FileOutputStream(fileName));
  }

  public TsvFileWriter(OutputStream outputStream) throws UnsupportedEncodingException {
    mWriter = new BufferedWriter(new OutputStreamWriter(outputStream, OUTPUT_FILE_ENCODING));
  }

  @Override
  public boolean write(String[] fields) throws IOException {
    boolean isWritten = false;
    // Null or empty field arrays write nothing and return false, so they are not reported as
    // written.
    if (fields != null && fields.length != 0) {
      mWriter.write(mJoiner.join(fields));
      mWriter.write("\n");
      isWritten = true;
    }
    return isWritten;
  }

  public void close() throws IOException {
    mWriter.close();
  }

  public void writeFileHeader(String fileDescription) throws IOException {
    mWriter.write(BOM);
    mWriter.write(String.format(FILE_HEADER, fileDescription));
  }

  public static final FieldJoiner mJoiner = FieldJoiner.on('\t');
}
