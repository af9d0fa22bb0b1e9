/*
 * Turns a list of KeyCardInfo into rows inflated from key_card, each showing the card's
 * organization and details. The list starts empty and is replaced by assigning dataSet.
 */
package app.keys.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbemex.imodo.R;

import java.util.Collections;
import java.util.List;

import app.keys.ui.KeysFragment;
import app.unlock.KeyCardInfo;

/**
 * The key cards of the horizontal list shown for three or more keys.
 */
public class KeyCardAdapter extends RecyclerView.Adapter<KeyCardAdapter.CardHolder> {
    public final KeysFragment fragment;
    /**
     * An empty list gives a count of zero, so no row is bound until a real list is assigned.
     */
    public List<KeyCardInfo> dataSet = Collections.emptyList();

    public KeyCardAdapter(KeysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.key_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        KeyCardInfo card = dataSet.get(position);
        holder.organization.setText(card.getOrganization());
        // The separator is added here, so details "Main door" show as " : Main door".
        holder.details.setText(" : " + card.getDetails());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class CardHolder extends RecyclerView.ViewHolder {
        public final TextView organization;
        public final TextView details;

        public CardHolder(View view) {
            super(view);
            organization = view.findViewById(R.id.keyCardOrgDetail);
            details = view.findViewById(R.id.keyCardDetails);
        }
    }
}
