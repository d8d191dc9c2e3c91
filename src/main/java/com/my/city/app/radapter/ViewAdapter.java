package com.my.city.app.radapter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that tells its page what the user did with a row, as a Bundle.
 */
public abstract class ViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	public interface InteractionListener {
		void onInteraction(ViewAdapter callingObj, Bundle bundle);
	}

	protected InteractionListener interactionListener;

	public void setInteractionListener(InteractionListener listener) {
		interactionListener = listener;
	}

	protected void interact(Bundle bundle) {
		if (interactionListener != null)
			interactionListener.onInteraction(this, bundle);
	}
}
