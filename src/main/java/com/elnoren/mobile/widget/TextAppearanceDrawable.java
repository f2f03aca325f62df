/*
 * Draws a text string as a Drawable. The theme's textAppearance supplies the default size,
 * typeface, style and color. The text is measured into a single-line-width StaticLayout, whose
 * size becomes the intrinsic size. It can instead be drawn along a Path, and then there is no
 * intrinsic size. Each setter that changes the geometry calls updateLayout again, and the color
 * follows the drawable state through the ColorStateList.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 *  使用文本外观创建一个文本的<code>Drawable</code>
 *
 */
public class TextAppearanceDrawable extends Drawable {
	
	/**
	 * These values match the android:typeface enum values for sans, serif and monospace.
	 */
	private static final int TYPEFACE_SANS_SERIF_CODE = 1;
	private static final int TYPEFACE_SERIF_CODE = 2;
	private static final int TYPEFACE_MONOSPACE_CODE = 3;
	
	private static final int[] TEXT_APPEARANCE_ATTRS = new int[]
	{
		android.R.attr.textAppearance
	};
	
	/**
	 * The switch in the constructor reads returned indexes 0 to 3 in this order: size, typeface,
	 * style, color.
	 */
	private static final int[] TEXT_STYLE_ATTRS = new int[]
	{
		android.R.attr.textSize, android.R.attr.typeface,
		android.R.attr.textStyle, android.R.attr.textColor
	};
	
	private Alignment alignment;
	private CharSequence text;
	private ColorStateList textColor;
	private Path textPath;
	
	private Resources resources;
	private TextPaint paint;
	private Rect bounds;
	private StaticLayout layout;
	
	/**
	 * 基于指定<code>Context</code>，使用默认的文本样式创建一个文本<code>Drawable</code>
	 * 
	 * @param context
	 * 			指定的<code>Context</code>
	 */
	public TextAppearanceDrawable(Context context)
	{
		alignment = Alignment.ALIGN_NORMAL;
		text = "";
		resources = context.getResources();
		bounds = new Rect();
		
		paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.density = resources.getDisplayMetrics().density;
		paint.setDither(true);
		
		// The first textAppearance resource found in the theme is used; -1 means none, and then
		// the defaults below apply.
		int textAppearanceId = -1;
		TypedArray a = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
		int type = a.length();
		for (int i = 0; i < type; ++i)
		{
			textAppearanceId = a.getResourceId(i, -1);
			if (textAppearanceId != -1) break;
		}
		a.recycle();
		
		a = null;
		if (textAppearanceId != -1)
			a = context.obtainStyledAttributes(textAppearanceId, TEXT_STYLE_ATTRS);
		
		ColorStateList textColor = null;
		// Default size of 15 raw pixels, passed to setTextSizeInternal without sp scaling.
		int textSize = 15;
		int textTypefaceCode = -1;
		int textStyleCode = -1;
		if (a != null)
		{
			type = a.getIndexCount();
			for (int i = 0; i < type; ++i)
			{
				int attr = a.getIndex(i);
				switch (attr)
				{
					case 0:
						textSize = a.getDimensionPixelSize(attr, textSize);
						break;
					case 1:
						textTypefaceCode = a.getInt(attr, textTypefaceCode);
						break;
					case 2:
						textStyleCode = a.getInt(attr, textStyleCode);
						break;
					case 3:
						textColor = a.getColorStateList(attr);
						break;
				}
			}
			a.recycle();
		}
		
		// Falls back to opaque black. The color is set before updateLayout and before any state
		// query, because isStateful and updateColorForState read textColor.
		setTextColor(textColor != null ? textColor : ColorStateList.valueOf(0xff000000));
		setTextSizeInternal(textSize);
		
		Typeface tf = null;
		switch (textTypefaceCode)
		{
			case TYPEFACE_SANS_SERIF_CODE:
				tf = Typeface.SANS_SERIF;
				break;
			case TYPEFACE_SERIF_CODE:
				tf = Typeface.SERIF;
				break;
			case TYPEFACE_MONOSPACE_CODE:
				tf = Typeface.MONOSPACE;
				break;
		}
		setTypefaceStyle(tf, textStyleCode);
		updateLayout();
	}
	
	public void setText(CharSequence text)
	{
		this.text = text == null ? "" : text;
		updateLayout();
	}
	
	public CharSequence getText()
	{
		return text;
	}
	
	/**
	 * 获取文本大小
	 * 
	 * @return
	 * 			文本大小（像素）
	 */
	public float getTextSize()
	{
		return paint.getTextSize();
	}
	
