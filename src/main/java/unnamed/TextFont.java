/*
 * Wraps an Android Paint built from integer face, style and size codes. Instances come only from
 * getFont or getDefault, which cache them under the key face | style | size. The constructor
 * applies the face, then the style, then the size, then density scaling. The order matters because
 * the style is derived from the typeface just set. The measuring methods reuse the font's own
 * metrics and Rect objects instead of allocating per call.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class TextFont {
	private static LruCache cache        = new LruCache(5);
	private int   face;
	private char[]             charBuf;
	private int   style;
	private int   size;
	private Paint paint;
	private Paint.FontMetricsInt  metrics;
	private Rect               bounds;
	private String             description;

	private TextFont(int face, int style, int size) {
		paint = new Paint();
		applyFace(face);
		applyStyle(style);
		setSize(size);
		this.face  = face;
		this.style = style;
		this.size  = size;
		this.metrics = new Paint.FontMetricsInt();
		this.bounds  = new Rect();
		this.charBuf = new char[1];
		AndroidHelper.scaleToDensity(this);
	}

	public static TextFont getFont(int face, int style, int size) {
		// getDefault uses key 0, so it shares its entry with getFont(0, 0, 0).
		int key = face | style | size;
		TextFont font = (TextFont) cache.get(key);
		if (font == null) {
			font = new TextFont(face, style, size);
			cache.put(key, font);
		}
		return font;
	}

	public static TextFont getDefault() {
		TextFont font = (TextFont) cache.get(0);
		if (font == null) {
			font = new TextFont(0, 0, 0);
			cache.put(0, font);
		}
		return font;
	}

	private void applyFace(int mode) {
		// Any code other than 0, 32 or 64 throws, so getFont fails and caches nothing.
		switch (mode) {
		case 0: paint.setTypeface(Typeface.SERIF); break;
		case 32: paint.setTypeface(Typeface.MONOSPACE); break;
			case 64: paint.setTypeface(Typeface.SANS_SERIF); break;
			default: throw new IllegalArgumentException("Font face is not a known type");
		}
	}

	/**
	 * Bit 4 underlines, bit 1 is bold and bit 2 italic. The Typeface.create style values 1, 2 and
	 * 3 are bold, italic and bold-italic, and 0 resets to normal.
	 */
	private void applyStyle(int mode) {
		if (mode == 0) {
			paint.setTypeface(Typeface.create(paint.getTypeface(), 0));
			return;
		}
		if ((mode & 4) == 4) {
			paint.setUnderlineText(true);
		}
		boolean bold   = (mode & 1) == 1;
		boolean italic = (mode & 2) == 2;
		if (bold && italic)      paint.setTypeface(Typeface.create(paint.getTypeface(), 3));
		else if (bold)           paint.setTypeface(Typeface.create(paint.getTypeface(), 1));
		else if (italic)         paint.setTypeface(Typeface.create(paint.getTypeface(), 2));
	}

	private String styleName(int mode) {
		switch (mode) {
		case 1: return "STYLE_BOLD";
			case 2: return "STYLE_ITALIC";
			case 4: return "STYLE_UNDERLINED";
			default: return "STYLE_PLAIN";
		}
	}

	private String sizeName(int mode) {
		switch (mode) {
		case 0:  return "SIZE_MEDIUM";
			case 8:  break; // explicitly falls to default (SMALL)
			case 16: return "SIZE_LARGE";
		}
		return "SIZE_SMALL";
	}

	private String faceName(int mode) {
		switch (mode) {
		case 32: return "FACE_MONOSPACE";
			case 64: return "FACE_PROPORTIONAL";
		}
		return "FACE_SYSTEM";
	}

	private void setSize(int mode) {
		// Codes 8, 0 and 16 map to 12, 16 and 22 pixels before density scaling. Other codes leave
		// the Paint's default size.
		if (mode == 8) {
			paint.setTextSize(12.0f);
		} else if (mode == 0) {
			paint.setTextSize(16.0f);
		} else if (mode == 16) {
			paint.setTextSize(22.0f);
		}
	}

	public int measureText(char[] buf, int offset, int length) {
		// Returns the width of the glyphs' bounding box, not the advance width.
		paint.getTextBounds(buf, offset, length, bounds);
		return bounds.width();
	}

	public int getAscent() {
		paint.getFontMetricsInt(metrics);
		// Android reports ascent as a negative distance above the baseline, so it is negated here.
		return -metrics.ascent;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof TextFont)) return false;
		if (((TextFont)other).face  != face)  return false;
		if (((TextFont)other).style != style) return false;
		return ((TextFont)other).size == size;
	}

	public int getHeight() {
		paint.getFontMetricsInt(metrics);
		// Example: ascent -15, descent 4, leading 1 give a height of 20.
		return metrics.descent - metrics.ascent + metrics.leading;
	}

	protected Paint getPaint() {
		return paint;
	}

	@Override
	public int hashCode() {
		// Fonts that are equal share all three codes, so they always get the same hash.
		return face | style | size;
	}

	@Override
	public String toString() {
		// The description is built on first use and reused after that.
		if (description == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Font.getFont(").append("Font.").append(faceName(face))
			.append(", Font.").append(styleName(style))
			.append(", Font.").append(sizeName(size)).append(")");
			description = sb.toString();
		}
		return description;
	}
}
