package app.media.jpeg;

import e3.a0_2;
import e3.b0_2;
import e3.e0_2;
import e3.l_2;
import e3.m_2;
import e3.n_2;

import java.io.IOException;

import m3.k_2;

import q4.j0_2;

import y2.p1_2;

/**
 * Extracts JPEG images.
 *
 * <p>When motion photo metadata is found in the XMP data of a JPEG image, an embedded video
 * extractor is constructed and configured with the offset of the embedded video to sniff it.
 */
@Deprecated
public final class JpegExtractor implements l_2 {

  /**
   * Reading the next marker.
   */
  private static final int STATE_SOI = 0;
  /**
   * Reading the length of the current segment.
   */
  private static final int STATE_MARKER = 1;
  /**
   * Reading the current segment.
   */
  private static final int STATE_SEGMENT = 2;
  /**
   * The SOS marker was read; sniffing the embedded video at the motion photo offset.
   */
  private static final int STATE_SOS = 4;
  /**
   * Reading the embedded video.
   */
  private static final int STATE_EMBEDDED = 5;
  /**
   * Extraction has ended.
   */
  private static final int STATE_ENDED = 6;

  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_SEEK = 1;
  private static final int RESULT_END_OF_INPUT = -1;

  /**
   * One above Long.MIN_VALUE. It is passed to b0_2.b_2 when building the unseekable seek map in
   * outputUnseekable.
   */
  private static final long TIME_UNSET = -9223372036854775807L;
  private static final long LENGTH_UNSET = -1L;
  private static final int TRACK_TYPE_IMAGE = 4;

  /**
   * Six bytes fit the largest read, which is the six-byte header check in e. Every two-byte marker
   * and length read reuses the same buffer.
   */
  private final j0_2 scratchBuffer = new j0_2(6);

  private int state;
  private int marker;
  private int segmentLength;
  /**
   * -1 means no motion photo offset has been found. While it stays -1, readMarker ends extraction
   * at the SOS marker.
   */
  private long motionPhotoStartOffset = -1;

  private x3.b_2 motionPhotoMetadata;
  private k_2 embeddedSniffer;
  private n_2 extractorOutput;
  private m_2 input;
  private OffsetExtractorInput offsetInput;

  @Override
  public boolean e(m_2 input) throws IOException {
    // The input must open with SOI. One optional APP0 segment may follow, and after it the next
    // marker must be APP1.
    if (readUnsignedShort(input) != JpegExtractor.M_SOI) {
      return false;
    }
    marker = readUnsignedShort(input);
    if (marker == JpegExtractor.M_APP0) {
      skipSegment(input);
      marker = readUnsignedShort(input);
    }
    if (marker != JpegExtractor.M_APP1) {
      return false;
    }
    // After the APP1 marker come its two length bytes, then the six header bytes compared below.
    input.g(2);
    scratchBuffer.Q(6);
    input.n(scratchBuffer.e(), 0, 6);
    // Accepts only when the first four header bytes equal HEADER_EXIF and the last two are zero.
    return scratchBuffer.J() == HEADER_EXIF && scratchBuffer.N() == 0;
  }

  @Override
  public void g(n_2 output) {
    extractorOutput = output;
  }

  @Override
  public void b(long position, long timeUs) {
    // Position 0 restarts parsing at the first marker and drops the embedded sniffer. Any other
    // seek is forwarded only while the embedded video is being read.
    if (position == 0) {
      state = STATE_SOI;
      embeddedSniffer = null;
    } else if (state == STATE_EMBEDDED) {
      q4.a_2.e(embeddedSniffer).b(position, timeUs);
    }
  }

