/*
 * Arranges child views in lines that wrap when the next child would overrun the available length,
 * running left to right or, when orientation is non-zero, top to bottom. onMeasure does all the
 * placement work: it measures each visible child, works out its position and stores it in the
 * child's FlowLayoutParams through setPosition. onLayout only applies those stored positions, so
 * it depends on a measure pass having run first. Spacing set on a child overrides the layout-wide
 * spacing, and breakBefore forces a child onto a new line. With showGuides on, drawChild paints
 * markers for spacing and forced breaks over each child.
 */
package com.cyvibex.components.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyvibex.smartcity.palamos.R;

public class FlowLayout extends ViewGroup {
	/**
	 * A spacing of -1 means unset, so the layout-wide spacing applies; left and top are written by
	 * onMeasure and read back by onLayout.
	 */
	public static class FlowLayoutParams extends ViewGroup.LayoutParams {
		private static int UNSET_VALUE = -1;

		private int horizontalSpacing = UNSET_VALUE;
		private int verticalSpacing = UNSET_VALUE;
		private boolean breakBefore = false;
		private int left;
		private int top;

		public FlowLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);

			readAttributes(context, attrs);
		}

		/**
		 * Params converted from another type keep only width and height, so both spacings stay
		 * unset and breakBefore stays false.
		 */
		public FlowLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

		// -----------------------------------------------------------------------------------------------------------
		// Public methods
		// -----------------------------------------------------------------------------------------------------------
		public boolean hasHorizontalSpacing() {
			return horizontalSpacing != UNSET_VALUE;
		}

		public boolean hasVerticalSpacing() {
			return verticalSpacing != UNSET_VALUE;
		}

		public void setPosition(int x, int y) {
			left = x;
			top = y;
		}

		// -----------------------------------------------------------------------------------------------------------
		// Private
		// -----------------------------------------------------------------------------------------------------------
		private void readAttributes(Context context, AttributeSet attrs) {
			// These indexes must match the order in R.styleable.FlowLayout_LayoutParams. A
			// missing spacing attribute yields -1 and stays unset.
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.FlowLayout_LayoutParams);

			try {

				horizontalSpacing = typedArray.getDimensionPixelSize(
						0,
						UNSET_VALUE);
				verticalSpacing = typedArray.getDimensionPixelSize(
						2,
						UNSET_VALUE);
				breakBefore = typedArray
						.getBoolean(
								1,
								false);

			} finally {
				typedArray.recycle();
			}
		}
	}

	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	// 0 = horizontal, any other value = vertical
	private int orientation = 0;
	private boolean showGuides = false;

	public FlowLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	// -----------------------------------------------------------------------------------------------------------
	// Override methods
	// -----------------------------------------------------------------------------------------------------------
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Any other params type is converted through generateLayoutParams, which is what lets
		// onMeasure, onLayout and drawSpacingGuides cast without checking.
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The guides are drawn after the child so they appear on top of it.
		boolean result = super.drawChild(canvas, child, drawingTime);
		drawSpacingGuides(canvas, child);
		return result;
	}

	@Override
	protected FlowLayoutParams generateDefaultLayoutParams() {
		return new FlowLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	@Override
	protected FlowLayoutParams generateLayoutParams(
			ViewGroup.LayoutParams lp) {
		return new FlowLayoutParams(lp);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The l, t, r and b arguments are not needed because the stored positions already include
		// padding and are relative to this view.
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			FlowLayoutParams params = (FlowLayoutParams) child
					.getLayoutParams();
			final int childLeft = params.left;
			final int childTop = params.top;
			child.layout(childLeft, childTop, childLeft
					+ child.getMeasuredWidth(), childTop
					+ child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes exclude padding; in UNSPECIFIED mode the size carries no limit, which is why
		// the wrap test below skips that mode.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// in vertical orientation the lines run along the height
		if (orientation != 0) {
			// From here on the width variables mean length along a line and the height variables
			// mean line thickness, whichever the orientation.
			widthSize = heightSize;
			widthMode = heightMode;
		}

		// lineLengthWithSpacing is where the next child starts on the current line,
		// lineThicknessWithSpacing is the thickest child on it plus that child's spacing, and
		// prevLinePosition is where the current line starts across the lines.
		int maxLineLength = 0;
		int controlMaxThickness = 0;
		int lineLengthWithSpacing = 0;
		int lineThicknessWithSpacing = 0;
		int lineThickness = 0;
		int prevLinePosition = 0;

		final int childCount = this.getChildCount();
		View child;
		for (int idx = 0; idx < childCount; idx++) {
			child = this
					.getChildAt(idx);
			if (child.getVisibility() != View.GONE) {
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

				// Each child is measured against the whole parent spec less padding, not against
				// the space left on the current line.
				child.measure(getChildMeasureSpec(widthMeasureSpec,
						getPaddingRight() + getPaddingLeft(), lp.width),
						getChildMeasureSpec(heightMeasureSpec,
								getPaddingBottom() + getPaddingTop(), lp.height));
				int horizontalSpacing = getChildHorizontalSpacing(lp);
				int verticalSpacing = getChildVerticalSpacing(lp);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// Swapping the child's size and spacing lets the same line arithmetic serve the
				// vertical orientation.
				if (orientation != 0) {
					int tmpWidth = childWidth;
					childWidth = childHeight;
					childHeight = tmpWidth;
					int tmpSpacing = horizontalSpacing;
					horizontalSpacing = verticalSpacing;
					verticalSpacing = tmpSpacing;
				}

				// With a limit of 100, spacing 10 and children 40 wide: the first ends at 40, the
				// second at 90, which still fits, and the third would end at 140, so it wraps.
				// Trailing spacing never counts against the fit.
				int lineLength = lineLengthWithSpacing + childWidth;
				lineLengthWithSpacing = lineLength + horizontalSpacing;

				// On the first child lineThicknessWithSpacing is still 0, so a forced break or an
				// oversized child adds no gap; a child wider than the limit sits alone on its line
				// and is not shrunk.
				if (lp.breakBefore
						|| (widthMode != MeasureSpec.UNSPECIFIED && lineLength > widthSize)) {
					// The new line starts past the previous line's thickest child plus that
					// child's spacing.
					prevLinePosition += lineThicknessWithSpacing;

					lineThicknessWithSpacing = childHeight + verticalSpacing;
					lineLengthWithSpacing = childWidth + horizontalSpacing;
					lineThickness = childHeight;
					lineLength = childWidth;
				}

				lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childHeight
						+ verticalSpacing);
				lineThickness = Math.max(lineThickness, childHeight);

				{
					int left;
					int top;
					if (orientation == 0) {
						// lineLength already includes this child, so subtracting its width gives
						// its start on the line.
						left = getPaddingLeft() + lineLength - childWidth;
						top = getPaddingTop() + prevLinePosition;
					} else {
						left = getPaddingLeft() + prevLinePosition;
						top = getPaddingTop() + lineLength - childWidth;
					}
					lp.setPosition(left, top);
				}

				maxLineLength = Math.max(maxLineLength, lineLength);
				// Plain assignment is enough because the current line is always the farthest one;
				// the last line's trailing spacing is not included.
				controlMaxThickness = prevLinePosition + lineThickness;
			}
		}

		int width;
		int height;
		if (orientation == 0) {
			maxLineLength += getPaddingLeft() + getPaddingRight();
			controlMaxThickness += getPaddingBottom() + getPaddingTop();
			width = resolveSize(maxLineLength, widthMeasureSpec);
			height = resolveSize(controlMaxThickness, heightMeasureSpec);
		} else {
			maxLineLength += getPaddingBottom() + getPaddingTop();
			controlMaxThickness += getPaddingLeft() + getPaddingRight();
			width = resolveSize(controlMaxThickness, widthMeasureSpec);
			height = resolveSize(maxLineLength, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	// -----------------------------------------------------------------------------------------------------------
	// Private
	// -----------------------------------------------------------------------------------------------------------
	private int getChildHorizontalSpacing(FlowLayoutParams lp) {
		// A spacing set on the child's params wins over the layout default.
		if (lp.hasHorizontalSpacing())
			return lp.horizontalSpacing;
		return horizontalSpacing;
	}

	private int getChildVerticalSpacing(FlowLayoutParams lp) {
		if (lp.hasVerticalSpacing())
			return lp.verticalSpacing;
		return verticalSpacing;
	}

	/**
	 * The indexes follow the order in R.styleable.FlowLayout as read here: 0 showGuides, 1
	 * horizontal spacing, 2 orientation, 3 vertical spacing. Missing attributes, or a null set
	 * from the one-argument constructor, give zero spacing, horizontal orientation and no guides.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout);
		try {
			horizontalSpacing = typedArray
					.getDimensionPixelSize(
							1,
							0);
			verticalSpacing = typedArray.getDimensionPixelSize(
					3, 0);
			orientation = typedArray
					.getInteger(2, 0);
			showGuides = typedArray.getBoolean(
					0, false);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Yellow arrows mark a child's own spacing and green ones the layout default, to the right of
	 * the child and below it in screen terms, even in vertical orientation; a red tick marks a
	 * forced break. A spacing of -1 fails the > 0 test and falls through to the default. New
	 * paints are created on every call.
	 */
	private void drawSpacingGuides(Canvas canvas, View child) {
		if (!showGuides)
			return;

		Paint parentPaint = createPaint(Color.YELLOW);
		Paint defaultPaint = createPaint(Color.GREEN);
		Paint breakPaint = createPaint(Color.RED);

		FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

		if (lp.horizontalSpacing > 0) {
			float startX = child.getRight();
			float stopX = startX + lp.horizontalSpacing;
			float calc = child.getTop() + (child.getHeight() / 2.0f);
			float startY = calc;
			float stopY = calc;
			canvas.drawLine(startX, startY, stopX, stopY, parentPaint);
			// These two short strokes form a 4-pixel arrowhead at the end of the spacing line.
			canvas.drawLine(stopX - 4, stopY - 4, stopX, stopY, parentPaint);
			canvas.drawLine(stopX - 4, stopY + 4, stopX, stopY, parentPaint);
		} else if (horizontalSpacing > 0) {
			float startX = child.getRight();
			float stopX = startX + horizontalSpacing;
			float calc = child.getTop() + (child.getHeight() / 2.0f);
			float startY = calc;
			float stopY = calc;
			canvas.drawLine(startX, startY, stopX, stopY, defaultPaint);
			canvas.drawLine(stopX - 4, stopY - 4, stopX, stopY, defaultPaint);
			canvas.drawLine(stopX - 4, stopY + 4, stopX, stopY, defaultPaint);
		}

		if (lp.verticalSpacing > 0) {
			float calc = child.getLeft() + (child.getWidth() / 2.0f);
			float startX = calc;
			float stopX = calc;
			float startY = child.getBottom();
			float stopY = startY + lp.verticalSpacing;
			canvas.drawLine(startX, startY, stopX, stopY, parentPaint);
			canvas.drawLine(stopX - 4, stopY - 4, stopX, stopY, parentPaint);
			canvas.drawLine(stopX + 4, stopY - 4, stopX, stopY, parentPaint);
		} else if (verticalSpacing > 0) {
			float calc = child.getLeft() + (child.getWidth() / 2.0f);
			float startX = calc;
			float stopX = calc;
			float startY = child.getBottom();
			float stopY = startY + verticalSpacing;
			canvas.drawLine(startX, startY, stopX, stopY, defaultPaint);
			canvas.drawLine(stopX - 4, stopY - 4, stopX, stopY, defaultPaint);
			canvas.drawLine(stopX + 4, stopY - 4, stopX, stopY, defaultPaint);
		}

		if (lp.breakBefore) {
			float startX;
			float stopX;
			float startY;
			float stopY;

			// The break tick is 12 pixels long, centred on the child's leading edge and drawn
			// across the direction the lines run.
			if (orientation == 0) {
				float leftPos = child.getLeft();
				float topPos = child.getTop();

				startX = leftPos;
				stopX = leftPos;
				startY = topPos + (child.getHeight() / 2.0f) - 6;
				stopY = topPos + (child.getHeight() / 2.0f) + 6;
			} else {
				float leftPos = child.getLeft();
				float topPos = child.getTop();

				startX = leftPos + (child.getWidth() / 2.0f) - 6;
				stopX = leftPos + (child.getWidth() / 2.0f) + 6;
				startY = topPos;
				stopY = topPos;
			}
			canvas.drawLine(startX, startY, stopX, stopY, breakPaint);
		}
	}

	private Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(2);
		return paint;
	}
}
