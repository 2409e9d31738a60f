/*
 * Pairs four menu entries with a label from Constants and a one-character icon string.
 */
package nl.brabezo.geon.parrocomlib.enums;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

public enum MenuItem {
    /**
     * The labels are resolved once, when the enum class first loads. Constants must be able to
     * return strings by then, and a later change in resources is not reflected in getLabel.
     */
    ONE_ON_ONE_CONVERSATION(Constants.getString(R.string.enum_menu_1on1_conversation),
            "\ue9e3"),
    GROUP_CONVERSATION(Constants.getString(R.string.enum_menu_group_conversation), "\ue9ff"),
    NEW_EQUIPMENT_ITEM(Constants.getString(R.string.enum_menu_new_equipment), "\ue8be"),
    NEW_VOLUNTEER_ITEM(Constants.getString(R.string.enum_menu_new_volunteer),
            "\ue62a");

    private String label;
    private String icon;

    private MenuItem(String label, String icon) {
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }
}
