/*
 * Point value parceled as two floats, x then y, and CREATOR reads them back in that same order, so
 * writeToParcel and createFromParcel must change together.
 */
package com.bravodex.dinapaqreparto.firma.brush;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a signature, in view pixels. SignatureView puts a (-1,-1) point between strokes.
 */
public class Coordenadas implements Parcelable {

	private float x;
	private float y;

	public Coordenadas(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(x);
		dest.writeFloat(y);
	}

	public static final Parcelable.Creator<Coordenadas> CREATOR = new Parcelable.Creator<Coordenadas>() {
		public Coordenadas createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readFloat becomes x.
			return new Coordenadas(in.readFloat(), in.readFloat());
		}

		public Coordenadas[] newArray(int size) {
			return new Coordenadas[size];
		}
	};
}
