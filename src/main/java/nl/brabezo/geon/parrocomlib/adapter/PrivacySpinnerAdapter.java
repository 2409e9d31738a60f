/*
 * Adapts a list of privacy settings to a spinner, drawing each item as a bare TextView and letting
 * an optional PlaceHolderSetter take over chosen positions. The closed spinner inflates the
 * text-view layout and the drop-down inflates the item layout, so both layouts need a TextView as
 * their root. When the setter claims a position, it fills the view itself and the adapter only
 * pads it. In the drop-down the adapter also collapses that view to zero height and tags it, so
 * recycling never hands the collapsed view to a real item.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

/**
 * Spinner item for the {@link RPrivacySetting}. It is made to support a
 * placeholder item.
 */
public class PrivacySpinnerAdapter extends ArrayAdapter<RPrivacySetting> {

    /**
     * Returning true means the implementation has already prepared the given view as a
     * placeholder, so the adapter does not set the item name.
     */
    public interface PlaceHolderSetter {
        public boolean showPlaceHolder(int position, TextView view);
    }

    private int mResource;
    private int textResource;
    private LayoutInflater mInflater;

    private PlaceHolderSetter placeHolderSetter;

    public PrivacySpinnerAdapter(Context context, int resource, int textViewResourceId, List<RPrivacySetting> objects) {
        super(context, resource, objects);
        mResource = resource;
        textResource = textViewResourceId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            text = (TextView) mInflater.inflate(textResource, parent, false);
        }
        else {
            //Otherwise re-use the converted view
            text = (TextView) convertView;
        }

        if (placeHolderSetter != null && placeHolderSetter.showPlaceHolder(position, text)) {
            int padding = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.parro_spinner_margin);
            text.setPadding(0, padding, 0, padding);

        }
        else {
            text.setText(getItem(position).getName());
            text.setSingleLine(true);
        }

        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView text;
        // A view tagged zero_height was collapsed for a placeholder. It is discarded and a fresh
        // one is inflated, rather than reusing a view that has no height.
        if (convertView == null || "zero_height".equals(convertView.getTag())) {
            text = (TextView) mInflater.inflate(mResource, parent, false);
        }
        else {
            //Otherwise re-use the converted view
            text = (TextView) convertView;
        }

        if (placeHolderSetter != null && placeHolderSetter.showPlaceHolder(position, text)) {
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.parro_vertical_margin);
            text.setPadding(0, padding, 0, padding);
            text.setHeight(0);
            text.setTag("zero_height");
        }
        else {
            text.setText(getItem(position).getName());
        }

        return text;
    }

    public void setPlaceHolderSetter(PlaceHolderSetter placeHolderSetter) {
        this.placeHolderSetter = placeHolderSetter;
    }
}
