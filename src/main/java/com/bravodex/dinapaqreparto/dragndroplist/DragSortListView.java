package com.bravodex.dinapaqreparto.dragndroplist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging: a long press on a row picks it up, the finger
 * carries it and lifting it drops it on the row under the finger (DropListener.drop(from, to)).
 * Moving the finger before the long press scrolls the list as usual.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	private int iDesde = INVALID_POSITION;
	private boolean boArrastrando = false;
	private float fYInicio;
	private View vArrastrada;
	private final int iMargenToque;

	private final Runnable inicioArrastre = new Runnable() {
		@Override
		public void run() {
			boArrastrando = true;
			vArrastrada = getChildAt(iDesde - getFirstVisiblePosition());
			if (vArrastrada != null)
				vArrastrada.setAlpha(0.5f);
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iMargenToque = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Rows have clickable children, so the gesture is followed here as well; once a row is
		// picked up the rest of the gesture comes to onTouchEvent.
		return arrastre(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (arrastre(ev)) {
			MotionEvent cancelado = MotionEvent.obtain(ev);
			cancelado.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancelado);
			cancelado.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Follows the gesture and returns true while a row is being carried (the drop included).
	 */
	private boolean arrastre(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				terminaArrastre();
				iDesde = pointToPosition((int) ev.getX(), (int) ev.getY());
				fYInicio = ev.getY();
				if (iDesde != INVALID_POSITION)
					postDelayed(inicioArrastre, ViewConfiguration.getLongPressTimeout());
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!boArrastrando && Math.abs(ev.getY() - fYInicio) > iMargenToque)
					removeCallbacks(inicioArrastre);
				return boArrastrando;
			case MotionEvent.ACTION_UP:
				if (!boArrastrando) {
					terminaArrastre();
					return false;
				}
				int hasta = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (hasta == INVALID_POSITION)
					hasta = (ev.getY() < 0 || getCount() == 0) ? 0 : getCount() - 1;
				int desde = iDesde;
				terminaArrastre();
				if (mDropListener != null)
					mDropListener.drop(desde, hasta);
				return true;
			case MotionEvent.ACTION_CANCEL:
				boolean boEstaba = boArrastrando;
				terminaArrastre();
				return boEstaba;
		}
		return boArrastrando;
	}

	private void terminaArrastre() {
		removeCallbacks(inicioArrastre);
		if (vArrastrada != null)
			vArrastrada.setAlpha(1f);
		vArrastrada = null;
		boArrastrando = false;
		iDesde = INVALID_POSITION;
	}

	/**
	 * Moves the check state of row from to row to, shifting the rows in between.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray marcados = getCheckedItemPositions();
		if (marcados == null)
			return;
		boolean boMarcado = marcados.get(from);
		int paso = (from < to) ? 1 : -1;
		for (int i = from; i != to; i += paso)
			setItemChecked(i, marcados.get(i + paso));
		setItemChecked(to, boMarcado);
	}

	/**
	 * Drops the check state of a removed row, shifting the rows after it up.
	 */
	public void removeCheckState(int position) {
		SparseBooleanArray marcados = getCheckedItemPositions();
		if (marcados == null)
			return;
		for (int i = position; i < getCount() - 1; i++)
			setItemChecked(i, marcados.get(i + 1));
		setItemChecked(getCount() - 1, false);
	}
}
