package ads.rate;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A simple flood fill implementation that supports a tolerance.
 */
public class FloodFill
{
	protected Queue<Span> queue;
	protected boolean[] visited;
	protected Bitmap bitmap = null;
	protected int[] tolerance = {0, 0, 0};
	protected int width = 0;
	protected int height = 0;
	protected int[] pixels = null;
	protected int fillColor = 0;
	protected int[] targetColor = {0, 0, 0};

	/**
	 * Constructor.
	 *
	 * @param pBitmap bitmap to fill
	 * @param pTargetColor area to change
	 * @param pNewColor new fill color
	 */
	public FloodFill(final Bitmap pBitmap, final int pTargetColor, final int pNewColor)
	{
		this.setBitmap(pBitmap);
		this.setFillColor(pNewColor);
		this.setTargetColor(pTargetColor);
	}
	/**
	 * Is the pixel within tolerance?
	 *
	 * @param pIndex index into pixel array
	 *
	 * @return true if pixel is within tolerance of the target color
	 */
	protected boolean matchesTarget(int pIndex)
	{
		// Alpha is ignored. Each of R, G and B must lie in the inclusive window target ±
		// tolerance. With target red 200 and tolerance 10, red values from 190 to 210 match.
		int color = this.pixels[pIndex];
		//Extract R G and B color values
		int r = (color >>> 16) & 0xFF;
		int g = (color >>> 8) & 0xFF;
		int b = (color >>> 0) & 0xFF;

		return !((r < this.targetColor[0] - this.tolerance[0]) || (r > this.targetColor[0] + this.tolerance[0]) ||
				 (g < this.targetColor[1] - this.tolerance[1]) || (g > this.targetColor[1] + this.tolerance[1]) ||
				 (b < this.targetColor[2] - this.tolerance[2]) || (b > this.targetColor[2] + this.tolerance[2]));
	}
	/**
	 * Fills the specified area.
	 *
	 * @param pX horizontal coordinate that needs to be filled
	 * @param pY vertical coordinate that needs to be filled
	 */
	protected void fillSpan(int pX, int pY)
	{
		int span_left = 0, span_right = 0;
		int x = 0;
		// The starting pixel is painted without being tested, so callers pass only a pixel that is
		// unvisited and matches, or the start point.
		int index = this.width * pY + pX;
		//Fill pixels to left
		x = pX;
		do
		{
			this.pixels[index] = this.fillColor;
			this.visited [index] = true;
			x--;
			index--;
		}
		while (x >= 0 && !this.visited[index] && this.matchesTarget(index));
		span_left = x + 1;
		//Fill pixels to right
		x = pX;
		index = this.width * pY + pX;
		do
		{
			this.pixels[index] = this.fillColor;
			this.visited [index] = true;
			x++;
			index++;
		}
		while (x < this.width && !this.visited[index] && this.matchesTarget(index));
		// The span's bounds are inclusive. It is queued so that the rows above and below it are
		// scanned later.
		span_right = x - 1;
		final Span s = new Span(span_left, span_right, pY);
		this.queue.offer(s);
	}
	/**
	 * The high-level algorithm, which employs bitmap.getPixels and
	 * bitmap.setPixels.
	 *
	 * @param pX coordinate that needs to be filled
	 * @param pY coordinate that needs to be filled
	 *
	 * @post queue is empty
	 */
	public void floodFill(int pX, int pY)
	{
		int left, right, row = 0;
		Span s;

		// A new visited array and queue are made on each call. Pixels painted by an earlier call
		// stay painted.
		this.initBuffers();

		//if user didn't set target color manually
		//get target color from image pixel at point pX, pY
		if (this.targetColor[0] == 0)
		{
			int pixel = this.pixels[this.width * pY + pX];

			int redValue = (pixel >> 16) & 0xFF;
			int greenValue = (pixel >> 8) & 0xFF;
			int blueValue = pixel & 0xFF;

			this.targetColor[0] = redValue;
			this.targetColor[1] = greenValue;
			this.targetColor[2] = blueValue;
		}
		this.fillSpan(pX, pY);
		// Every painted pixel is marked visited, so no pixel is filled twice and the loop ends
		// once no neighbouring span matches.
		while (this.queue.size() > 0)
		{
			s = this.queue.remove();
			left = s.left;
			right = s.right;

			// indices of the pixels in the rows below and above the span
			row = s.row + 1;
			int index = row * this.width + left;
			// For row 0 this index is negative, but it is only used inside the s.row > 0 check.
			int upIndex = this.width * (s.row - 1) + left; //Cache this so we don't have to recalculate

			for (int i = left; i <= right; i++)
			{
				if (s.row > 0)
				{
					if (!this.visited[upIndex] && this.matchesTarget(upIndex))
					{
						this.fillSpan(i, s.row - 1);
					}
				}

				if (s.row < this.height - 1)
				{
					if (!this.visited[index] && this.matchesTarget(index))
					{
						this.fillSpan(i, row);
					}
				}
				index++;
				upIndex++;
			}
		}
		// Writes back the same region, offset and stride that setBitmap reads with getPixels.
		this.bitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
	}
	/**
	 * Start the fill.
	 */
	protected void initBuffers()
	{
		// Sized to the pixel buffer, so setBitmap must run before this.
		this.visited = new boolean[this.pixels.length];
		this.queue = new LinkedList<Span>();
	}
	/**
	 * Set the value to paint.
	 *
	 * @param pNewColor integer value to paint
	 */
	public void setFillColor(final int pNewColor)
	{
		this.fillColor = pNewColor;
	}
	/**
	 * Sets the target color to fill.
	 *
	 * @param pTargetColor integer value to replace
	 */
	public void setTargetColor(final int pTargetColor)
	{
		this.targetColor[0] = android.graphics.Color.red(pTargetColor);
		this.targetColor[1] = android.graphics.Color.green(pTargetColor);
		this.targetColor[2] = android.graphics.Color.blue(pTargetColor);
	}
	/**
	 * Set the bitmap to flood fill.
	 *
	 * @param pBitmap the one to be filled
	 */
	public void setBitmap(final Bitmap pBitmap)
	{
		this.width = pBitmap.getWidth();
		this.height = pBitmap.getHeight();
		this.bitmap = pBitmap;

		// One int per pixel, stored row by row with a stride of width.
		this.pixels = new int[this.width * this.height];
		pBitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
	}

	/**
	 * The thread array is a representation of all the horizontal
	 * lines that still need to be processed.
	 *
	 */
	protected class Span {
		/**
		 * Inclusive horizontal bounds of an already-filled run on the given row.
		 */
		public int left;
		public int right;
		public int row;

		public Span(final int pLeft, final int pRight, final int pRow)
		{
			this.left = pLeft;
			this.right = pRight;
			this.row = pRow;
		}
	}
}
