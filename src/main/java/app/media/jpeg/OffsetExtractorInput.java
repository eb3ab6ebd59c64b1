package app.media.jpeg;

import e3.m_2;
import e3.w_2;

/** An input wrapper whose positions are relative to a fixed offset. */
@Deprecated
/* package */ final class OffsetExtractorInput extends w_2 {

  private final long offset;

  /**
   * Creates a new instance.
   *
   * @param input The base input.
   * @param offset The offset that positions are relative to.
   */
  public OffsetExtractorInput(m_2 input, long offset) {
    super(input);
    // The base input must already be at or past the offset, so relative positions start at zero or
    // above.
    q4.a_2.a(input.getPosition() >= offset);
    this.offset = offset;
  }

  @Override
  public long getLength() {
    // With offset 5000 on a 9000-byte input, the reported length is 4000.
    return super.getLength() - offset;
  }

  @Override
  public long getPosition() {
    return super.getPosition() - offset;
  }

  @Override
  public long f() {
    return super.f() - offset;
  }
}
