/*
 * Turns a list of guardian records into recycler rows. convert wraps each record from the first
 * list argument in a ParnassysGuardianItemModel, appends one extra row for guardians not in
 * Parnassys, and tells the adapter to redraw. The selected guardian is stored beforehand and
 * copied into each model during convert. The shared click listener maps a clicked view's tag back
 * to its row and forwards a guardian to the registered OnParnassysGuardianClickedListener.
 * setAdapter must be called before convert or updateAdapter, because both notify the adapter.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;

public class IdentityItemConverter implements ItemConverter
{
	public interface OnParnassysGuardianClickedListener
	{
		void onParnassysGuardianClicked(RMigrationParnassysGuardian RMigrationParnassysGuardian);
	}

	/**
	 * Each convert replaces this with a fresh list, and click positions and getItem index into
	 * whichever list is current.
	 */
	private List<ItemModel>							items	= new ArrayList<>();
	private View.OnClickListener					clickListener;
	private OnParnassysGuardianClickedListener		parnassysGuardianClickedListener;
	private RecyclerView.Adapter					adapter;
	private RMigrationParnassysGuardian			selectedParnassysGuardian;

	public IdentityItemConverter()
	{
	}

	public IdentityItemConverter(final OnParnassysGuardianClickedListener listener)
	{
		parnassysGuardianClickedListener = listener;

		clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The tag must hold the row's adapter position as an Integer, set when the row was
				// bound, because it indexes items directly.
				int position = (Integer) v.getTag();
				Object item = items.get(position).getWrappedItem();
				if(item instanceof RMigrationParnassysGuardian)
					onParnassysGuardianClicked((RMigrationParnassysGuardian) item);
			}
		};
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter)
	{
		this.adapter = adapter;
	}

    public void onParnassysGuardianClicked(RMigrationParnassysGuardian RMigrationParnassysGuardian){
        parnassysGuardianClickedListener.onParnassysGuardianClicked(RMigrationParnassysGuardian);
    }

	/**
	 * The value is only stored here and reaches the row models at the next convert, not on
	 * updateAdapter.
	 */
	public void setSelectedParnassysGuardian(RMigrationParnassysGuardian selectedParnassysGuardian)
	{
		this.selectedParnassysGuardian = selectedParnassysGuardian;
	}

	public void setParnassysGuardianClickedListener(OnParnassysGuardianClickedListener parnassysGuardianClickedListener)
	{
		this.parnassysGuardianClickedListener = parnassysGuardianClickedListener;
	}

	@Override
	public void convert(List... parnassysGuardians)
	{
		items = new ArrayList<>();

		// Only the first list argument is read, and any further lists are ignored.
		for(RMigrationParnassysGuardian parnassysGuardian : (List<RMigrationParnassysGuardian>) parnassysGuardians[0])
		{
            ParnassysGuardianItemModel model = new ParnassysGuardianItemModel(false, false, parnassysGuardian);
            model.setSelectedParnassysGuardian(selectedParnassysGuardian);
            items.add(model);
		}

        // The extra row gets self-link id -1 and a localized label, and it is always added last.
        // For example, three guardians give four items, and the fourth is this row.
        RMigrationParnassysGuardian parnassysGuardianNotInParnassys = new RMigrationParnassysGuardian();
        parnassysGuardianNotInParnassys.setLink(Link.self(-1L, URI.create("https://placeholder.example")));
        parnassysGuardianNotInParnassys.setFullname(Constants.getString(R.string.migrate_not_in_parnassys));

        ParnassysGuardianItemModel modelNotInParnassys = new ParnassysGuardianItemModel(false, false, parnassysGuardianNotInParnassys);
        modelNotInParnassys.setSelectedParnassysGuardian(selectedParnassysGuardian);
        items.add(modelNotInParnassys);

		adapter.notifyDataSetChanged();
	}

	public void updateAdapter()
	{
		adapter.notifyDataSetChanged();
	}


	@Override
	public View.OnClickListener getOnCLickListener()
	{
		return clickListener;
	}

	@Override
	public ItemModel getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public int getSize()
	{
		return items.size();
	}

	@Override
	public int getActualItemsSize()
	{
		return items.size();
	}
}