	/**
	 * 设置文本大小（默认单位为sp）
	 * 
	 * @param size
	 * 				文本字号
	 */
	public void setTextSize(float size)
	{
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	/**
	 * 设置文本大小（指定单位）
	 * 
	 * @param unit
	 * 				文本字号单位
	 * @param size
	 * 				文本字号
	 */
	public void setTextSize(int unit, float size)
	{
		setTextSizeInternal(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
	}
	
	/**
	 * Takes pixels. An unchanged size skips the relayout.
	 */
	private void setTextSizeInternal(float size)
	{
		if (size != paint.getTextSize())
		{
			paint.setTextSize(size);
			updateLayout();
		}
	}
	
	public float getTextScaleX()
	{
		return paint.getTextScaleX();
	}
	
	/**
	 * 设置文本的水平缩放比例
	 * 
	 * @param scale
	 * 				缩放比例
	 */
	public void setTextScaleX(float scale)
	{
		if (scale != paint.getTextScaleX())
		{
			paint.setTextScaleX(scale);
			updateLayout();
		}
	}
	
	/**
	 * 获取文本水平对齐方式
	 * 
	 * @return
	 * 			水平对齐方式
	 */
	public Alignment getAlignment()
	{
		return alignment;
	}
	
	/**
	 * 设置文本水平对齐方式
	 * 
	 * @param alignment
	 * 				水平对齐方式
	 */
	public void setAlignment(Alignment alignment)
	{
		if (this.alignment != alignment)
		{
			this.alignment = alignment;
			updateLayout();
		}
	}
	
	/**
	 * 设置文本字体
	 * 
	 * @param tf
	 * 				文本字体
	 */
	public void setTypeface(Typeface tf)
	{
		if (paint.getTypeface() != tf)
		{
			paint.setTypeface(tf);
			updateLayout();
		}
	}
	
	/**
	 * 设置文本样式
	 * 
	 * @param tf
	 * 				文本字体
	 * @param style
	 * 				文本格式
	 */
	public void setTypefaceStyle(Typeface tf, int style)
	{
		// Adds style to the typeface. Any style bits the resulting typeface lacks are faked. For
		// example, style BOLD|ITALIC (3) on a typeface whose style is BOLD (1) leaves 2, giving
		// skew -0.25 and no fake bold.
		if (style > 0)
		{
			if (tf == null)
				tf = Typeface.defaultFromStyle(style);
			else
				tf = Typeface.create(tf, style);
			setTypeface(tf);
			
			int typefaceStyle = tf != null ? tf.getStyle() : 0;
			style &= ~typefaceStyle;
			paint.setFakeBoldText((style & Typeface.BOLD) != 0);
			paint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f
					: 0);
		}
		else
		{
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			setTypeface(tf);
		}
	}
	
	public Typeface getTypeface()
	{
		return paint.getTypeface();
	}
	
	public void setTextColor(int color)
	{
		setTextColor(ColorStateList.valueOf(color));
	}
	
	/**
	 * 设置文本颜色
	 * 
	 * @param color
	 * 				文本颜色
	 */
	public void setTextColor(ColorStateList color)
	{
		textColor = color;
		if (updateColorForState(getState()))
			invalidateSelf();
	}
	
	public void setTextPath(Path path)
	{
		if (textPath != path)
		{
			textPath = path;
			updateLayout();
		}
	}
	
	/**
	 * With a path set there is no layout and bounds are emptied, so both intrinsic sizes report
	 * -1. Otherwise the layout width is the measured width rounded up, so unbroken text fits
	 * without wrapping.
	 */
	private void updateLayout()
	{
		if (textPath != null)
		{
			layout = null;
			bounds.setEmpty();
		}
		else
		{
			int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
			layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
			bounds.set(0, 0, layout.getWidth(), layout.getHeight());
		}
		invalidateSelf();
	}
	
	private boolean updateColorForState(int[] state)
	{
		// White is used when no state in the list matches. Returns true only when the paint color
		// actually changes, so callers invalidate only then.
		int color = textColor.getColorForState(state, 0xffffffff);
		if (paint.getColor() != color)
		{
			paint.setColor(color);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		// Overwrites the bounds from the layout, so after setBounds the intrinsic sizes report the
		// assigned bounds until the next updateLayout.
		this.bounds.set(bounds);
	}
	
	@Override
	public boolean isStateful()
	{
		return textColor.isStateful();
	}
	
	@Override
	protected boolean onStateChange(int[] state)
	{
		return updateColorForState(state);
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Translates to the top-left of the assigned bounds and restores the canvas afterwards, so
		// the layout draws from its own origin.
		Rect r = getBounds();
		int state = canvas.save();
		canvas.translate(r.left, r.top);
		
		if (textPath == null)
			layout.draw(canvas);
		else
			canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);
		canvas.restoreToCount(state);
	}
	
	@Override
	public void setAlpha(int alpha)
	{
		if (paint.getAlpha() != alpha)
		{
			paint.setAlpha(alpha);
		}
	}
	
	@Override
	public int getOpacity()
	{
		// Always reports translucent, because the pixels around the glyphs are transparent.
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void setColorFilter(ColorFilter cf)
	{
		if (paint.getColorFilter() != cf)
		{
			paint.setColorFilter(cf);
		}
	}
}