  @Override
  public int h(m_2 input, a0_2 seekPosition)
      throws IOException {
    switch (state) {
      case STATE_SOI:
        readMarker(input);
        return RESULT_CONTINUE;
      case STATE_MARKER:
        readSegmentLength(input);
        return RESULT_CONTINUE;
      case STATE_SEGMENT:
        readXmpSegment(input);
        return RESULT_CONTINUE;
      case STATE_SOS:
        // Seeks to the motion photo offset first. Sniffing starts only once the input is already
        // there, so this state can return RESULT_SEEK before continuing.
        long inputPosition = input.getPosition();
        if (inputPosition != motionPhotoStartOffset) {
          seekPosition.a = motionPhotoStartOffset;
          return RESULT_SEEK;
        }
        sniffEmbeddedVideo(input);
        return RESULT_CONTINUE;
      case STATE_EMBEDDED:
        // Read the embedded video through an input whose positions start at the video offset.
        if (offsetInput == null || input != this.input) {
          this.input = input;
          offsetInput = new OffsetExtractorInput(input, motionPhotoStartOffset);
        }
        int sniffResult = q4.a_2.e(embeddedSniffer).h(offsetInput, seekPosition);
        if (sniffResult == RESULT_SEEK) {
          // The embedded extractor gives seek targets relative to the video. Adding the offset
          // makes them absolute: with offset 5000, a relative 200 becomes 5200.
          seekPosition.a += motionPhotoStartOffset;
        }
        return sniffResult;
      case STATE_ENDED:
        return RESULT_END_OF_INPUT;
      default:
        // Reached only for a state value that none of the state constants name.
        throw new IllegalStateException();
    }
  }

  @Override
  public void a() {
    if (embeddedSniffer != null) {
      embeddedSniffer.a();
    }
  }

  /** Peeks two bytes as an unsigned short. */
  private int readUnsignedShort(m_2 input) throws IOException {
    scratchBuffer.Q(2);
    input.n(scratchBuffer.e(), 0, 2);
    return scratchBuffer.N();
  }

  /** Reads the marker. */
  private void readMarker(m_2 input) throws IOException {
    scratchBuffer.Q(2);
    input.readFully(scratchBuffer.e(), 0, 2);
    marker = scratchBuffer.N();
    // SOS means image data follows. Without a motion photo offset there is nothing more to find,
    // so extraction ends here.
    if (marker == M_SOS) {
      if (motionPhotoStartOffset == -1) {
        // This is a plain JPEG image, not a Motion Photo.
        outputUnseekable();
      } else {
        state = STATE_SOS;
      }
    } else if ((marker < M_RST0 || marker > M_EOI) && marker != M_PRIMARY_SOI) {
      state = STATE_MARKER;
    }
  }

  /**
   * Reads the length of the current segment.
   */
  private void readSegmentLength(m_2 input) throws IOException {
    scratchBuffer.Q(2);
    input.readFully(scratchBuffer.e(), 0, 2);
    // The stored length counts its own two bytes. A stored 18 leaves 16 bytes of segment data.
    segmentLength = scratchBuffer.N() - 2;
    state = STATE_SEGMENT;
  }

  /**
   * Reads and stores the XMP metadata.
   */
  private void readXmpSegment(m_2 input) throws IOException {
    if (marker == M_APP1) {
      // Check whether it is the XMP metadata.
      j0_2 segment = new j0_2(segmentLength);
      input.readFully(segment.e(), 0, segmentLength);
      // Only the first matching XMP segment is parsed. Later ones are read and ignored.
      if (motionPhotoMetadata == null && XMP_MARKER.equals(segment.B())) {
        String xmpData = segment.B();
        if (xmpData != null) {
          motionPhotoMetadata = parseXmp(xmpData, input.getLength());
          if (motionPhotoMetadata != null) {
            // Once this is set, readMarker enters STATE_SOS at the SOS marker instead of ending.
            motionPhotoStartOffset = motionPhotoMetadata.q;
          }
        }
      }
    } else {
      // Segments other than APP1 are skipped without inspection.
      input.k(segmentLength);
    }
    state = STATE_SOI; // Any segment is followed by another marker.
  }

