/*
 * Adds no behaviour of its own: it passes both lists to StartChatParentUtil, whose comparison
 * decides the diff.
 */
package nl.brabezo.geon.parrocomlib.util;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.recycler.ItemModel;

/**
 * DiffUtil callback for the guardian invite list: connected and unconnected guardians, each
 * section with its header (the placeholder row included). Its rows compare as the parent's
 * start-chat rows do.
 */
public class GuardianInviteDiffUtil extends StartChatParentUtil {

    public GuardianInviteDiffUtil(List<ItemModel> oldList, List<ItemModel> newList) {
        // The lists are handed on unchanged.
        super(oldList, newList);
    }
}
