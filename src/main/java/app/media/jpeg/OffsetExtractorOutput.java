package app.media.jpeg;

import e3.b0_2;
import e3.c0_2;
import e3.e0_2;
import e3.n_2;

/** An {@link n_2} wrapper that shifts any seeking position by a fixed offset. */
@Deprecated
public final class OffsetExtractorOutput implements n_2 {

  private final long positionOffset;
  private final n_2 extractorOutput;

  /**
   * Creates a new instance.
   *
   * @param positionOffset The offset of the position to seek.
   * @param extractorOutput The base {@link n_2}.
   */
  public OffsetExtractorOutput(long positionOffset, n_2 extractorOutput) {
    this.positionOffset = positionOffset;
    this.extractorOutput = extractorOutput;
  }

  @Override
  public e0_2 q(int id, int type) {
    // Track and end calls pass straight through, because only seek positions need shifting.
    return extractorOutput.q(id, type);
  }

  @Override
  public void m() {
    extractorOutput.m();
  }

  @Override
  public void a(b0_2 seekMap) {
    // Wraps the seek map so every seek point's byte position gains positionOffset, while times and
    // other calls pass through. With offset 5000, position 120 becomes 5120.
    extractorOutput.a(
        new b0_2() {

          @Override
          public boolean d() {
            return seekMap.d();
          }

          @Override
          public b0_2.a_2 i(long timeUs) {
            b0_2.a_2 seekPoint = seekMap.i(timeUs);
            return new b0_2.a_2(
                new c0_2(seekPoint.a.a, seekPoint.a.b + positionOffset),
                new c0_2(seekPoint.b.a, seekPoint.b.b + positionOffset));
          }

          @Override
          public long j() {
            return seekMap.j();
          }
        });
  }
}
