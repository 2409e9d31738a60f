package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;

public class RecipientSelectAdapter
        extends RecyclerView.Adapter<RecipientSelectAdapter.ViewHolder> {

    private List<REventRecipient> recipients;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecipientSelectAdapter(Context context, List<REventRecipient> recipients) {
        this.context = context;
        this.recipients = recipients;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecipientSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder wraps the inner container view rather than the inflated root, so recipient
        // lookups start from that container.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recipient, parent, false);
        View containerView = v.findViewById(R.id.recipient_item_container);

        ViewHolder vh = new ViewHolder(containerView);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The list is held by reference, so changes to it show only after the adapter is notified.
        final REventRecipient recipient = recipients.get(position);
        holder.recipientTextView.setText(recipient.getName());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recipients.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView recipientTextView;

        public ViewHolder(View v) {
            super(v);

            recipientTextView = (TextView) v.findViewById(R.id.recipient);
        }
    }
}
