package e;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import e.g0.c_2;
import f.d_2;
import f.f_2;
import f.l;
import f.s;

/** A request body. */
public abstract class b0 {
  /** Returns the Content-Type header for this body. */
  @Nullable public abstract v contentType();

  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link #writeTo},
   * or -1 if that count is unknown.
   */
  public long contentLength() throws IOException {
    // -1 is the default and means the length is unknown.
    return -1;
  }

  /** Writes the content of this request to {@code sink}. */
  public abstract void writeTo(d_2 sink) throws IOException;

  /**
   * Returns a new request body that transmits {@code content}. If {@code contentType} is non-null
   * and lacks a charset, this will use UTF-8.
   */
  public static b0 create(@Nullable v contentType, String content) {
    // When contentType has no charset, it is rebuilt with "; charset=utf-8" so that the header
    // names the encoding actually used for the bytes.
    Charset charset = c_2.i;
    if (contentType != null) {
      charset = contentType.a();
      if (charset == null) {
        charset = c_2.i;
        contentType = v.b(contentType + "; charset=utf-8");
      }
    }
    // The length sent is the byte count of the encoded text, not its character count.
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(final @Nullable v contentType, final f_2 content) {
    return new b0() {
      @Override
      @Nullable
      public v contentType() {
        return contentType;
      }

      @Override
      public long contentLength() throws IOException {
        return content.m();
      }

      @Override
      public void writeTo(d_2 sink) throws IOException {
        sink.a(content);
      }
    };
  }

  /** Returns a new request body that transmits {@code content}. */
  public static b0 create(@Nullable v contentType, byte[] content) {
    // Sends the whole array: offset 0 and byteCount content.length.
    return create(contentType, content, 0, content.length);
  }

  /** Returns a new request body that transmits {@code byteCount} bytes of {@code content}. */
  public static b0 create(
      final @Nullable v contentType,
      final byte[] content,
      final int offset,
      final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    c_2.a(content.length, offset, byteCount);
    // The array is captured, not copied, so later changes to content change what writeTo sends.
    return new b0() {
      @Override
      @Nullable
      public v contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // Only the slice counts. A 10-byte array with offset 2 and byteCount 5 reports 5.
        return byteCount;
      }

      @Override
      public void writeTo(d_2 sink) throws IOException {
        sink.write(content, offset, byteCount);
      }
    };
  }

  /** Returns a new request body that transmits the content of {@code file}. */
  public static b0 create(final @Nullable v contentType, final File file) {
    if (file == null) throw new NullPointerException("file == null");

    return new b0() {
      @Override
      @Nullable
      public v contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // The length is read on each call. If the file changes before writeTo, the two can differ,
        // and a missing file reports 0.
        return file.length();
      }

      @Override
      public void writeTo(d_2 sink) throws IOException {
        s source = null;
        try {
          source = l.a(file);
          sink.a(source);
        } finally {
          // Runs even if opening or writing fails. source is still null if l.a threw.
          c_2.a(source);
        }
      }
    };
  }
}
