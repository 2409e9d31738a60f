/*
 * Stores RIdentityType values in a greenDAO String column as their constant names and restores
 * them by looking the name up again.
 */
package nl.brabezo.geon.parrocomlib.entities.converter;

import nl.brabezo.geon.restcontract.model.identity.RIdentityType;

import org.greenrobot.greendao.converter.PropertyConverter;

public class RIdentityTypeConverter implements PropertyConverter<RIdentityType, String> {

    @Override
    public RIdentityType convertToEntityProperty(String databaseValue) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant, so
        // renaming a constant makes rows saved under the old name unreadable.
        return RIdentityType.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(RIdentityType entityProperty) {
        return entityProperty.name();
    }
}
