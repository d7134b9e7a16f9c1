package de.zalriza.android.laborapp.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ComErrorMessage through its Parcel constructor. Fields must be read in the order they
 * were written.
 */
class ComErrorMessageCreator implements Parcelable.Creator<ComErrorMessage> {
		@Override
		public ComErrorMessage createFromParcel(final Parcel inParcel) {
			return fromParcel(inParcel);
		}

		@Override
		public ComErrorMessage[] newArray(final int size) {
			return createArray(size);
		}

		/**
		 * Create instance from data in parcel.
		 */
		public ComErrorMessage fromParcel(final Parcel parcel) {
			return new ComErrorMessage(parcel);
		}

		/**
		 * Create an array of the given size.
		 */
		public ComErrorMessage[] createArray(final int size) {
			return new ComErrorMessage[size];
		}
	}
