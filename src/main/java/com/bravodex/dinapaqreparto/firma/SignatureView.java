package com.bravodex.dinapaqreparto.firma;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravodex.dinapaqreparto.firma.brush.Coordenadas;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad. Records the touched points in order, with a single (-1,-1) point between two
 * strokes, and draws the strokes.
 */
public class SignatureView extends View {

	private final Path trazo = new Path();
	private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Coordenadas> coordenadas = new ArrayList<>();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pincel.setColor(Color.BLACK);
		pincel.setStyle(Paint.Style.STROKE);
		pincel.setStrokeJoin(Paint.Join.ROUND);
		pincel.setStrokeCap(Paint.Cap.ROUND);
		pincel.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(trazo, pincel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke: the marker keeps it apart from the previous one.
				if (!coordenadas.isEmpty())
					coordenadas.add(new Coordenadas(-1, -1));
				coordenadas.add(new Coordenadas(x, y));
				trazo.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				coordenadas.add(new Coordenadas(x, y));
				trazo.lineTo(x, y);
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * The list itself, not a copy; empty when nothing has been signed.
	 */
	public List<Coordenadas> getCoordenadas() {
		return coordenadas;
	}

	public void reset() {
		coordenadas.clear();
		trazo.reset();
		invalidate();
	}
}
