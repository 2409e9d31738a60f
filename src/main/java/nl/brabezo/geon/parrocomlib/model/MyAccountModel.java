/*
 * Immutable holder that is filled once through the constructor. With no setters, a change to the
 * account means building a new instance. Any field may hold whatever null the caller passes,
 * because the constructor checks nothing.
 */
package nl.brabezo.geon.parrocomlib.model;

import org.joda.time.DateTime;

/**
 * The stored details of the active account: name, e-mail, organisation and, for a pilot, its end
 * date.
 */
public class MyAccountModel {

    private String firstName;
    private String surName;
    private String email;
    /**
     * Boxed as Long, so it can hold null where a primitive could not.
     */
    private Long organisationId;
    private String organisationName;
    /**
     * The licence type is kept as the raw string it was given; it is not parsed or checked here.
     */
    private String licenceType;
    private DateTime endDate;

    public MyAccountModel(String firstName, String surName, String email, Long organisationId,
                          String organisationName, String licenceType, DateTime endDate) {
        this.firstName = firstName;
        this.surName = surName;
        this.email = email;
        this.organisationId = organisationId;
        this.organisationName = organisationName;
        this.licenceType = licenceType;
        this.endDate = endDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurName() {
        return surName;
    }

    public String getEmail() {
        return email;
    }

    public Long getOrganisationId() {
        return organisationId;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getLicenceType() {
        return licenceType;
    }

    /**
     * Null when the plan has no end date.
     */
    public DateTime getEndDate() {
        return endDate;
    }
}
