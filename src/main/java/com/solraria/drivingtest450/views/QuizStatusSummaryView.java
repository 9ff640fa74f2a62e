/*
 * Draws a strip of square coloured cells, one per question, laid out in two rows. setAnswerChanges
 * turns each question into a state code, and drawCell maps each code to one of four colours.
 * Measuring sizes the view from cell size, columns and margins, then derives a new cell size from
 * the measured height. The question count from AppState sizes the state array and drives the draw
 * loop.
 */
package com.solraria.drivingtest450.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.solraria.drivingtest450.AppState;
import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.model.Question;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class QuizStatusSummaryView extends View {
	/**
	 * 没有作答
	 */
	private final int notAnsweredColor;
	/**
	 * 已选未提交（不显示结果时）
	 */
	private final int selectedColor;
	/**
	 * 已选并且正确（展示结果时）
	 */
	private final int rightColor;
	/**
	 * 已选并错误（展示结果时）
	 */
	private final int wrongColor;
	/**
	 * These defaults are replaced in the constructor.
	 */
	private int cellWidth = 12;
	private int cellHeight = 12;
	private int margin = 5;
	private int columns = 15;
	private int height;
	@NonNull
	private final int[] answerStates;
	@NonNull
	private ShapeDrawable shapeDrawable;

	public QuizStatusSummaryView(@NonNull Context context, @NonNull AttributeSet attrs) {

		super(context, attrs);

		// onDraw reads this count again and uses it to index answerStates, so both reads must give
		// the same value.
		int totalQuestions = AppState.Companion.getInstance().getQuestionCount();

		Resources resources = context.getResources();

		// Two rows of cells: 30 questions give 15 columns, 25 give 13.
		this.columns = (totalQuestions + 1) / 2;
		this.margin = resources.getDimensionPixelSize(R.dimen.quiz_status_summary_margin);
		this.cellWidth = resources.getDimensionPixelSize(R.dimen.quiz_status_summary_width);
		this.cellHeight = cellWidth;
		// The height is two rows plus the one gap between them.
		this.height = cellHeight * 2 + margin * 1;

		Log.d(QuizStatusSummaryView.class.getName(), "Width: " + cellWidth + "; margin: " + margin);

		this.notAnsweredColor = resources.getColor(R.color.quiz_status_not_answer);
		this.selectedColor = resources.getColor(R.color.quiz_status_answered_selected);
		this.rightColor = resources.getColor(R.color.quiz_status_answered_right);
		this.wrongColor = resources.getColor(R.color.quiz_status_answered_wrong);

		shapeDrawable = new ShapeDrawable(new RectShape());
		shapeDrawable.getPaint().setColor(notAnsweredColor);
		answerStates = new int[totalQuestions];
	}

	private void updateCellSize(int width, int height) {
		// We don't use width for now
		this.height = height - getPaddingTop() - getPaddingBottom();

		// Cells are square and sized so that two rows and one margin fill the inner height. With
		// an inner height of 53 and a margin of 5, (53 - 5) / 2 = 24, and integer division drops
		// any remainder.
		int newCellWidth = (this.height - margin) / 2;

		this.cellWidth = newCellWidth;
		this.cellHeight = newCellWidth;
	}

	private void drawCell(Canvas canvas, int left, int top, int width, int height, int state) {
		// Reset first, so state 0 and any unknown code draw in the not-answered colour.
		shapeDrawable.getPaint().setColor(notAnsweredColor);
		switch (state) {
			case 1:
				shapeDrawable.getPaint().setColor(selectedColor);
				break;
			case 2:
				shapeDrawable.getPaint().setColor(rightColor);
				break;
			case 3:
				shapeDrawable.getPaint().setColor(wrongColor);
				break;
		}

		shapeDrawable.setBounds(left, top, left + width, top + height);
		shapeDrawable.draw(canvas);
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		// EXACTLY keeps the spec size, AT_MOST caps the desired size, and UNSPECIFIED uses it as
		// is. With cells of 24, a margin of 5 and no padding, the desired height is 53.
		if (specMode != MeasureSpec.EXACTLY) {
			int desiredHeight = (cellHeight * 2) + (margin * 1)
					+ getPaddingTop() + getPaddingBottom();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(desiredHeight, specSize);
			} else {
				result = desiredHeight;
			}
		}

		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		if (specMode != MeasureSpec.EXACTLY) {
			// With 15 columns, a cell width of 12, a margin of 5 and no padding, the desired width
			// is 180 + 70 = 250.
			int desiredWidth = (cellWidth * columns) + ((columns - 1) * margin)
					+ getPaddingLeft() + getPaddingRight();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(desiredWidth, specSize);
			} else {
				result = desiredWidth;
			}
		}

		return result;
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		Intrinsics.checkNotNullParameter(canvas, "canvas");
		int x = getPaddingLeft();
		int y = getPaddingTop();

		for (int index = 0, totalLen = AppState.Companion.getInstance().getQuestionCount(); index < totalLen; index++) {
			drawCell(canvas, x, y, this.cellWidth, this.cellHeight, this.answerStates[index]);

			// Wraps to the next row after every columns-th cell. With 15 columns, index 14 ends
			// the first row.
			if ((index + 1) % columns == 0) {
				y += cellHeight + margin;
				x = getPaddingLeft();
			} else {
				x += cellWidth + margin;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is measured with the cell size from before this pass. Only the measured height
		// feeds updateCellSize.
		int measureHeight = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);

		updateCellSize(width, measureHeight);
		setMeasuredDimension(width, measureHeight);
	}

	public final void setAnswerChanges(@NonNull List<Question> contents) {
		Intrinsics.checkNotNullParameter(contents, "contents");

		// States: 0 not answered, 1 selected, 2 right, 3 wrong
		for (int i = 0, len = contents.size(); i < len; i++) {
			Question question = contents.get(i);

			// Each entry is reset, so a question whose answer is cleared goes back to not
			// answered.
			this.answerStates[i] = 0;

			// Only a selected answer above 0 counts as answered.
			if (question.getSelectedAnswer() > 0) {
				if (question.isNeedDisplayAnswer()) {
					this.answerStates[i] = question.getSelectedAnswer() == question.getRightAnswer() ?
							2 : 3;
				} else {
					this.answerStates[i] = 1;
				}
			}
		}

		// Requests a redraw so onDraw paints the new states.
		invalidate();
	}


}
