/*
 * Maps a Joda DateTime entity property to a Long column of epoch milliseconds for greenDAO, and
 * maps it back; a null column value reads back as a null DateTime.
 */
package nl.brabezo.geon.parrocomlib.entities.converter;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.joda.time.DateTime;

public class DateTimeTypeConverter implements PropertyConverter<DateTime, Long> {

    @Override
    public DateTime convertToEntityProperty(Long databaseValue) {
        if (databaseValue != null) {
            // The DateTime is built in the default time zone, so the instant round-trips but the
            // zone it was stored with does not.
            return new DateTime(databaseValue);
        }
        return null;
    }

    @Override
    public Long convertToDatabaseValue(DateTime entityProperty) {
        return entityProperty.getMillis();
    }
}
