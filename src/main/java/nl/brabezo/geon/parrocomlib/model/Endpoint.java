/*
 * Holds an endpoint's identity-provider value, readable only through its getter. The @JsonProperty
 * names map each Idp constant to an identical JSON string.
 */
package nl.brabezo.geon.parrocomlib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Endpoint {

    private Idp idp;

    public Idp getIdp() {
        return idp;
    }

    public enum Idp {
        @JsonProperty("PARRO")
        PARRO,
        @JsonProperty("PARNASSYS")
        PARNASSYS
    }
}
