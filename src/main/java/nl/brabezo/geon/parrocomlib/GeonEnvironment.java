/*
 * Lists the known deployment environments. Each has a display name and six base URLs: the REST,
 * login and talk hosts, and the ParnasSys identity provider, ParnasSys REST and identity REST
 * hosts. getByName resolves a stored name back to a constant, and toString shows the display name
 * rather than the constant name.
 */
package nl.brabezo.geon.parrocomlib;

/**
 * Contains URLs for all different GEON environments.
 */
public enum GeonEnvironment {

    /**
     * Arguments are, in order: display name, REST, login, talk, ParnasSys IdP, ParnasSys REST and
     * IdP REST URL. None of the URLs ends in '/'.
     */
    HIELKE_LOCAL ("Localhost", "https://rest-dev1.example", "https://login-dev1.example", "https://talk-dev1.example", "https://idp-test.example/idp", "https://sis-test.example/parnassys", "https://idp-rest-test.example/idpapi"),
    ARJEN_LOCAL ("DEVELOPER_LOCAL", "https://rest-dev2.example", "https://login-dev2.example", "https://talk-dev2.example", "https://idp-dev2.example/idp", "https://sis-test.example/parnassys", "https://idp-rest-test.example/idpapi"),
    RELEASE ("release", "https://rest-release.example", "https://login-release.example", "https://talk-test.example", "https://idp-test.example/idp", "https://sis-test.example/parnassys", "https://idp-rest-test.example/idpapi"),
    MASTER ("Master", "https://rest-master.example", "https://login-master.example", "https://talk-master.example", "https://idp-test.example/idp", "https://sis-test.example/parnassys", "https://idp-rest-test.example/idpapi"),
    ACCEPTATIE ("Acceptatie", "https://rest-acceptance.example", "https://login-acceptance.example", "https://talk-acceptance.example", "https://idp-acceptance.example/idp", "https://sis-acceptance.example/parnassys", "https://idp-rest-acceptance.example/idpapi"),
    PRODUCTIE("Productie", "https://rest.example", "https://login.example", "https://talk.example", "https://idp.example/idp", "https://sis.example/parnassys", "https://idp-rest.example/idpapi");

    private final String name;
    private final String restUrl;
    private final String loginUrl;
    private final String talkUrl;
    private final String parnassysIdp;
    private final String parnassysRest;
    private final String parnassysIdpRestUrl;

    GeonEnvironment(String name, String restUrl, String loginUrl, String talkUrl, String parnassysIdp, String parnassysRest, String parnassysIdpRestUrl) {
        this.name = name;
        this.restUrl = restUrl;
        this.loginUrl = loginUrl;
        this.talkUrl = talkUrl;
        this.parnassysIdp = parnassysIdp;
        this.parnassysRest = parnassysRest;
        this.parnassysIdpRestUrl = parnassysIdpRestUrl;
    }

    public String getName() { return name; }

    public String getRestUrl() { return restUrl; }

    public String getLoginUrl() { return loginUrl; }

    public String getTalkUrl() { return talkUrl; }

    public String getParnassysIdp() { return parnassysIdp; }

    public String getParnassysRest() { return parnassysRest; }

    /**
     * Matches either the display name or the constant name, case-sensitively, and returns the
     * first hit in declaration order. "Productie" and "PRODUCTIE" both give PRODUCTIE, while
     * "productie" or null gives null.
     */
    public static GeonEnvironment getByName(String nameofenvironment) {
        for (GeonEnvironment environment : values()) {
            if (environment.getName().equals(nameofenvironment) || environment.name().equals(nameofenvironment)) {
                return environment;
            }
        }
        return null;
    }

    /**
     * Because this returns the display name, toString differs from name(): PRODUCTIE prints as
     * Productie, which getByName still resolves.
     */
    @Override
    public String toString() {
        return this.getName();
    }

    public String getParnassysIdpRest() { return parnassysIdpRestUrl; }
}