  /**
   * Sniffs for an embedded video at the motion photo offset and starts reading it if found.
   */
  private void sniffEmbeddedVideo(m_2 input) throws IOException {
    // A one-byte probe at the offset decides whether anything follows. With no data left, only the
    // image track is output.
    if (!input.e(scratchBuffer.e(), 0, 1, true)) {
      // End of input reached.
      outputUnseekable();
      return;
    }
    input.j();
    if (embeddedSniffer == null) {
      // The sniffer is kept across calls and cleared only by a seek to position 0.
      embeddedSniffer = new k_2();
    }
    // The wrapper passes position >= offset to q4.a_2.a. Here the position equals the offset,
    // because STATE_SOS calls this only after reaching it.
    offsetInput = new OffsetExtractorInput(input, motionPhotoStartOffset);
    if (embeddedSniffer.e(offsetInput)) {
      // Wrapping the output shifts seek positions reported by the embedded extractor to positions
      // in the whole file.
      embeddedSniffer.g(
          new OffsetExtractorOutput(motionPhotoStartOffset, q4.a_2.e(extractorOutput)));
      startMotionPhotoVideo();
    } else {
      // Not an embedded video.
      outputUnseekable();
    }
  }

  /**
   * Outputs the image track with the motion photo metadata and starts reading the embedded video.
   */
  private void startMotionPhotoVideo() {
    // The image track carries the motion photo metadata only when the embedded video is
    // recognised. outputUnseekable emits it with no entries.
    outputImageTrack(q4.a_2.e(this.motionPhotoMetadata));
    state = STATE_EMBEDDED;
  }

  /**
   * Outputs the image track and an unseekable seek map, and ends extraction.
   */
  private void outputUnseekable() {
    outputImageTrack();
    q4.a_2.e(extractorOutput).m();
    extractorOutput.a(new b0_2.b_2(TIME_UNSET));
    state = STATE_ENDED;
  }

  /**
   * Outputs the JPEG image track with the given metadata entries.
   */
  private void outputImageTrack(r3.a_2.b_2... metadataEntries) {
    e0_2 trackOutput = q4.a_2.e(extractorOutput).q(1024, TRACK_TYPE_IMAGE);
    trackOutput.c(new p1_2.b_2().M("image/jpeg").Z(new r3.a_2(metadataEntries)).G());
  }

  /** Skips segment data. */
  private void skipSegment(m_2 input) throws IOException {
    scratchBuffer.Q(2);
    input.n(scratchBuffer.e(), 0, 2);
    // The length field includes its own two bytes, so two fewer bytes remain to pass over.
    input.g(scratchBuffer.N() - 2);
  }

  /**
   * Returns the motion photo metadata parsed from the given XMP data.
   *
   * @param xmpString A string containing XMP metadata in the JPEG file.
   * @param inputLength The length of the entire input in bytes.
   * @return The parsed metadata, or {@code null} if the input length is unknown or the XMP data
   *     could not be parsed.
   */
  private static x3.b_2 parseXmp(String xmpString, long inputLength)
      throws IOException {
    // Without the total length the embedded video cannot be located. Returning null makes the file
    // run as a plain JPEG.
    if (inputLength == LENGTH_UNSET) {
      // The input length is required for locating the embedded video. Return null if unknown.
      return null;
    }
    XmpDescription parser = XmpParser.parse(xmpString);
    if (parser == null) {
      return null;
    }
    return parser.toMetadata(inputLength);
  }

  private static final int M_SOI = 0xFFD8;
  private static final int M_EOI = 0xFFD9;
  private static final int M_SOS = 0xFFDA;
  /**
   * Marker that is skipped without reading a segment.
   */
  private static final int M_PRIMARY_SOI = 0xFF01;
  private static final int M_RST0 = 0xFFD0;
  private static final int M_APP0 = 0xFFE0;
  private static final int M_APP1 = 0xFFE1;
  private static final int HEADER_EXIF = 0x45786966;

  private static final String XMP_MARKER = "http://ns.adobe.com/xap/1.0/";
}
