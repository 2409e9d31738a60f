/*
 * Reuses the dialog identity list for guardian and child pairs. Each pair is shown through the
 * guardian's own name and avatar rather than the pair's identity fields. Only the two-argument
 * parent constructor is used, so the e-mail line stays off.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;

import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

/**
 * List of guardians in a dialog, each with the guardian's own avatar and name.
 */
public class DialogGuardianIdentityAdapter<IDENTITYTYPE extends RGuardianChildPrimer> extends DialogIdentityAdapter<IDENTITYTYPE> {

    public DialogGuardianIdentityAdapter(Context context, List<IDENTITYTYPE> guardianChildren) {
        super(context, guardianChildren);
    }

    @Override
    protected String getName(IDENTITYTYPE guardianChild) {
        return guardianChild.getGuardianName();
    }

    @Override
    protected String getAvatarUrl(IDENTITYTYPE guardianChild) {
        return guardianChild.getGuardianCachedAvatarUrl();
    }
}
